package io.dalvimex.snappy.client.model;

import java.io.Serializable;

/**
 * Asks the home screen to open a store, e.g. after the cart switched to another store.
 */
public class ExternalLinkCommand implements Serializable {
    public String storeId;

    public ExternalLinkCommand(String storeId) {
        this.storeId = storeId;
    }
}
