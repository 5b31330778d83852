package io.dalvimex.snappy.client.model.order;

import android.os.Parcelable;

import java.util.List;

/**
 * An order item as the configuration screen edits it; passed between its steps in Intents.
 */
public interface OrderConfigurableItem extends Parcelable {
    int getQuantity();

    void setQuantity(int qty);

    List<OrderItem> getChildItemList();

    String getCode();

    String getName();

    String getUuid();

    String getSpecialRequest();

    void setSpecialRequest(String specialRequest);

    OrderItemAttribute findAttributeByCode(String code);

    OrderItem findRelationByCode(String code);

    void addAttribute(OrderItemAttribute attr);

    void addChild(OrderItem item);

    OrderItem findChildByUUID(String uuid);
}
