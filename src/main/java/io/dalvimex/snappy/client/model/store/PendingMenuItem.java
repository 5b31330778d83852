package io.dalvimex.snappy.client.model.store;

import io.dalvimex.snappy.client.model.JsonParcelable;

/**
 * A menu (and item) to open once a store is chosen; menuId and productId may be null.
 */
public class PendingMenuItem extends JsonParcelable {
    public String storeId;
    public String menuId;
    public String productId;

    public PendingMenuItem(String storeId, String menuId, String productId) {
        this.storeId = storeId;
        this.menuId = menuId;
        this.productId = productId;
    }

    public static final Creator<PendingMenuItem> CREATOR = creator(PendingMenuItem.class);
}
