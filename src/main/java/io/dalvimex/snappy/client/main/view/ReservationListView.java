/*
 * Turns the reservations array into cards, one line each, with the store, date, time and party
 * size.
 */
package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.util.AttributeSet;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.store.ReservationREST;

import java.util.Arrays;

/** The signed-in user's reservations, one card each. */
public class ReservationListView extends CardListView<ReservationREST> {

    public ReservationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReservations(ReservationREST[] reservations) {
        // A null array stays null, so setItems hides the list; Arrays.asList wraps the array as a
        // fixed-size list view without copying it.
        setItems(reservations == null ? null : Arrays.asList(reservations));
    }

    @Override
    protected CharSequence describe(ReservationREST item) {
        return getContext().getString(R.string.reservation_line, item.storeName, item.date, item.time, item.partySize);
    }
}
