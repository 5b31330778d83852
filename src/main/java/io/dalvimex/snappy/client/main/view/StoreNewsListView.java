package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.store.StoreNewsREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

import java.util.Arrays;

/**
 * The white-label group's news from the server, one card each; a tap hands the news item to the
 * click listener, which routes it.
 */
public class StoreNewsListView extends CardListView<StoreNewsREST> {
    private NestedScrollView nestedScrollView;
    private boolean loaded = false;

    public StoreNewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedScrollView(NestedScrollView nestedScrollView) {
        this.nestedScrollView = nestedScrollView;
    }

    /**
     * A reload is wanted only while the list is out of sight (the page is at its top, or the list
     * lies below the visible part), so cards do not change under a reader.
     */
    public boolean needsRefresh(int scrollY) {
        return scrollY == 0 || scrollY + nestedScrollView.getHeight() <= getTop();
    }

    /** @param reload whether to load again; the first call always loads */
    public void onRefresh(boolean reload) {
        if (loaded && !reload) {
            return;
        }

        SnappyRESTClient.getNews(getContext(), Utils.getWhiteLabelGroupId(getContext()), news -> {
            loaded = true;
            setItems(news == null ? null : Arrays.asList(news));
        }, error -> UIUtils.showToastError(getContext(), error, R.string.error_get_news));
    }

    @Override
    protected CharSequence describe(StoreNewsREST item) {
        return item.title;
    }
}
