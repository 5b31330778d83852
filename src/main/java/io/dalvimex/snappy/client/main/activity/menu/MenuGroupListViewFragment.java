package io.dalvimex.snappy.client.main.activity.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.dalvimex.snappy.client.main.activity.system_tab.SystemBaseTabFragment;

/** One tab of a MenuView: a group of the menu's categories shown as a list. */
public class MenuGroupListViewFragment extends SystemBaseTabFragment {
    private static final String ARG_GROUP_INDEX = "groupIndex";

    /** The view whose tab this is; null when the fragment was restored without it. */
    private MenuView menuView;

    public MenuGroupListViewFragment(){
        super(false);
    }

    static MenuGroupListViewFragment newInstance(MenuView menuView, int groupIndex){
        MenuGroupListViewFragment fragment = new MenuGroupListViewFragment();
        fragment.menuView = menuView;
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP_INDEX, groupIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View doViewCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if(menuView == null){
            return new View(inflater.getContext());
        }
        return menuView.createGroupView(requireArguments().getInt(ARG_GROUP_INDEX));
    }

    public interface OnFragmentInteractionListener extends SystemBaseTabFragment.OnFragmentInteractionListener {
    }
}
