package io.dalvimex.snappy.client.model.order;

import java.util.List;

/**
 * A past order of the signed-in user. orderStatus is e.g. "PAID" or "UNPAID".
 */
public class OrderHistoryREST {

    public static class Line {
        /** The menu item's code. */
        public String code;
        public String name;
        public int quantity;
        public double price;
    }

    public String orderId;
    public String displayId;
    public String storeId;
    public String storeName;
    public String storeImage;
    public String orderStatus;
    public double total;
    public List<Line> items;
}
