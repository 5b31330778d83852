package io.dalvimex.snappy.util;

import android.view.View;

/**
 * A copy of the item's view flies from the item to the cart.
 */
public class ToShoppingCartAnimation extends ShoppingCartAnimation<ToShoppingCartAnimation> {
    private View destView;

    public ToShoppingCartAnimation setDestView(View destView){
        this.destView = destView;
        return this;
    }

    public void startAnimation(){
        fly(targetView, destView);
    }
}
