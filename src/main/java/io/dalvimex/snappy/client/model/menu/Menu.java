package io.dalvimex.snappy.client.model.menu;

import android.text.TextUtils;

import io.dalvimex.snappy.client.model.store.MenuReference;

import java.util.List;

/**
 * The content of a menu as the server sends it. version changes whenever the menu changes.
 */
public class Menu {
    public int version;
    public List<MenuCategory> categories;
    /** The store's shared menu, whose items this menu's items may name; null for the shared menu itself. */
    private transient MenuReference sharedMenu;

    /**
     * Sets every item's parentMenu to this menu and keeps the store's shared menu, whose content
     * is read when an item is looked up; called once the menu is loaded.
     */
    public void linkItems(MenuReference sharedMenu) {
        this.sharedMenu = sharedMenu;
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
     * The first item with the code in any category, else in the store's shared menu, or null.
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
        return sharedMenu == null || sharedMenu.menu == null ? null : sharedMenu.menu.getItemByCode(code);
    }
}
