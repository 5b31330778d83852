/*
 * Feeds a list of coupons into CardListView, labels each card with the coupon's name, and turns
 * card taps into onCouponSelected calls. setListener and setData only hand their arguments to the
 * base class.
 */
package io.dalvimex.snappy.client.main.activity.rewards;

import android.content.Context;
import android.util.AttributeSet;

import io.dalvimex.snappy.client.main.view.CardListView;
import io.dalvimex.snappy.client.model.coupon.StoreCouponREST;

import java.util.List;

/** The signed-in user's coupons, one card each; a tap selects the coupon. */
public class CouponListView extends CardListView<StoreCouponREST> {

    public CouponListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CouponListViewListener listener) {
        // The method reference adapts the base class's card-click callback to the coupon listener.
        setOnCardClickedListener(listener::onCouponSelected);
    }

    public void setData(List<StoreCouponREST> coupons) {
        setItems(coupons);
    }

    @Override
    protected CharSequence describe(StoreCouponREST item) {
        return item.name;
    }

    public interface CouponListViewListener {
        void onCouponSelected(StoreCouponREST coupon);
    }
}
