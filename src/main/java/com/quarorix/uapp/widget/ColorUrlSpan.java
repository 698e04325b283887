/*
 * A clickable text span that opens its url through AppUtils.openUrl when tapped. It is drawn in
 * the color and boldness given to its constructor, never underlined.
 */
package com.quarorix.uapp.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quarorix.uapp.util.AppUtils;

public class ColorUrlSpan extends ClickableSpan {
  int color = Color.rgb(0x88, 0x88, 0x88);
  boolean bold = true;

  String url;

  public ColorUrlSpan(String url, int color, boolean bold) {
    this.url = url;
    this.color = color;
    this.bold = bold;
  }

  @Override
  public void onClick(View widget) {
    AppUtils.openUrl(widget.getContext(), url);
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    ds.setColor(color);
    ds.setFakeBoldText(bold);
    ds.setUnderlineText(false);
  }
}
