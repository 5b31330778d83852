/*
 * Builds a check box per value of a menu attribute and keeps the order item's value list in step
 * with the boxes. A user click goes to onValueClicked, which for a single-choice attribute first
 * unchecks and removes the other chosen value, then updates the list and reports the change and
 * the new error to the listener. validateDependencies, given the current selection, hides values
 * whose dependencies fail and drops them from the selection. updateError runs after each of these
 * changes and compares the list size against the minimum and maximum. The listener is used without
 * a null check, so it must be set before a click or a dependency pass.
 */
package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import android.content.Context;
import android.widget.CheckBox;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.menu.MenuAttribute;
import io.dalvimex.snappy.client.model.menu.MenuAttributeValue;
import io.dalvimex.snappy.client.model.order.OrderItemAttribute;
import io.dalvimex.snappy.client.model.order.OrderItemAttributeValue;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One attribute of the item being configured: its name, an error line while its selection rule is
 * unmet, and a check box per value. A single-choice attribute keeps at most one box checked. The
 * chosen values are kept in the order item's attribute.
 */
public class AttributeContainerView extends ConfigurationPartView {

    /**
     * Callbacks to the owner of these views; removeValueMapping is used when code drops a value,
     * onValueDeselected when the user unchecks one.
     */
    public interface AttributeContainerViewListener {
        void onValidate(String error);

        void onValueSelected(String attributeCode, String valueCode, boolean attributeChanged, boolean multipleSelection);

        void onValueDeselected(String attributeCode, String valueCode, boolean attributeChanged);

        void removeValueMapping(String attributeCode, String valueCode);
    }

    /**
     * Package-visible, so other classes in this package can read the attribute's rules and codes.
     */
    MenuAttribute attribute;

    /**
     * Belongs to the order item; the boxes are checked from it at start and every change here
     * writes to it.
     */
    private final OrderItemAttribute orderAttribute;
    private final List<MenuAttributeValue> values = new ArrayList<>();
    private final List<CheckBox> valueBoxes = new ArrayList<>();

    /** The order type does not change which values are offered. */
    public AttributeContainerView(Context context, MenuAttribute attribute, OrderItemAttribute orderAttribute, OrderREST.ORDER_TYPE orderType) {
        super(context, attribute.name);
        this.attribute = attribute;
        this.orderAttribute = orderAttribute;

        if (attribute.values != null) {
            for (MenuAttributeValue value : attribute.values) {
                CheckBox box = new CheckBox(context);
                box.setText(value.name);
                // A box starts checked when an equal OrderItemAttributeValue built from this menu
                // value is already in the list.
                box.setChecked(orderAttribute.attrValueList.contains(new OrderItemAttributeValue(value)));
                // A click listener hears only the user, not the boxes changed in code.
                box.setOnClickListener(view -> onValueClicked(value, box.isChecked()));
                values.add(value);
                valueBoxes.add(box);
                addView(box);
            }
        }
        // Sets the first error; e.g. minSelection 1 with nothing preselected shows the minimum
        // message at once.
        updateError();
    }

    private void onValueClicked(MenuAttributeValue value, boolean checked) {
        if (checked) {
            if (!attribute.multipleSelection) {
                // A single choice replaces the one before it.
                for (int i = 0; i < values.size(); i++) {
                    CheckBox box = valueBoxes.get(i);
                    // values and valueBoxes share indices, so box i belongs to values.get(i); the
                    // identity check skips the value just clicked.
                    if (values.get(i) != value && box.isChecked()) {
                        box.setChecked(false);
                        orderAttribute.attrValueList.remove(new OrderItemAttributeValue(values.get(i)));
                        listener.removeValueMapping(attribute.code, values.get(i).code);
                    }
                }
            }
            orderAttribute.attrValueList.add(new OrderItemAttributeValue(value));
            // Sent after any replaced value was removed, so the listener hears the removal first.
            listener.onValueSelected(attribute.code, value.code, true, attribute.multipleSelection);
        } else {
            orderAttribute.attrValueList.remove(new OrderItemAttributeValue(value));
            listener.onValueDeselected(attribute.code, value.code, true);
        }
        updateError();
        // The listener gets the error just computed, null when the count is within range.
        listener.onValidate(error);
    }

    /**
     * Shows the values whose own dependencies are met by the selection; hides the others and
     * unselects them.
     */
    public void validateDependencies(Map<String, List<String>> selectedValues) {
        for (int i = 0; i < values.size(); i++) {
            MenuAttributeValue value = values.get(i);
            CheckBox box = valueBoxes.get(i);
            // Decided per value; the attribute's own view stays visible even when every box is
            // hidden.
            if (Utils.dependencyMatched(value.valueDependencies, selectedValues)) {
                box.setVisibility(VISIBLE);
            } else {
                box.setVisibility(GONE);
                // A hidden value cannot stay chosen, so it is unchecked and removed; the listener
                // gets removeValueMapping but no onValidate from this method.
                if (box.isChecked()) {
                    box.setChecked(false);
                    orderAttribute.attrValueList.remove(new OrderItemAttributeValue(value));
                    listener.removeValueMapping(attribute.code, value.code);
                }
            }
        }
        updateError();
    }

    /**
     * Unchecks every box and empties the order list without telling the listener.
     */
    public void clearSelected() {
        for (CheckBox box : valueBoxes) {
            box.setChecked(false);
        }
        orderAttribute.attrValueList.clear();
        updateError();
    }

    private void updateError() {
        int count = orderAttribute.attrValueList.size();
        // A hidden attribute reports no error, whatever its count.
        if (getVisibility() == GONE) {
            error = null;
        } else if (count < attribute.minSelection) {
            error = getContext().getString(R.string.attribute_min_selection, attribute.minSelection);
        } else if (attribute.maxSelection > 0 && count > attribute.maxSelection) {
            error = getContext().getString(R.string.attribute_max_selection, attribute.maxSelection);
        } else {
            error = null;
        }
        setError(error);
    }
}
