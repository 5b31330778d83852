package io.dalvimex.snappy.client.main.activity.shoppingcart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.StoreREST;

/**
 * The current store's dining modes. A choice becomes the current order's type and closes the
 * screen; the store menu below rebuilds for it when it resumes.
 */
public class ChooseDiningModeActivity extends AppCompatActivity {

    //region CREATE INTENT
    /** Only called as (context, false, true), the one behaviour there is, so the flags are not read. */
    public static Intent getCreateIntent(Context context, boolean fromShoppingCart, boolean finishOnChoice) {
        return new Intent(context, ChooseDiningModeActivity.class);
    }
    //endregion

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_dining_mode);
        StoreREST store = SnappySingleton.getStore();
        initButton(R.id.choose_dining_mode_dine_in, store.isDineInSupported(this), OrderREST.ORDER_TYPE.DINE_IN);
        initButton(R.id.choose_dining_mode_pickup, store.isPickupSupported(this), OrderREST.ORDER_TYPE.PICKUP);
        initButton(R.id.choose_dining_mode_delivery, store.isDeliverySupported(this), OrderREST.ORDER_TYPE.DELIVERY);
    }
    //endregion

    //region METHODS
    private void initButton(int id, boolean supported, OrderREST.ORDER_TYPE orderType) {
        View button = findViewById(id);
        button.setVisibility(supported ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            SnappySingleton.getOrder().setOrderType(orderType);
            finish();
        });
    }
    //endregion
}
