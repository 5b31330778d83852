package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.menu.ConfigurableRelation;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.OrderUtils;

import java.util.List;

/**
 * One slot of a relation: a choice among the relation's items. The choice is the relation group's
 * child at that slot; an optional slot may also be left empty ("None"). Items that are sold out
 * or unavailable for the order type cannot be chosen, and leave the group if preselected.
 */
public class RelationContainerView extends ConfigurationPartView {

    private final OrderItem parentItem;
    private final boolean required;
    private OrderItem chosen; // this slot's child in parentItem, or null

    public RelationContainerView(Context context, ConfigurableRelation relation, StoreREST store, OrderItem parentItem, int index, String langCode, boolean required, OrderREST.ORDER_TYPE orderType) {
        super(context, relation.getName(langCode));
        this.parentItem = parentItem;
        this.required = required;
        List<OrderItem> children = parentItem.getChildItemList();
        if (index == 0) {
            // Preselected children that cannot be ordered leave the group, so their slots start
            // empty. The first slot removes them for all, so each slot still takes the child at
            // its index.
            for (int i = children.size() - 1; i >= 0; i--) {
                MenuItem item = store.getItemByCode(children.get(i).getCode());
                if (item != null && !orderable(item, store, orderType)) {
                    children.remove(i);
                }
            }
        }
        chosen = index < children.size() ? children.get(index) : null;

        RadioGroup choices = new RadioGroup(context);
        addView(choices);
        if (!required) {
            addChoice(choices, context.getString(R.string.relation_choice_none), null, chosen == null);
        }
        for (String code : relation.getItemCodes(store)) {
            MenuItem item = store.getItemByCode(code);
            if (item != null) {
                RadioButton button = addChoice(choices, item.name, item, chosen != null && code.equals(chosen.getCode()));
                button.setEnabled(orderable(item, store, orderType));
            }
        }
        updateError();
    }

    private static boolean orderable(MenuItem item, StoreREST store, OrderREST.ORDER_TYPE orderType) {
        return !item.getOutOfStock() && !OrderUtils.itemScheduleUnavailable(item, store, orderType);
    }

    private RadioButton addChoice(RadioGroup choices, String text, MenuItem item, boolean checked) {
        RadioButton button = new RadioButton(getContext());
        button.setText(text);
        choices.addView(button);
        button.setChecked(checked);
        // Set after the first check, so only the user's choices are heard.
        button.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                onChosen(item);
            }
        });
        return button;
    }

    /**
     * Puts a new child for the item in this slot's place among the group's children, or removes
     * the slot's child for "None".
     */
    private void onChosen(MenuItem item) {
        List<OrderItem> children = parentItem.getChildItemList();
        OrderItem child = item == null ? null : new OrderItem(item, 0);
        int position = -1;
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == chosen) {
                position = i;
            }
        }
        if (position >= 0) {
            children.remove(position);
        }
        if (child != null) {
            children.add(position >= 0 ? position : children.size(), child);
        }
        chosen = child;
        updateError();
        listener.onValidate(error);
    }

    private void updateError() {
        setError(required && chosen == null ? getContext().getString(R.string.relation_required) : null);
    }
}
