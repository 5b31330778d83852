package io.dalvimex.snappy.util;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.order.OrderREST;

/**
 * Base of the app's screens: a loading indicator and the current order.
 */
public class SnappyActivity extends AppCompatActivity {
    /**
     * Becomes true once the screen has been shown the first time, so later resumes refresh it.
     */
    protected boolean isInitialized = false;

    private ProgressBar loadingView;

    @Override
    protected void onPostResume(){
        super.onPostResume();
        isInitialized = true;
    }

    /**
     * Shows a spinner over the content until hideLoading.
     */
    public void showLoading(){
        if(loadingView != null) return;
        loadingView = new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView, params);
    }

    public void hideLoading(){
        if(loadingView == null) return;
        ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        loadingView = null;
    }

    public OrderREST getOrder(){
        return SnappySingleton.getOrder();
    }
}
