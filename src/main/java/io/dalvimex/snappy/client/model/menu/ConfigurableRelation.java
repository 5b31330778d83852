package io.dalvimex.snappy.client.model.menu;

import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.List;

/**
 * A relation of a menu or catalog item, as the configuration screen reads it.
 */
public interface ConfigurableRelation {
    RelationType getType();

    String getCode();

    String getName(String langCode);

    /**
     * The codes of the related items; never null.
     */
    List<String> getItemCodes(StoreREST store);

    int getMinCardinality();

    int getMaxCardinality();
}
