package io.dalvimex.snappy.client.model.menu;

import java.util.List;

/**
 * The attributes of an item, as the server groups them.
 */
public class MenuAttributes {
    public List<MenuAttribute> Configurable;
}
