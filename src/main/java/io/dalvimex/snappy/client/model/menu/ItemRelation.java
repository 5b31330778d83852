package io.dalvimex.snappy.client.model.menu;

import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A relation of a menu item to other items of its menu, named in the menu's language.
 */
public class ItemRelation extends ConfigurableRelation {
    public String name;
    public String[] menuItemCodes;

    @Override
    public String getName(String langCode) {
        return name;
    }

    @Override
    public List<String> getItemCodes(StoreREST store) {
        return menuItemCodes == null ? new ArrayList<>() : Arrays.asList(menuItemCodes);
    }
}
