package io.dalvimex.snappy.client.model.store;

import android.content.Context;
import android.text.TextUtils;

import io.dalvimex.snappy.client.model.menu.MenuItem;

import java.util.List;
import java.util.Map;

/**
 * A store with its settings, features and menus. The menus' content is loaded separately (see
 * MenuReference); sharedMenu holds items offered across the store's menus.
 */
public class StoreREST {
    public String storeId;
    public String name;
    public String logoUrl;
    public String address;
    public String locale;
    public StoreSettings settings = new StoreSettings();
    public StoreFeatures features = new StoreFeatures();
    public List<MenuReference> menus;
    public MenuReference sharedMenu;
    public StoreLanguage[] languages;
    /** Table number to the id shown to customers, used when settings say useDisplayId. */
    public Map<String, String> tableDisplayIds;

    public String getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public StoreFeatures getFeatures() {
        return features;
    }

    public MenuReference getSharedMenu() {
        return sharedMenu;
    }

    public StoreLanguage[] getLanguages() {
        return languages;
    }

    public boolean isDineInSupported(Context context) {
        return features.dineInSupported;
    }

    /**
     * Offered by the store, enabled in its settings and not paused (onlinePickupDisabledUntil, epoch
     * milliseconds, in the future).
     */
    public boolean isPickupSupported(Context context) {
        return features.pickupSupported && settings.cpSettings.pickupEnabled
                && settings.orderSettings.onlinePickupDisabledUntil <= System.currentTimeMillis();
    }

    /**
     * As isPickupSupported, for delivery.
     */
    public boolean isDeliverySupported(Context context) {
        return features.deliverySupported && settings.cpSettings.deliveryEnabled
                && settings.orderSettings.onlineDeliveryDisabledUntil <= System.currentTimeMillis();
    }

    public MenuReference getMenu(String menuId) {
        if (menus != null) {
            for (MenuReference menu : menus) {
                if (TextUtils.equals(menuId, menu.id))
                    return menu;
            }
        }
        return null;
    }

    /**
     * The item with the code in the loaded menus, then in the shared menu; null if none has it.
     */
    public MenuItem getItemByCode(String code) {
        if (menus != null) {
            for (MenuReference menu : menus) {
                MenuItem item = menu.menu == null ? null : menu.menu.getItemByCode(code);
                if (item != null)
                    return item;
            }
        }
        return sharedMenu == null || sharedMenu.menu == null ? null : sharedMenu.menu.getItemByCode(code);
    }

    /**
     * The table's display id when the store uses display ids and knows one, else the number.
     */
    public String findTableDisplayId(String tableNo) {
        if (settings.orderSettings.useDisplayId && tableDisplayIds != null && tableDisplayIds.containsKey(tableNo))
            return tableDisplayIds.get(tableNo);
        return tableNo;
    }
}
