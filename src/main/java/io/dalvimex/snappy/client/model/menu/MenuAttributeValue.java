package io.dalvimex.snappy.client.model.menu;

import java.util.List;
import java.util.Map;

/**
 * One choice of an attribute. selected marks the choice preselected on a new order item.
 */
public class MenuAttributeValue {
    public String code;
    public String name;
    public double price;
    public boolean selected;
    /**
     * Like MenuAttribute.valueDependencies, for this one value: it is offered only while they are met.
     */
    public Map<String, List<String>> valueDependencies;
}
