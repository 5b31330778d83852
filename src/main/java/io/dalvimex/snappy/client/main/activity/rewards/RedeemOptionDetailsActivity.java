package io.dalvimex.snappy.client.main.activity.rewards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.reward.CustomerStoreRewardsREST;
import io.dalvimex.snappy.client.model.reward.StoreRewardOption;

/**
 * Shows a reward option: its name, cost in points and, when a rewards profile is given, the
 * user's points.
 */
public class RedeemOptionDetailsActivity extends AppCompatActivity {
    private static final String INTENT_OPTION = "rewardOption";
    private static final String INTENT_PROFILE = "rewardsProfile";

    //region CREATE INTENT
    /** The profile may be null; the flag (false at every call site) is not read by this screen. */
    public static Intent getCreateIntent(Context context, StoreRewardOption rewardOption, CustomerStoreRewardsREST profile, boolean option) {
        Intent intent = new Intent(context, RedeemOptionDetailsActivity.class);
        intent.putExtra(INTENT_OPTION, rewardOption);
        intent.putExtra(INTENT_PROFILE, profile);
        return intent;
    }
    //endregion

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_detail);

        StoreRewardOption rewardOption = getIntent().getParcelableExtra(INTENT_OPTION);
        CustomerStoreRewardsREST profile = getIntent().getParcelableExtra(INTENT_PROFILE);

        String body = getString(R.string.redeem_option_cost, rewardOption.pointsCost);
        if (profile != null) {
            body += "\n" + getString(R.string.redeem_option_your_points, profile.points);
        }
        ((TextView) findViewById(R.id.screens_detail_title)).setText(rewardOption.rewardName);
        ((TextView) findViewById(R.id.screens_detail_body)).setText(body);
    }
    //endregion
}
