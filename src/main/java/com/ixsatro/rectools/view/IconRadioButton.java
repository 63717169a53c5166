package com.ixsatro.rectools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button of ChoseVideoQualityView: its icon, the radio mark, beside its text. The view
 * unchecks the others itself, as the buttons share no RadioGroup.
 */
public class IconRadioButton extends RadioButton {

    public IconRadioButton(Context context) {
        super(context);
    }

    public IconRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
