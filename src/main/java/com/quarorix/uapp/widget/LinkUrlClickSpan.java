/*
 * A variant of UrlClickSpan drawn in the paint's own link color and underlined; clicking still
 * opens the url.
 */
package com.quarorix.uapp.widget;

import android.text.TextPaint;

public class LinkUrlClickSpan extends UrlClickSpan {

    public LinkUrlClickSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(true);
    }
}
