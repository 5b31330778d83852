package io.dalvimex.snappy.client.model.menu;

/**
 * Contains: the item always comes with the related items. Scope: the customer picks between
 * minCardinality and maxCardinality of the related items.
 */
public enum RelationType {
    Contains, Scope
}
