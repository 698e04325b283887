/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (no registry serves the library).
 * The activity's view is a SlidingMenu: setContentView puts the layout in its content slot,
 * setBehindContentView puts the menu layout behind it; toggle, showContent and showMenu show and
 * hide the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    /**
     * The library throws IllegalStateException after onCreate when this was not called; this stub
     * just leaves the menu empty.
     */
    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }

    public void showMenu() {
        getSlidingMenu().showMenu();
    }
}
