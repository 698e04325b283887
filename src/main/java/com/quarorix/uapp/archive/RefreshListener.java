/*
 * Pull-to-refresh on the archive list: switches the local cache off and reloads the first page
 * from the server, replacing the list.
 */
package com.quarorix.uapp.archive;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.OnRefreshListener {
    final ArchiveFragment fragment;

    RefreshListener(ArchiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        fragment.useLocalCache = false;
        fragment.loadPage();
    }
}
