/*
 * Opens, through AppUtils.openUrl, an app download page whose redirect leads back to this blog.
 */
package com.quarorix.uapp.archive;

import android.view.View;

import com.quarorix.uapp.util.AppUtils;

class DownloadClickListener implements View.OnClickListener {
    final SettingsFragment host;

    DownloadClickListener(SettingsFragment fragment) {
        host = fragment;
    }

    @Override
    public void onClick(View v) {
        // The redirect target ends with the SettingsFragment's blogId.
        String downloadUrl = "http://www.blogsite.example/downloadapp?r=http://www.blogsite.example/blog/" + host.blogId;
        AppUtils.openUrl(host.getActivity(), downloadUrl);
    }
}
