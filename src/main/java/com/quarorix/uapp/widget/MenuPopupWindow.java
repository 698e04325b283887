/*
 * A full-width popup menu shown at the bottom, built from entries added with addItem. show
 * rebuilds the action list on every call, adding a 45dp button for each entry, or the entry's own
 * view, with separators between rows. It then fades in the background and animates the menu in.
 * dismiss only starts the reverse fade and the hide animation. PopupHideAnimationListener and
 * PopupDismissTask later call superDismiss, which performs the real PopupWindow dismissal.
 */
package com.quarorix.uapp.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quarorix.uapp.util.DensityUtils;
import com.quarorix.uapp902514.R;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupWindow extends PopupWindow {
    Context context;
    private View contentView;
    /**
     * Holds MenuItem entries in the order added. show reads them afresh each time, so items added
     * later appear on the next show.
     */
    private List items = new ArrayList();
    private TransitionDrawable backgroundTransition;
    private Animation hideAnimation;

    private ViewGroup menuContainer;
    private ViewGroup actionList;

    public MenuPopupWindow(Context context) {
        super(context);
        this.context = context;
        contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.quarorix_popup_window, null);
        setContentView(contentView);
        // Full width, with height wrapping the menu.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Two color layers for a TransitionDrawable: show fades from the fully transparent first
        // layer to the second, and dismiss fades back.
        Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(0);
        layers[1] = new ColorDrawable(-1342177280);
        backgroundTransition = new TransitionDrawable(layers);
        setBackgroundDrawable(backgroundTransition);
        hideAnimation = AnimationUtils.loadAnimation(context,
                R.anim.popup_window_hide);
        hideAnimation
                .setAnimationListener(new PopupHideAnimationListener(this,
                        contentView));

        menuContainer = (ViewGroup) contentView.findViewById(R.id.popup_menu);
        actionList = (ViewGroup) contentView.findViewById(R.id.action_list);

        // A click on the content view itself, rather than on a button, runs the animated dismiss.
        contentView.setOnClickListener(new PopupOutsideClickListener(this));
    }

    public void show() {
        // Clearing first keeps repeated show calls from adding the same rows twice.
        actionList.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.get(i);

            if (item.contentView != null) {
                // Only i == 0 skips the separator, so n items get n - 1 separators, each placed
                // above its row.
                addSeparator(i == 0);
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                actionList.addView(item.contentView, layoutParams);
            } else {
                Button button = new Button(actionList.getContext());
                button.setBackgroundResource(R.color.white);
                button.setText(item.label);
                button.setTextColor(context.getResources().getColor(
                        R.color.black));
                button.setTextSize(18);

                // The touch listener supplies hover colors, while the click listener set after
                // adding runs the entry's action.
                setTouchFeedback(button);
                addSeparator(i == 0);
                ViewGroup.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context,
                                45.0f));

                actionList.addView(button, buttonParams);
                button.setOnClickListener(item.clickListener);
            }
        }
        backgroundTransition.startTransition(250);
        // setAnimation only attaches the animation, which then plays when the menu is first drawn
        // after showAtLocation.
        menuContainer.setAnimation(AnimationUtils.loadAnimation(context,
                R.anim.popup_window_show));
        showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        contentView.requestFocus();
    }

    private void setTouchFeedback(Button button) {
        button.setOnTouchListener(new MenuButtonTouchListener(this,
                button));
    }

    public void addItem(String label, View.OnClickListener listener) {
        items.add(new MenuItem(label, listener));
    }

    /**
     * Adds a 1dp full-width separator unless isFirst is true, which show passes only for the
     * first row.
     */
    private void addSeparator(boolean isFirst) {
        if (!isFirst) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View splitView = inflater.inflate(
                    R.layout.popup_window_split,
                    null);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1.0f));
            actionList.addView(splitView, layoutParams);
        }
    }

    @Override
    public void dismiss() {
        // The 200 ms reverse fade runs alongside the hide animation, and the popup stays open
        // until that animation ends.
        backgroundTransition.reverseTransition(200);
        menuContainer.startAnimation(hideAnimation);
    }

    /**
     * Bypasses the animated override to close the PopupWindow at once.
     */
    void superDismiss() {
        super.dismiss();
    }
}
