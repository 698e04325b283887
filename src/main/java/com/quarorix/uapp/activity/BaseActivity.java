package com.quarorix.uapp.activity;

import android.support.v4.app.FragmentActivity;

/** The base of the app's fragment screens. */
public class BaseActivity extends FragmentActivity {
}
