/*
 * Shows the first punch card from the user's first rewards profile.
 */
package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.util.AttributeSet;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.reward.StorePunchCardREST;

/** The signed-in user's first punch card. */
public class PunchCardTitledView extends TitledView<StorePunchCardREST> {

    public PunchCardTitledView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.punch_cards_title);
    }

    @Override
    protected void load() {
        // Picks the first profile's punchCards; TitledView shows its first card, or hides the view
        // if there is none.
        loadFromRewardsProfile(profile -> profile.punchCards);
    }

    @Override
    protected CharSequence describe(StorePunchCardREST item) {
        // For example, name "Coffee" with 3 of 10 punches gives "Coffee: " followed by
        // punch_card_punches filled with 3 and 10.
        return item.name + ": " + getContext().getString(R.string.punch_card_punches, item.punches, item.totalPunches);
    }
}
