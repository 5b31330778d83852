package io.dalvimex.snappy.client.model.store;

import io.dalvimex.snappy.client.model.JsonParcelable;

/**
 * A tip choice offered at checkout, as a percentage of the order.
 */
public class Tip extends JsonParcelable {
    public static final Creator<Tip> CREATOR = creator(Tip.class);
}
