package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.reward.CustomerStoreRewardsREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.Utils;

import java.util.List;
import java.util.function.Function;

/**
 * A titled card on the home tab showing the signed-in user's first item of one kind, with a
 * "view all" link. Both the link and the content go to the delegate. Hidden when there is no user
 * or no item.
 */
public abstract class TitledView<T> extends LinearLayout {
    private final TextView contentView;
    private TitledViewDelegate delegate;
    private T data;

    public TitledView(Context context, AttributeSet attrs, int titleResId) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);

        TextView titleView = new TextView(context);
        titleView.setText(titleResId);
        addView(titleView);

        contentView = new TextView(context);
        contentView.setOnClickListener(v -> delegate.onContent(this));
        addView(contentView);

        TextView viewAllView = new TextView(context);
        viewAllView.setText(R.string.view_all);
        viewAllView.setOnClickListener(v -> delegate.onViewAll(this));
        addView(viewAllView);
    }

    public void setDelegate(TitledViewDelegate delegate) {
        this.delegate = delegate;
    }

    public T getData() {
        return data;
    }

    /** Reloads the item from the server, or hides the view when no user is signed in. */
    public void refreshView() {
        if (SnappySingleton.getUser() == null) {
            setData(null);
        } else {
            load();
        }
    }

    /**
     * Asks the server for the user's items of this kind and shows the first with {@link #setData}.
     */
    protected abstract void load();

    protected abstract CharSequence describe(T item);

    /**
     * Loads the user's rewards profiles of the white-label group and shows the first item that
     * {@code pick} finds in the first profile.
     */
    protected void loadFromRewardsProfile(Function<CustomerStoreRewardsREST, List<T>> pick) {
        SnappyRESTClient.getCustomerRewardsProfileForAllStores(getContext(), Utils.getWhiteLabelGroupId(getContext()), SnappyRESTClient.callback(response -> {
            List<T> items = Utils.isEmpty(response) ? null : pick.apply(response[0]);
            setData(Utils.isEmpty(items) ? null : items.get(0));
        }, error -> setData(null)));
    }

    protected void setData(T item) {
        data = item;
        setVisibility(item == null ? GONE : VISIBLE);
        contentView.setText(item == null ? null : describe(item));
    }

    public interface TitledViewDelegate {
        void onViewAll(TitledView titledView);

        void onContent(TitledView titledView);
    }
}
