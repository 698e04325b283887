/*
 * Builds the settings screen with a menu title bar and a download row, and hands this fragment to
 * the row's click listener.
 */
package com.quarorix.uapp.archive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.quarorix.uapp.listener.MenuToggleListener;
import com.quarorix.uapp.util.AppUtils;
import com.quarorix.uapp902514.R;

public class SettingsFragment extends Fragment {
    // Read by DownloadClickListener for the download address.
    String blogId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.settings, container, false);
        // This screen works only inside a SlidingFragmentActivity; any other host fails the cast.
        AppUtils.setupMenuTitleBar(fragmentView, getString(R.string.menu_settings), null, new MenuToggleListener((SlidingFragmentActivity) getActivity()), null);
        // Set before the listener is attached, so a tap always finds it filled.
        blogId = getResources().getString(R.string.blogId);
        fragmentView.findViewById(R.id.download_row).setOnClickListener(new DownloadClickListener(this));
        return fragmentView;
    }
}
