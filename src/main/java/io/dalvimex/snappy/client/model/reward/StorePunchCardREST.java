package io.dalvimex.snappy.client.model.reward;

import io.dalvimex.snappy.client.model.JsonParcelable;

/**
 * A punch card: after totalPunches punches the card can be redeemed.
 */
public class StorePunchCardREST extends JsonParcelable {
    public String name;
    public int punches;
    public int totalPunches;
    public boolean onlineRedeemable;

    public static final Creator<StorePunchCardREST> CREATOR = creator(StorePunchCardREST.class);
}
