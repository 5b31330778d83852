package io.dalvimex.snappy.client.model.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.dalvimex.snappy.client.model.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The current order at a store. Items added in this visit form the new sub-order.
 */
public class OrderREST {

    public enum ORDER_TYPE implements Parcelable {
        PICKUP, DELIVERY, DINE_IN;

        public static final Creator<ORDER_TYPE> CREATOR = new Creator<ORDER_TYPE>() {
            @Override
            public ORDER_TYPE createFromParcel(Parcel in) {
                return ORDER_TYPE.values()[in.readInt()];
            }

            @Override
            public ORDER_TYPE[] newArray(int size) {
                return new ORDER_TYPE[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    public String storeId;
    private ORDER_TYPE orderType;
    private String tableNo;
    private final List<OrderItem> newSubOrder = new ArrayList<>();

    public OrderREST(String storeId) {
        this.storeId = storeId;
    }

    /** The new sub-order's items, oldest first (the live list). */
    public List<OrderItem> getNewSubOrder() {
        return newSubOrder;
    }

    public ORDER_TYPE getOrderType() {
        return orderType;
    }

    public void setOrderType(ORDER_TYPE orderType) {
        this.orderType = orderType;
    }

    public String getTableNo() {
        return tableNo;
    }

    /** Seats the order at a table (a dine-in order); NumberFormatException when not a number. */
    public void setTableNumberManually(String tableNo) {
        this.tableNo = String.valueOf(Integer.parseInt(tableNo.trim()));
        this.orderType = ORDER_TYPE.DINE_IN;
    }

    /**
     * Adds the item, or adds its quantity to an equal item already in the sub-order (bonus items
     * are never merged into).
     */
    public void addOrderItem(OrderItem item) {
        for (OrderItem existing : newSubOrder) {
            if (!existing.isBonus() && existing.equals(item)) {
                existing.addQuantity(item.getQuantity());
                return;
            }
        }
        newSubOrder.add(item);
    }

    /** Takes one off the last entry of the menu item (removed at quantity one); true when one went. */
    public boolean deleteLastItem(MenuItem menuItem) {
        for (int i = newSubOrder.size() - 1; i >= 0; i--) {
            OrderItem item = newSubOrder.get(i);
            if (TextUtils.equals(item.getCode(), menuItem.code)) {
                if (item.getQuantity() > 1)
                    item.addQuantity(-1);
                else
                    newSubOrder.remove(i);
                return true;
            }
        }
        return false;
    }

    /** True when the sub-order holds more than one entry of the menu item. */
    public boolean hasMultipleItemsInNewSubOrder(MenuItem menuItem) {
        int entries = 0;
        for (OrderItem item : newSubOrder) {
            if (TextUtils.equals(item.getCode(), menuItem.code))
                entries++;
        }
        return entries > 1;
    }

    public int getItemCount() {
        int count = 0;
        for (OrderItem item : newSubOrder)
            count += item.getQuantity();
        return count;
    }
}
