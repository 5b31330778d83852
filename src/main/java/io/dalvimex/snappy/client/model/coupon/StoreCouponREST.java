package io.dalvimex.snappy.client.model.coupon;

import io.dalvimex.snappy.client.model.JsonParcelable;

/**
 * A coupon a customer holds at a store.
 */
public class StoreCouponREST extends JsonParcelable {
    public String code;
    public String storeId;
    public String name;
    public String description;
    public String validUntil;

    public static final Creator<StoreCouponREST> CREATOR = creator(StoreCouponREST.class);
}
