/*
 * Holds one attribute of an order item with its chosen values, and compares two such attributes by
 * code and set of values.
 */
package io.dalvimex.snappy.client.model.order;

import android.text.TextUtils;

import io.dalvimex.snappy.client.model.JsonParcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * An attribute of an order item with its chosen values. Equal when code and values (in any
 * order) are equal.
 */
public class OrderItemAttribute extends JsonParcelable {
    public String code;
    public String name;
    public List<OrderItemAttributeValue> attrValueList = new ArrayList<>();

    public OrderItemAttribute(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public static final Creator<OrderItemAttribute> CREATOR = creator(OrderItemAttribute.class);

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OrderItemAttribute))
            return false;
        OrderItemAttribute other = (OrderItemAttribute) obj;
        // Copying both lists into sets ignores order and repeats, so values a,b equal b,a and also
        // a,a,b; values match by code alone, and name is not compared.
        return TextUtils.equals(code, other.code) && new HashSet<>(attrValueList).equals(new HashSet<>(other.attrValueList));
    }

    @Override
    public int hashCode() {
        // Hashing code alone stays consistent with equals, since equal attributes share a code.
        return code == null ? 0 : code.hashCode();
    }
}
