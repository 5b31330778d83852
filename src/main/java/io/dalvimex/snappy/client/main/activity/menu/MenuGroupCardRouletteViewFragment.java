package io.dalvimex.snappy.client.main.activity.menu;

import androidx.fragment.app.Fragment;

import io.dalvimex.snappy.client.main.activity.system_tab.SystemBaseTabFragment;

/**
 * The card presentation of a menu group. MenuView shows every group as a list, so only the host
 * contract is defined here.
 */
public class MenuGroupCardRouletteViewFragment extends Fragment {

    public interface OnFragmentInteractionListener extends SystemBaseTabFragment.OnFragmentInteractionListener {
    }
}
