package io.dalvimex.snappy.client.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.MenuReference;
import io.dalvimex.snappy.client.model.store.StoreGroup;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.client.model.user.UserREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.SnappyRequestCallback;
import io.dalvimex.snappy.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's state: the current store with its order and service context, the signed-in user and
 * the white-label group. The language chosen per store is kept in SharedPreferences.
 */
public class SnappySingleton {
    private static final String LANGUAGE_PREFERENCES = "store_languages";

    private static SnappySingleton instance = new SnappySingleton();

    /** The group the app is branded for; null until loaded. */
    public StoreGroup whiteLabelGroup;

    private StoreREST store;
    private OrderREST order;
    private UserREST user;
    private SnappyContext snappyContext;
    /** The stores fetched so far, by id (their languages give the default language). */
    private final Map<String, StoreREST> stores = new HashMap<>();

    public static SnappySingleton getInstance() {
        return instance;
    }

    /** Starts with an empty state and loads the white-label group named by the settings. */
    public static void init(Context context) {
        SnappySingleton state = new SnappySingleton();
        instance = state;
        SnappyRESTClient.getGroup(context, Utils.getWhiteLabelGroupId(context), group -> state.whiteLabelGroup = group,
                error -> Log.w("SnappySingleton", "White-label group not loaded: " + error.message));
    }

    public static StoreREST getStore() {
        return instance.store;
    }

    public static OrderREST getOrder() {
        return instance.order;
    }

    public static UserREST getUser() {
        return instance.user;
    }

    /** The signed-in user (null: signed out); its token goes with the calls that need a user. */
    public static void setUser(UserREST user) {
        instance.user = user;
    }

    public static SnappyContext getSnappyContext() {
        return instance.snappyContext;
    }

    /** Makes the store current; a new order and service context unless it already was. */
    public static void changeStore(StoreREST store) {
        instance.stores.put(store.getStoreId(), store);
        if (instance.store == null || !instance.store.getStoreId().equals(store.getStoreId())) {
            instance.order = new OrderREST(store.getStoreId());
            instance.snappyContext = new SnappyContext(store.getStoreId());
        }
        instance.store = store;
    }

    /** The store with its menus loaded (null on failure); with useCurrent, the current store if it has that id. */
    public void getStoreFromStoreId(Context context, boolean useCurrent, String storeId, SnappyRequestCallback.Result<StoreREST> callback) {
        if (useCurrent && store != null && storeId != null && storeId.equals(store.getStoreId())) {
            callback.onResult(store);
            return;
        }
        SnappyRESTClient.getStore(context, storeId, loaded -> {
            stores.put(storeId, loaded);
            List<MenuReference> menus = loaded.menus == null ? new ArrayList<>() : new ArrayList<>(loaded.menus);
            for (MenuReference menu : menus) {
                menu.sharedMenu = loaded.sharedMenu;
            }
            if (loaded.sharedMenu != null) {
                menus.add(loaded.sharedMenu);
            }
            loadMenus(context, loaded, menus, callback);
        }, error -> callback.onResult(null));
    }

    /** Loads the menus one after another, then gives the store (null if one fails). */
    private static void loadMenus(Context context, StoreREST store, List<MenuReference> menus, SnappyRequestCallback.Result<StoreREST> callback) {
        if (menus.isEmpty()) {
            callback.onResult(store);
            return;
        }
        menus.remove(0).loadMenu(context, store.getStoreId(), loaded -> {
            if (loaded == Boolean.TRUE) {
                loadMenus(context, store, menus, callback);
            } else {
                callback.onResult(null);
            }
        }, true);
    }

    /** The language chosen for the store, else (useDefault) the store's first one; null when unknown. */
    public static String getLanguageCodeForStore(Context context, String storeId, boolean useDefault) {
        String code = preferences(context).getString(storeId, null);
        StoreREST store = instance.stores.get(storeId);
        if (code == null && useDefault && store != null && !Utils.isEmpty(store.getLanguages())) {
            code = store.getLanguages()[0].code;
        }
        return code;
    }

    public static void setLanguageCodeForStore(Context context, String storeId, String languageCode) {
        preferences(context).edit().putString(storeId, languageCode).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(LANGUAGE_PREFERENCES, Context.MODE_PRIVATE);
    }
}
