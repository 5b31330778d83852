package io.dalvimex.snappy.util;

import android.content.Context;
import android.text.TextUtils;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.order.OrderHistoryREST;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** Null-safe equality of two strings. */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** A locale from a code such as "en_CA" or "zh-TW"; the default locale for none. */
    public static Locale getLocaleFromString(String code) {
        if (TextUtils.isEmpty(code)) {
            return Locale.getDefault();
        }
        String[] parts = code.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * True when, for each attribute code the dependencies name, one of its listed value codes is
     * selected (both maps: attribute code to value codes). No dependencies are always met.
     */
    public static boolean dependencyMatched(Map<String, List<String>> dependencies, Map<String, List<String>> selected) {
        if (dependencies == null) {
            return true;
        }
        for (Map.Entry<String, List<String>> dependency : dependencies.entrySet()) {
            List<String> chosen = selected == null ? null : selected.get(dependency.getKey());
            boolean met = false;
            if (!isEmpty(chosen) && dependency.getValue() != null) {
                for (String valueCode : dependency.getValue()) {
                    met |= chosen.contains(valueCode);
                }
            }
            if (!met) {
                return false;
            }
        }
        return true;
    }

    /** The language chosen for the store's menu (SnappySingleton's); null, as in the menu, when it offers no choice. */
    public static String getLanguageCodeForStore(Context context, StoreREST store) {
        if (isEmpty(store.getLanguages()) || store.getLanguages().length < 2) {
            return null;
        }
        return SnappySingleton.getLanguageCodeForStore(context, store.getStoreId(), true);
    }

    public static String getWhiteLabelGroupId(Context context) {
        return context.getString(R.string.white_label_group_id);
    }

    /**
     * Loads the store and its menus and makes it current (SnappySingleton.changeStore); false on
     * failure, which is told to the user here. An order with no lines yet (a new one, or one begun
     * while signed out) takes up the lines of the signed-in user's unpaid order at that store.
     */
    public static void loadStoreAndMenusAndChangeContext(Context context, String storeId, SnappyRequestCallback.Result<Boolean> callback) {
        SnappySingleton.getInstance().getStoreFromStoreId(context, false, storeId, store -> {
            if (store == null) {
                UIUtils.showToastError(context, null, R.string.error_loading_store);
                callback.onResult(false);
                return;
            }
            SnappySingleton.changeStore(store);
            OrderREST order = SnappySingleton.getOrder();
            if (!order.getNewSubOrder().isEmpty() || SnappySingleton.getUser() == null) {
                callback.onResult(true);
                return;
            }
            SnappyRESTClient.getOrderHistory(context, SnappyRESTClient.callback(orders -> {
                for (OrderHistoryREST unpaid : orders) {
                    if (storeId.equals(unpaid.storeId) && "UNPAID".equals(unpaid.orderStatus)) {
                        for (OrderHistoryREST.Line line : unpaid.items) {
                            OrderItem item = new OrderItem(line.code, line.name, false);
                            item.setQuantity(line.quantity);
                            order.addOrderItem(item);
                        }
                    }
                }
                callback.onResult(true);
            }, error -> callback.onResult(true)));
        });
    }
}
