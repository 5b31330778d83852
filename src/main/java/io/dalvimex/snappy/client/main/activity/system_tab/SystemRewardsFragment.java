/*
 * Lists one line for each of the signed-in user's rewards profiles in the white-label group,
 * giving the store name, points and coupon count from the server. With no user signed in, the list
 * stays empty and the sign-in button starts SpeedLoginActivity; a RESULT_OK return loads again.
 * Loading also happens once the view is created and each time the tab is selected again. Both
 * server callbacks re-check isViewInitialized, since a reply can arrive after the view has been
 * destroyed.
 */
package io.dalvimex.snappy.client.main.activity.system_tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.login.SpeedLoginActivity;
import io.dalvimex.snappy.client.model.reward.CustomerStoreRewardsREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

/**
 * The Rewards tab: the signed-in user's rewards profiles in the white-label group (store, points,
 * coupons), or a sign-in button when no user is signed in.
 */
public class SystemRewardsFragment extends SystemBaseTabFragment {
    /**
     * onActivityResult matches this code to recognise the return from the login screen.
     */
    private static final int REQUEST_LOGIN = 2;

    private ArrayAdapter<String> adapter;
    private View signInButton;

    public SystemRewardsFragment() {
        super(false);
    }

    @Override
    protected View doViewCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_system_list, container, false);
        ((TextView) rootView.findViewById(R.id.system_list_title)).setText(R.string.rewards);

        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ((ListView) rootView.findViewById(R.id.system_list)).setAdapter(adapter);

        signInButton = rootView.findViewById(R.id.system_list_sign_in);
        // Uses the fragment's own startActivityForResult, so the result comes back to this
        // fragment's onActivityResult.
        signInButton.setOnClickListener(v -> startActivityForResult(new Intent(getContext(), SpeedLoginActivity.class), REQUEST_LOGIN));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load; by this point the base onCreateView has set isViewInitialized, so the
        // refresh is not skipped.
        onRefresh(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login reloads; a cancelled login or any other request code goes to the
        // base class.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            onRefresh(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSelected() {
        onRefresh(false);
    }

    @Override
    public void onRefresh(boolean clear) {
        // Before the view exists or after it is destroyed, adapter and signInButton cannot be
        // used, so the call does nothing.
        if (!isViewInitialized) {
            return;
        }

        // Cleared first so that a signed-out user sees no lines left over from an earlier load.
        adapter.clear();
        boolean signedIn = SnappySingleton.getUser() != null;
        // The button is visible exactly when there is no user, and hidden once one is signed in.
        signInButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        if (!signedIn) {
            return;
        }

        showLoading();
        SnappyRESTClient.getCustomerRewardsProfileForAllStores(requireContext(), Utils.getWhiteLabelGroupId(requireContext()), SnappyRESTClient.callback(response -> {
            if (!isViewInitialized) {
                return;
            }
            hideLoading();
            // Cleared again before filling: if two refreshes overlap, each reply replaces the list
            // instead of appending to it, so the rows are not doubled.
            adapter.clear();
            if (response != null) {
                for (CustomerStoreRewardsREST profile : response) {
                    // A null coupon list counts as 0; for example, a profile with 120 points and
                    // coupons null shows 120 and 0.
                    adapter.add(getString(R.string.rewards_profile_line, profile.storeName, profile.points,
                            profile.coupons == null ? 0 : profile.coupons.size()));
                }
            }
        }, error -> {
            if (!isViewInitialized) {
                return;
            }
            hideLoading();
            // The list stays empty after an error because it was cleared when the refresh started.
            UIUtils.showToastError(requireContext(), error, R.string.error_get_rewards);
        }));
    }
}
