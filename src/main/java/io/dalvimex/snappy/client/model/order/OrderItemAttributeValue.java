/*
 * Copies one chosen attribute value from the menu into an order and compares such values by code
 * alone.
 */
package io.dalvimex.snappy.client.model.order;

import android.text.TextUtils;

import io.dalvimex.snappy.client.model.JsonParcelable;
import io.dalvimex.snappy.client.model.menu.MenuAttributeValue;

/**
 * A chosen value of an order item's attribute. Equal when the codes are equal.
 */
public class OrderItemAttributeValue extends JsonParcelable {
    private String code;
    private String name;
    private double price;

    /**
     * Code, name and price are copied at creation, so later changes to the menu value do not reach
     * the order; a null value throws NullPointerException.
     */
    public OrderItemAttributeValue(MenuAttributeValue value) {
        this.code = value.code;
        this.name = value.name;
        this.price = value.price;
    }

    public static final Creator<OrderItemAttributeValue> CREATOR = creator(OrderItemAttributeValue.class);

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public boolean equals(Object obj) {
        // Name and price are ignored: two values with one code but prices 1.0 and 1.5 are equal.
        return obj instanceof OrderItemAttributeValue && TextUtils.equals(code, ((OrderItemAttributeValue) obj).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
