package io.dalvimex.snappy.client.model.store;

/**
 * A language the store's menus are offered in, e.g. code "en", name "English".
 */
public class StoreLanguage {
    public String code;
}
