package io.dalvimex.snappy.client.model.store;

import io.dalvimex.snappy.client.model.JsonParcelable;

/**
 * The signed-in user's place in a store's waiting line.
 */
public class LineupREST extends JsonParcelable {
    public String id;
    public String storeName;
    public int partySize;
    public int position;

    public static final Creator<LineupREST> CREATOR = creator(LineupREST.class);
}
