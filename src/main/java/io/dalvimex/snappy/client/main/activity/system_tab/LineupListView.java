/*
 * Card list of the user's lineups; setLineups wraps the array for CardListView, and describe
 * renders each card's text.
 */
package io.dalvimex.snappy.client.main.activity.system_tab;

import android.content.Context;
import android.util.AttributeSet;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.view.CardListView;
import io.dalvimex.snappy.client.model.store.LineupREST;

import java.util.Arrays;

/** The signed-in user's places in stores' lines, one card each. */
public class LineupListView extends CardListView<LineupREST> {

    public LineupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineups(LineupREST[] lineups) {
        // A null array is passed on as a null list, not an empty one.
        setItems(lineups == null ? null : Arrays.asList(lineups));
    }

    @Override
    protected CharSequence describe(LineupREST item) {
        // Format arguments in order: store name, place in line, party size.
        return getContext().getString(R.string.lineup_line, item.storeName, item.position, item.partySize);
    }
}
