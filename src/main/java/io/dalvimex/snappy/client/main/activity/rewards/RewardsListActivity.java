/*
 * Fetches the user's rewards profiles for the white-label group, lets a subclass turn each profile
 * into rows through addRows and addRow, then shows the collected labels in a plain list. Labels
 * and intents are kept in two parallel lists, so a row's position selects its intent. The list
 * exists only after the request succeeds.
 */
package io.dalvimex.snappy.client.main.activity.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.reward.CustomerStoreRewardsREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list made from the user's rewards profiles at the white-label group's stores; a tap on a row
 * starts the intent added with it.
 */
abstract class RewardsListActivity extends AppCompatActivity {
    /**
     * Index i here and index i in intents describe the same row.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_system_list);
        ((TextView) findViewById(R.id.system_list_title)).setText(titleResId());

        SnappyRESTClient.getCustomerRewardsProfileForAllStores(this, Utils.getWhiteLabelGroupId(this), SnappyRESTClient.callback(response -> {
            // Every profile is handled before the adapter is created, so all rows added by addRows
            // appear at once.
            for (CustomerStoreRewardsREST profile : response) {
                addRows(profile);
            }
            ListView list = findViewById(R.id.system_list);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
            // The tapped position selects the intent added with that row.
            list.setOnItemClickListener((parent, view, position, id) -> startActivity(intents.get(position)));
        }, error -> UIUtils.showToastError(this, error, R.string.error_get_rewards)));
    }
    //endregion

    protected abstract int titleResId();

    /** Adds the profile's rows with {@link #addRow}. */
    protected abstract void addRows(CustomerStoreRewardsREST profile);

    /**
     * Meant to be called from addRows; the label and intent are added together, which keeps the
     * two lists the same length.
     */
    protected void addRow(String label, Intent intent) {
        labels.add(label);
        intents.add(intent);
    }
}
