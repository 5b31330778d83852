/*
 * Holds a catalog item as parsed data and gives its attributes and relations to code that
 * configures either menu or catalog items.
 */
package io.dalvimex.snappy.client.model.menu;

import io.dalvimex.snappy.client.model.JsonParcelable;
import io.dalvimex.snappy.client.model.Translation;
import io.dalvimex.snappy.client.model.coupon.CatalogItemRelation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An item of the store's catalog (e.g. a coupon's item), named in several languages.
 */
public class CatalogItem extends JsonParcelable implements MenuConfigurableItem {
    public String code;
    public Translation name;
    public MenuAttributes attributes;
    public Map<String, CatalogItemRelation> itemRelations;

    public static final Creator<CatalogItem> CREATOR = creator(CatalogItem.class);

    @Override
    public MenuAttributes getAttributes() {
        return attributes;
    }

    @Override
    public List<ConfigurableRelation> getRelations() {
        // Copies the map's values into a new list in the map's iteration order, dropping the keys;
        // null rather than an empty list when the item has no relations.
        return itemRelations == null ? null : new ArrayList<>(itemRelations.values());
    }
}
