package io.dalvimex.snappy.util;

import android.view.View;

/**
 * A copy of the item's view flies from the cart back to the item.
 */
public class FromShoppingCartAnimation extends ShoppingCartAnimation<FromShoppingCartAnimation> {
    private View originView;

    public FromShoppingCartAnimation setOriginView(View originView){
        this.originView = originView;
        return this;
    }

    public void startAnimation(){
        fly(originView, targetView);
    }
}
