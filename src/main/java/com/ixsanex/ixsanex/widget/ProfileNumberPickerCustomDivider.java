/*
 * Same as NumberPickerCustomDivider but with the profile colour: each constructor runs
 * NumberPicker's own and then swaps the selection divider through the shared static helper, so a
 * failure there is only logged and the picker keeps its theme divider.
 */
package com.ixsanex.ixsanex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.ixsanex.ixsanex.R;

/**
 * The number picker of the profile screens (birth date, weight date): its selection lines are
 * drawn in the profile divider colour.
 */
public class ProfileNumberPickerCustomDivider extends NumberPicker {

    public ProfileNumberPickerCustomDivider(Context context) {
        super(context);
        NumberPickerCustomDivider.setDividerColor(this, context, R.color.profile_number_picker_divider);
    }

    public ProfileNumberPickerCustomDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        NumberPickerCustomDivider.setDividerColor(this, context, R.color.profile_number_picker_divider);
    }

    public ProfileNumberPickerCustomDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NumberPickerCustomDivider.setDividerColor(this, context, R.color.profile_number_picker_divider);
    }
}
