package io.dalvimex.snappy.client.model.store;

import java.util.ArrayList;

/**
 * A news card on the home screen; type and action decide what a click opens.
 */
public class StoreNewsREST {

    public enum NEWS_ACTION_TYPE {
        FULL_SCREEN_IMAGE, DISH_NEWS, SHARE, COUPON, EXTERNAL_URL, STORE_NEWS
    }

    public static class NewsAction {
        public NEWS_ACTION_TYPE actionType;
        public String actionUrl;
        public String actionTitle;
        public String actionDescription;
    }

    public String title;
    public String imgUrl;
    public NEWS_ACTION_TYPE type;
    public NewsAction action;
    public String storeId;
    public ArrayList<String> applicableStores;
    public String groupId;
    public String couponCode;
}
