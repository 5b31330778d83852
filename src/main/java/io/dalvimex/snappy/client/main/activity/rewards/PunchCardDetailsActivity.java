package io.dalvimex.snappy.client.main.activity.rewards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.reward.StorePunchCardREST;

/** Shows a punch card: its name and punches of total. */
public class PunchCardDetailsActivity extends AppCompatActivity {
    private static final String INTENT_PUNCH_CARD = "punchCard";

    //region CREATE INTENT
    /** The user id and the flag (false at every call site) are not read by this screen. */
    public static Intent getCreateIntent(Context context, StorePunchCardREST card, String userId, boolean option) {
        Intent intent = new Intent(context, PunchCardDetailsActivity.class);
        intent.putExtra(INTENT_PUNCH_CARD, card);
        return intent;
    }
    //endregion

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_detail);

        StorePunchCardREST card = getIntent().getParcelableExtra(INTENT_PUNCH_CARD);
        ((TextView) findViewById(R.id.screens_detail_title)).setText(card.name);
        ((TextView) findViewById(R.id.screens_detail_body)).setText(getString(R.string.punch_card_punches, card.punches, card.totalPunches));
    }
    //endregion
}
