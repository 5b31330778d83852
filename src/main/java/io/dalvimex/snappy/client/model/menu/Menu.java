package io.dalvimex.snappy.client.model.menu;

import android.text.TextUtils;

import java.util.List;

/**
 * The content of a menu as the server sends it. version changes whenever the menu changes.
 */
public class Menu {
    public int version;
    public List<MenuCategory> categories;

    /**
     * Sets every item's parentMenu to this menu; called once the menu is loaded.
     */
    public void linkItems() {
        if (categories == null)
            return;
        for (MenuCategory category : categories) {
            if (category.items != null) {
                for (MenuItem item : category.items)
                    item.parentMenu = this;
            }
        }
    }

    /**
     * The first item with the code in any category, or null.
     */
    public MenuItem getItemByCode(String code) {
        if (categories == null)
            return null;
        for (MenuCategory category : categories) {
            if (category.items == null)
                continue;
            for (MenuItem item : category.items) {
                if (TextUtils.equals(code, item.code))
                    return item;
            }
        }
        return null;
    }
}
