/*
 * Subclass of ColorUrlSpan that passes the url, colour and bold flag straight to its constructor.
 */
package com.quarorix.uapp.archive;

import com.quarorix.uapp.widget.ColorUrlSpan;

/** A blog's nickname as a link to its blog, in the given colour, bold or not. */
class NicknameClickableSpan extends ColorUrlSpan {
    NicknameClickableSpan(PostFragment fragment, String url, int color, boolean bold) {
        super(url, color, bold);
    }
}
