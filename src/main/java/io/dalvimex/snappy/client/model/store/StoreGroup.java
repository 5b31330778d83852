package io.dalvimex.snappy.client.model.store;

/**
 * A group of stores (the white-label brand) with its own settings.
 */
public class StoreGroup {
    public StoreSettings settings = new StoreSettings();
}
