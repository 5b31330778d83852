/*
 * Lists the current order's new-sub-order entries whose code equals the "menuItemCode" extra, each
 * with its quantity, name and chosen options. A tap takes one unit off the tapped entry. The
 * entries list and the adapter are filled in the same loop, so a row's position indexes its entry.
 */
package io.dalvimex.snappy.client.main.activity.store_tab;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderItemAttribute;
import io.dalvimex.snappy.client.model.order.OrderItemAttributeValue;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.util.SnappyActivity;

/**
 * Lists the order's entries of one menu item (extra "menuItemCode") with their choices. A tap
 * takes one of that entry off the order and returns RESULT_OK.
 */
public class DeleteOrderItemActivity extends SnappyActivity {

    //region LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_list);
        setTitle(R.string.delete_order_item_title);
        OrderREST order = getOrder();
        // Without an order the layout stays empty and no list or click handler is set up.
        if(order == null) return;

        String code = getIntent().getStringExtra("menuItemCode");
        List<OrderItem> entries = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for(OrderItem line : order.getNewSubOrder()){
            // TextUtils.equals treats two nulls as equal, so a missing extra matches entries
            // without a code.
            if(TextUtils.equals(code, line.getCode())){
                entries.add(line);
                adapter.add(getString(R.string.delete_order_item_line, line.getQuantity(), line.getName(), TextUtils.join(", ", choices(line))));
            }
        }
        ListView list = findViewById(R.id.menu_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            OrderItem entry = entries.get(position);
            // A quantity of 3 becomes 2; an entry with quantity 1 is removed from the sub-order
            // itself.
            if(entry.getQuantity() > 1){
                entry.setQuantity(entry.getQuantity() - 1);
            }else{
                order.getNewSubOrder().remove(entry);
            }
            // Set on every tap, since every tap changes the order.
            setResult(RESULT_OK);
            finish();
        });
    }
    //endregion

    /** The names of the entry's chosen attribute values and of the items chosen in its relations. */
    private static List<String> choices(OrderItem line){
        List<String> names = new ArrayList<>();
        for(OrderItemAttribute attribute : line.getItemAttributeList()){
            for(OrderItemAttributeValue value : attribute.attrValueList){
                names.add(value.getName());
            }
        }
        // Two levels: each direct child is a relation, and its own children are the chosen items.
        for(OrderItem relation : line.getChildItemList()){
            for(OrderItem child : relation.getChildItemList()){
                names.add(child.getName());
            }
        }
        return names;
    }
}
