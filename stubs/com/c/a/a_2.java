/*
 * Stand-in for an analytics SDK of unknown origin, under the name the app calls:
 * a_2.a(context, key, channel, name) starts it, a_2.a().b() marks a resume, a_2.a().c() a pause.
 * It records nothing and sends nothing: nothing leaves the machine.
 */
package com.c.a;

import android.content.Context;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static void a(Context context, String key, String channel, String name) {
    }

    public static a_2 a() {
        return instance;
    }

    public void b() {
    }

    public void c() {
    }
}
