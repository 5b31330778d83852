package io.dalvimex.snappy.client.model.store;

import io.dalvimex.snappy.client.model.JsonParcelable;

/**
 * A table reservation of the signed-in user, e.g. date "2026-12-24", time "19:30".
 */
public class ReservationREST extends JsonParcelable {
    public String id;
    public String storeId;
    public String storeName;
    public int partySize;
    public String date;
    public String time;

    public static final Creator<ReservationREST> CREATOR = creator(ReservationREST.class);
}
