package com.ds.luyoutools.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class ViewUtils {

    /**
     * Gives the view a background per state: pressed, then focused, then normal. A null drawable
     * leaves its state out.
     */
    public static void setPressedBg(View view, Drawable normal, Drawable focused, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        if (pressed != null) {
            states.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        if (focused != null) {
            states.addState(new int[] {android.R.attr.state_focused}, focused);
        }
        if (normal != null) {
            states.addState(new int[0], normal);
        }
        view.setBackground(states);
    }
}
