package io.dalvimex.snappy.client.model.menu;

import java.util.List;

public class MenuCategory {
    public String id;
    public String name;
    /** Categories with the same group are shown together as one tab; null when the menu has no tabs. */
    public String group;
    public List<MenuItem> items;
}
