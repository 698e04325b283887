/*
 * A clickable text span that opens its url through AppUtils.openUrl. It draws the text in the gray
 * held in linkColor, bold and without underline, and subclasses such as LinkUrlClickSpan may draw
 * it differently.
 */
package com.quarorix.uapp.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quarorix.uapp.util.AppUtils;

public class UrlClickSpan extends ClickableSpan {
    int linkColor = Color.rgb(0x88, 0x88, 0x88);
    boolean bold = true;

    String url;

    public UrlClickSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        AppUtils.openUrl(widget.getContext(), url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setFakeBoldText(bold);
        ds.setUnderlineText(false);
    }
}
