/*
 * Carries one menu entry's display data, price, stock and orderability flags and schedule, and
 * gives its attributes and relations to code that configures either menu or catalog items.
 */
package io.dalvimex.snappy.client.model.menu;

import io.dalvimex.snappy.client.model.order.ScheduleREST;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a menu. parentMenu is set when its menu is loaded and is never serialised.
 */
public class MenuItem implements MenuConfigurableItem {
    public String code;
    public String name;
    public String description;
    public String caloriesLabel;
    public String imageURL;
    public double price;
    public boolean outOfStock;
    public boolean nonOrderable;
    public ScheduleREST schedule;
    public MenuAttributes attributes;
    public List<ItemRelation> relations;
    public transient Menu parentMenu;

    public boolean getOutOfStock() {
        return outOfStock;
    }

    public boolean isNonOrderable() {
        return nonOrderable;
    }

    public ScheduleREST getSchedule() {
        return schedule;
    }

    public String getImageURL() {
        return imageURL;
    }

    @Override
    public MenuAttributes getAttributes() {
        return attributes;
    }

    @Override
    public List<ConfigurableRelation> getRelations() {
        // A new list is needed because a List<ItemRelation> cannot be returned as a
        // List<ConfigurableRelation>; it keeps the order, and null rather than an empty list means
        // no relations.
        return relations == null ? null : new ArrayList<>(relations);
    }
}
