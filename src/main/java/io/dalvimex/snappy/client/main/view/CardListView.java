package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A plain vertical list of cards, one line of text per item; a tap on a card hands its item to
 * the click listener. The list hides itself when it has nothing to show.
 */
public abstract class CardListView<T> extends LinearLayout {
    private OnCardClickedListener<T> onCardClickedListener;

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void setOnCardClickedListener(OnCardClickedListener<T> listener) {
        this.onCardClickedListener = listener;
    }

    /** @param items null or empty hides the list */
    protected void setItems(List<T> items) {
        removeAllViews();
        setVisibility(items == null || items.isEmpty() ? GONE : VISIBLE);

        if (items == null) {
            return;
        }

        for (T item : items) {
            TextView card = new TextView(getContext());
            int padding = getResources().getDimensionPixelOffset(io.dalvimex.snappy.R.dimen.small_padding);
            card.setPadding(padding, padding, padding, padding);
            card.setText(describe(item));
            card.setOnClickListener(v -> onCardClickedListener.onCardClicked(item));
            addView(card);
        }
    }

    /** @return the text of the item's card */
    protected abstract CharSequence describe(T item);

    public interface OnCardClickedListener<T> {
        void onCardClicked(T item);
    }
}
