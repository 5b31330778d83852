package io.dalvimex.snappy.client.model.coupon;

import io.dalvimex.snappy.client.model.Translation;
import io.dalvimex.snappy.client.model.menu.ConfigurableRelation;
import io.dalvimex.snappy.client.model.menu.RelationType;
import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.ArrayList;
import java.util.List;

/**
 * A relation of a catalog item; its item codes are looked up in the store's menus.
 */
public class CatalogItemRelation implements ConfigurableRelation {
    public RelationType type;
    public String code;
    public Translation name;
    public List<String> itemCodes;
    public int minCardinality;
    public int maxCardinality;

    @Override
    public RelationType getType() {
        return type;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName(String langCode) {
        return name == null ? "" : name.getStringForLang(langCode);
    }

    @Override
    public List<String> getItemCodes(StoreREST store) {
        return itemCodes == null ? new ArrayList<>() : itemCodes;
    }

    @Override
    public int getMinCardinality() {
        return minCardinality;
    }

    @Override
    public int getMaxCardinality() {
        return maxCardinality;
    }
}
