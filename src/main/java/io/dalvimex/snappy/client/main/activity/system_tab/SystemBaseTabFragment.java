/*
 * Gives every tab fragment a shared frame: onCreateView wraps whatever the subclass's doViewCreate
 * returns in a FrameLayout, with a centred ProgressBar above it that starts hidden and that
 * showLoading and hideLoading toggle. isViewInitialized is true from the end of onCreateView until
 * onDestroyView, and subclasses check it before touching their views, including in late server
 * callbacks. If the host context implements OnFragmentInteractionListener, it is held from
 * onAttach to onDetach and told each time the fragment is un-hidden.
 */
package io.dalvimex.snappy.client.main.activity.system_tab;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments shown as tabs of {@link SystemTabActivity}. The subclass builds its view in
 * {@link #doViewCreate}; the base lays a progress indicator over it for {@link #showLoading()}.
 */
public class SystemBaseTabFragment extends Fragment {
    /**
     * Set only when the attached context implements the listener, so it stays null for any other
     * host, before onAttach and after onDetach.
     */
    protected OnFragmentInteractionListener mListener;
    protected boolean isViewInitialized = false;

    /**
     * Null until onCreateView runs, which is why showLoading and hideLoading check it first.
     */
    private ProgressBar loadingView;

    /** @param hasActionBar whether the tab brings its own toolbar */
    public SystemBaseTabFragment(boolean hasActionBar) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The content is added first so that the progress bar, added second, is drawn over it; the
        // returned view must not already have a parent.
        frame.addView(doViewCreate(inflater, frame, savedInstanceState));
        loadingView = new ProgressBar(inflater.getContext());
        loadingView.setVisibility(View.GONE);
        frame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Set only after loadingView exists, so a subclass refresh gated on this flag can call
        // showLoading and have it take effect.
        isViewInitialized = true;
        return frame;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that callbacks arriving after the view is gone see false and
        // return early.
        isViewInitialized = false;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible; for example, SystemTabActivity's showTab
        // calls transaction.show, this fires, and the activity then calls onSelected.
        if (!hidden && mListener != null) {
            mListener.onFragmentSelected(this);
        }
    }

    /**
     * The default content is an empty View; subclasses inflate with attachToRoot false because
     * onCreateView adds the result to the frame itself.
     */
    protected View doViewCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Reloads what the tab shows. */
    public void onRefresh(boolean clear) {
    }

    public boolean hasActionBar() {
        return false;
    }

    /** Called when the tab is shown again after another tab. */
    public void onSelected() {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentCreated(SystemBaseTabFragment fragment);

        void onFragmentSelected(SystemBaseTabFragment fragment);
    }
}
