/*
 * Picks a store from a searched list and hands its id back to the caller. getCreateIntent packs
 * the optional store ids, a group id and the pending item. onCreate searches the stores of one
 * group and, when ids were given, keeps only those. showStores lists the names and, on a tap,
 * returns the chosen store's id together with the pending item taken from the starting intent.
 */
package io.dalvimex.snappy.client.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.activity.system_tab.StoreSearchCriteria;
import io.dalvimex.snappy.client.model.store.PendingMenuItem;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

import java.util.ArrayList;

/**
 * Lets the user choose a store: the stores with the ids given, else the group's stores. A tap
 * returns RESULT_OK with "selectedStoreId" and the "pendingMenuItem" it was given.
 */
public class SelectStoreActivity extends AppCompatActivity {
    /**
     * The intent extras; the last two keys also name the result's extras, so they are public for
     * the caller to read.
     */
    private static final String INTENT_STORE_IDS = "storeIds";
    private static final String INTENT_GROUP_ID = "groupId";
    public static final String INTENT_SELECTED_STORE_ID = "selectedStoreId";
    public static final String INTENT_PENDING_MENU_ITEM = "pendingMenuItem";

    //region CREATE INTENT
    /** Null store ids: the group's stores. The pending item (may be null) is handed back. */
    public static Intent getCreateIntent(Context context, ArrayList<String> applicableStoreIds, String groupId, PendingMenuItem pendingMenuItem) {
        Intent intent = new Intent(context, SelectStoreActivity.class);
        // A null list comes back as null in onCreate, which selects the group's stores.
        intent.putStringArrayListExtra(INTENT_STORE_IDS, applicableStoreIds);
        intent.putExtra(INTENT_GROUP_ID, groupId);
        // Carried through untouched so the caller gets it back with the choice.
        intent.putExtra(INTENT_PENDING_MENU_ITEM, pendingMenuItem);
        return intent;
    }
    //endregion

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_system_list);
        ((TextView) findViewById(R.id.system_list_title)).setText(R.string.select_store_title);

        // With store ids, the white-label group is searched and only those stores are kept.
        ArrayList<String> storeIds = getIntent().getStringArrayListExtra(INTENT_STORE_IDS);
        // Without ids, the group from the intent is searched and every store found is listed.
        String groupId = storeIds != null ? Utils.getWhiteLabelGroupId(this) : getIntent().getStringExtra(INTENT_GROUP_ID);
        SnappyRESTClient.searchStores(this, groupId, new StoreSearchCriteria(null), found -> {
            ArrayList<StoreREST> stores = new ArrayList<>();
            for (StoreREST store : found) {
                // Stores keep the order the search returned; an id missing from the results is
                // simply absent, so the list can end up empty.
                if (storeIds == null || storeIds.contains(store.getStoreId())) {
                    stores.add(store);
                }
            }
            // The filtered list is captured by the click listener, so rows and stores share their
            // order.
            showStores(stores);
        }, error -> UIUtils.showToastError(this, error, R.string.error_general));
    }
    //endregion

    private void showStores(ArrayList<StoreREST> stores) {
        ArrayList<String> names = new ArrayList<>();
        for (StoreREST store : stores) {
            // Row i shows the name of stores.get(i), which the click listener relies on.
            names.add(store.getName());
        }
        ListView list = findViewById(R.id.system_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra(INTENT_SELECTED_STORE_ID, stores.get(position).getStoreId());
            // Read again from the starting intent at tap time; a null pending item gives a null
            // extra back.
            result.putExtra(INTENT_PENDING_MENU_ITEM, (PendingMenuItem) getIntent().getParcelableExtra(INTENT_PENDING_MENU_ITEM));
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
