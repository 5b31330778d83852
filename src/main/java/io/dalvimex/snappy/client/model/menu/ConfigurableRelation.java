package io.dalvimex.snappy.client.model.menu;

import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.List;

/**
 * A relation of a menu or catalog item, as the configuration screen reads it.
 */
public abstract class ConfigurableRelation {
    public RelationType type;
    public String code;
    public int minCardinality;
    public int maxCardinality;

    public RelationType getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public abstract String getName(String langCode);

    /**
     * The codes of the related items; never null.
     */
    public abstract List<String> getItemCodes(StoreREST store);

    public int getMinCardinality() {
        return minCardinality;
    }

    public int getMaxCardinality() {
        return maxCardinality;
    }
}
