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

    /**
     * Parceled by ordinal, like OrderItem.ORDER_ITEM_STATUS.
     */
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
    private List<OrderItem> newSubOrder;

    public OrderREST(String storeId) {
        this.storeId = storeId;
    }

    /**
     * The items of the new sub-order, oldest first; the same list the order changes.
     */
    public List<OrderItem> getNewSubOrder() {
        if (newSubOrder == null)
            newSubOrder = new ArrayList<>();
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

    /**
     * Seats the order at a table, which makes it a dine-in order.
     *
     * @throws NumberFormatException when the table number is not a number
     */
    public void setTableNumberManually(String tableNo) {
        this.tableNo = String.valueOf(Integer.parseInt(tableNo.trim()));
        this.orderType = ORDER_TYPE.DINE_IN;
    }

    /**
     * Adds the item, or adds its quantity to an equal item already in the sub-order (bonus items
     * are never merged into).
     */
    public void addOrderItem(OrderItem item) {
        for (OrderItem existing : getNewSubOrder()) {
            if (!existing.isBonus() && existing.equals(item)) {
                existing.addQuantity(item.getQuantity());
                return;
            }
        }
        getNewSubOrder().add(item);
    }

    /**
     * Takes one off the last entry of the menu item, removing the entry at quantity one.
     *
     * @return true when one was taken off
     */
    public boolean deleteLastItem(MenuItem menuItem) {
        List<OrderItem> items = getNewSubOrder();
        for (int i = items.size() - 1; i >= 0; i--) {
            OrderItem item = items.get(i);
            if (TextUtils.equals(item.getCode(), menuItem.code)) {
                if (item.getQuantity() > 1)
                    item.addQuantity(-1);
                else
                    items.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * True when the sub-order holds more than one entry of the menu item (e.g. configured
     * differently).
     */
    public boolean hasMultipleItemsInNewSubOrder(MenuItem menuItem) {
        int entries = 0;
        for (OrderItem item : getNewSubOrder()) {
            if (TextUtils.equals(item.getCode(), menuItem.code))
                entries++;
        }
        return entries > 1;
    }

    /**
     * The sum of the quantities in the sub-order.
     */
    public int getItemCount() {
        int count = 0;
        for (OrderItem item : getNewSubOrder())
            count += item.getQuantity();
        return count;
    }
}
