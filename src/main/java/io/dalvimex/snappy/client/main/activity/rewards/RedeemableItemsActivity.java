package io.dalvimex.snappy.client.main.activity.rewards;

import android.text.TextUtils;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.reward.CustomerStoreRewardsREST;
import io.dalvimex.snappy.client.model.reward.StoreRewardOption;

/**
 * Lists the reward options the user can redeem in the white-label group, or at one store when the
 * "storeId" extra is given (the store home). A tap opens the option with its store's profile.
 */
public class RedeemableItemsActivity extends RewardsListActivity {
    public static final String INTENT_STORE_ID = "storeId";

    @Override
    protected int titleResId() {
        return R.string.redeemable_items_title;
    }

    @Override
    protected void addRows(CustomerStoreRewardsREST profile) {
        String storeId = getIntent().getStringExtra(INTENT_STORE_ID);
        if (profile.rewardOptions != null && (TextUtils.isEmpty(storeId) || storeId.equals(profile.storeId))) {
            for (StoreRewardOption option : profile.rewardOptions) {
                addRow(option.rewardName + "\n" + getString(R.string.redeem_option_cost, option.pointsCost),
                        RedeemOptionDetailsActivity.getCreateIntent(this, option, profile, false));
            }
        }
    }
}
