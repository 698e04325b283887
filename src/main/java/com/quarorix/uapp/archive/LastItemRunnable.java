/*
 * Runnable bound to a LastItemListener; it reaches the list through that listener's fragment.
 */
package com.quarorix.uapp.archive;

import android.view.View;

import com.quarorix.uapp902514.R;

/**
 * Shows the list's loading footer while the next page loads (a failed load had hidden it).
 */
class LastItemRunnable implements Runnable {
    final LastItemListener listener;

    LastItemRunnable(LastItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The footer is looked up by id inside the pull list on every run.
        listener.fragment.pullListView.findViewById(R.id.archive_footer).setVisibility(View.VISIBLE);
    }
}
