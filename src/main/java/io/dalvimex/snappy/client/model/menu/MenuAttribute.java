package io.dalvimex.snappy.client.model.menu;

import java.util.List;
import java.util.Map;

/**
 * A configurable attribute of an item, such as a size or a sauce.
 */
public class MenuAttribute {
    public String code;
    public String name;
    public List<MenuAttributeValue> values;
    /**
     * Selection rule: one value, or several when true, between minSelection and maxSelection
     * (maxSelection 0 means no upper limit).
     */
    public boolean multipleSelection;
    public int minSelection;
    public int maxSelection;
    /**
     * Attribute code to value codes: the attribute applies only while, for every entry, one of
     * those values of that attribute is selected. Null or empty means always.
     */
    public Map<String, List<String>> valueDependencies;
}
