/*
 * Supplies the punch-card rows for RewardsListActivity, which fetches the profiles and builds the
 * list. Each row shows the card's name and punch count and opens PunchCardDetailsActivity.
 */
package io.dalvimex.snappy.client.main.activity.rewards;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.reward.CustomerStoreRewardsREST;
import io.dalvimex.snappy.client.model.reward.StorePunchCardREST;

/** Lists the user's punch cards at the white-label group's stores; a tap opens the card. */
public class PunchCardsActivity extends RewardsListActivity {
    @Override
    protected int titleResId() {
        return R.string.punch_cards_title;
    }

    @Override
    protected void addRows(CustomerStoreRewardsREST profile) {
        // A profile without punch cards adds no rows.
        if (profile.punchCards != null) {
            for (StorePunchCardREST card : profile.punchCards) {
                // The current user's id is read once per card when the detail intent is built.
                addRow(card.name + "\n" + getString(R.string.punch_card_punches, card.punches, card.totalPunches),
                        PunchCardDetailsActivity.getCreateIntent(this, card, SnappySingleton.getUser().getId(), false));
            }
        }
    }
}
