package io.dalvimex.snappy.client.model.order;

import io.dalvimex.snappy.client.model.JsonParcelable;

/**
 * A promotion's discount on an order item.
 */
public class OrderDiscount extends JsonParcelable {
    public static final Creator<OrderDiscount> CREATOR = creator(OrderDiscount.class);
}
