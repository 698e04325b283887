/*
 * Side-menu fragment: each direct child of the menu layout is one row, and its index is the
 * section number passed to IndexActivity.switchTo.
 */
package com.quarorix.uapp.archive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorix.uapp.activity.IndexActivity;
import com.quarorix.uapp902514.R;

import java.util.Arrays;

/**
 * The side menu: one row per section, in IndexActivity's section order. A tap switches to the
 * row's section.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
    private View[] menuViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup menu = (ViewGroup) inflater.inflate(R.layout.menu, container, false);
        // Only direct children count, so a view nested inside a row is not a row of its own.
        menuViews = new View[menu.getChildCount()];
        for (int i = 0; i < menuViews.length; i++) {
            menuViews[i] = menu.getChildAt(i);
            menuViews[i].setOnClickListener(this);
        }
        return menu;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs again whenever the activity is recreated, so the menu returns to section 0
        // each time.
        super.onActivityCreated(savedInstanceState);
        IndexActivity activity = (IndexActivity) getActivity();
        activity.setMenuViews(menuViews);
        // The first section shows once the rows are handed over, so its row starts selected.
        activity.switchTo(0);
    }

    /**
     * indexOf compares with equals, which for views is identity, so the tapped row maps to its own
     * position.
     */
    @Override
    public void onClick(View v) {
        ((IndexActivity) getActivity()).switchTo(Arrays.asList(menuViews).indexOf(v));
    }
}
