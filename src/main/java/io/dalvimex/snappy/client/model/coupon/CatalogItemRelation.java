package io.dalvimex.snappy.client.model.coupon;

import io.dalvimex.snappy.client.model.Translation;
import io.dalvimex.snappy.client.model.menu.ConfigurableRelation;
import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.ArrayList;
import java.util.List;

/**
 * A relation of a catalog item; its item codes are looked up in the store's menus.
 */
public class CatalogItemRelation extends ConfigurableRelation {
    public Translation name;
    public List<String> itemCodes;

    @Override
    public String getName(String langCode) {
        return name == null ? "" : name.getStringForLang(langCode);
    }

    @Override
    public List<String> getItemCodes(StoreREST store) {
        return itemCodes == null ? new ArrayList<>() : itemCodes;
    }
}
