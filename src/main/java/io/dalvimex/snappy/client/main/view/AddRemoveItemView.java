/*
 * Shows a count between − and + buttons and changes nothing by itself: + always calls the
 * listener's onAdd, − calls onRemove only while the count is above the minimum, and the listener
 * is expected to call setCount to update the number shown.
 */
package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dalvimex.snappy.R;

/** A "− count +" control. The buttons only tell the listener; the listener sets the new count. */
public class AddRemoveItemView extends LinearLayout {

    public interface AddRemoveItemListener {
        void onAdd(AddRemoveItemView view);

        void onRemove(AddRemoveItemView view);
    }

    private final TextView countText;
    private int count = 0;
    /**
     * For example, with minCount 1 and count 1 the − button does nothing; at count 2 it calls
     * onRemove.
     */
    private int minCount = 0;
    private AddRemoveItemListener listener;

    public AddRemoveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button removeButton = new Button(context);
        removeButton.setText(R.string.menu_item_remove);
        removeButton.setOnClickListener(view -> {
            // Nothing happens at the minimum.
            if (count > minCount) {
                listener.onRemove(this);
            }
        });
        countText = new TextView(context);
        countText.setGravity(Gravity.CENTER);
        // Keeps the count's text at least two ems wide.
        countText.setMinEms(2);
        Button addButton = new Button(context);
        addButton.setText(R.string.menu_item_add);
        addButton.setOnClickListener(view -> listener.onAdd(this));
        addView(removeButton);
        addView(countText);
        addView(addButton);
        // Makes the label show 0 from the start, matching the field's initial value.
        setCount(0);
    }

    /**
     * Accepts any value without comparing it to minCount; only the − button applies the minimum.
     */
    public void setCount(int count) {
        this.count = count;
        countText.setText(String.valueOf(count));
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setAddRemoveListener(AddRemoveItemListener listener) {
        this.listener = listener;
    }
}
