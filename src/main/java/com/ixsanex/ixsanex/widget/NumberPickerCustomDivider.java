/*
 * Recolours NumberPicker's selection divider by reflection: every constructor, after
 * NumberPicker's own has set the theme's divider, calls the static setDividerColor, which the
 * profile picker also uses with its own colour.
 */
package com.ixsanex.ixsanex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.Logger;

import java.lang.reflect.Field;

/**
 * The number picker of the sign-up and dialog screens: its selection lines are drawn in the
 * app's divider colour instead of the theme's.
 */
public class NumberPickerCustomDivider extends NumberPicker {

    public NumberPickerCustomDivider(Context context) {
        super(context);
        setDividerColor(context, R.color.number_picker_divider);
    }

    public NumberPickerCustomDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDividerColor(context, R.color.number_picker_divider);
    }

    public NumberPickerCustomDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDividerColor(context, R.color.number_picker_divider);
    }

    /**
     * Replaces the picker's selection divider drawable (a private field of NumberPicker) with a
     * plain colour.
     */
    static void setDividerColor(NumberPicker picker, Context context, int colorRes) {
        // Reflection on a private framework field: if it is absent or cannot be set, the exception
        // is logged as a warning and the picker keeps its theme divider.
        try {
            Field dividerField = NumberPicker.class.getDeclaredField("mSelectionDivider");
            dividerField.setAccessible(true);
            dividerField.set(picker, new ColorDrawable(ContextCompat.getColor(context, colorRes)));
            // Redraws so the new drawable shows without waiting for another change.
            picker.invalidate();
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Logger.warn(NumberPickerCustomDivider.class, "setDividerColor: " + e.getMessage());
        }
    }

    /**
     * Instance shortcut used only by the constructors.
     */
    private void setDividerColor(Context context, int colorRes) {
        setDividerColor(this, context, colorRes);
    }
}
