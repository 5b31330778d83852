package io.dalvimex.snappy.client.model.menu;

import java.util.List;

/**
 * An item the configuration screen can configure: a menu item or a catalog item.
 */
public interface MenuConfigurableItem {
    MenuAttributes getAttributes();

    List<ConfigurableRelation> getRelations();
}
