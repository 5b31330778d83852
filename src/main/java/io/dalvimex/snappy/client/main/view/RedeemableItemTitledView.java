/*
 * Shows the first reward option from the user's first rewards profile.
 */
package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.util.AttributeSet;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.reward.StoreRewardOption;

/** The first reward option the signed-in user can redeem. */
public class RedeemableItemTitledView extends TitledView<StoreRewardOption> {

    public RedeemableItemTitledView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.redeemable_items_title);
    }

    @Override
    protected void load() {
        // Picks the first profile's rewardOptions; a null or empty list hides the view.
        loadFromRewardsProfile(profile -> profile.rewardOptions);
    }

    @Override
    protected CharSequence describe(StoreRewardOption item) {
        // The reward name followed by redeem_option_cost filled with the option's pointsCost.
        return item.rewardName + ": " + getContext().getString(R.string.redeem_option_cost, item.pointsCost);
    }
}
