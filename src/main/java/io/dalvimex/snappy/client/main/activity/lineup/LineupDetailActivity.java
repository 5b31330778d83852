/*
 * Displays a line entry passed in the intent and lets the user leave it. onCreate reads the
 * LineupREST parcel, fills the title with the store name and the body with place and party size,
 * and shows the action button. A tap asks the server to leave by the entry's id; only on success
 * does it set RESULT_OK and close, while a failure shows a toast and keeps the screen open.
 */
package io.dalvimex.snappy.client.main.activity.lineup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.store.LineupREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;

/**
 * Shows the user's place in a store's line ("lineupInfo"): the store, place and party size.
 * Leaving the line goes through the server and then returns RESULT_OK.
 */
public class LineupDetailActivity extends AppCompatActivity {
    public static final String INTENT_LINEUP_INFO = "lineupInfo";

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_detail);

        // The extra must be present, since its fields are read directly below.
        LineupREST lineup = getIntent().getParcelableExtra(INTENT_LINEUP_INFO);
        ((TextView) findViewById(R.id.screens_detail_title)).setText(lineup.storeName);
        ((TextView) findViewById(R.id.screens_detail_body)).setText(getString(R.string.lineup_place, lineup.position)
                + "\n" + getString(R.string.lineup_party_size, lineup.partySize));

        Button leave = findViewById(R.id.screens_detail_action);
        leave.setText(R.string.lineup_leave);
        leave.setVisibility(View.VISIBLE);
        // The screen stays open until the server answers; the value passed to the success callback
        // is not inspected.
        leave.setOnClickListener(v -> SnappyRESTClient.leaveLineup(this, lineup.id, left -> {
            setResult(RESULT_OK);
            finish();
        }, error -> UIUtils.showToastError(this, error, R.string.error_general)));
    }
    //endregion
}
