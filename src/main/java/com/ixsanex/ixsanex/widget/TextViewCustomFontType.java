/*
 * Sets the typeface once in each constructor: an explicit app:customFontType name is passed to
 * GeneralUtil.getFontTypeFace, and without one the style the TextView already resolved chooses the
 * fallback name.
 */
package com.ixsanex.ixsanex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

/**
 * A TextView in one of the app's fonts (assets/fonts): the font named by app:customFontType, or else
 * the bold or the light Helvetica according to android:textStyle.
 */
public class TextViewCustomFontType extends AppCompatTextView {

    public TextViewCustomFontType(Context context) {
        super(context);
        applyFont(context, null);
    }

    public TextViewCustomFontType(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public TextViewCustomFontType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        String fontType = null;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustomFontType);
            fontType = array.getString(R.styleable.TextViewCustomFontType_customFontType);
            array.recycle();
        }
        // getTypeface() already reflects android:textStyle because the super constructor applied
        // it; bold or bold-italic gives "helveticaBd", anything else, including plain italic or no
        // typeface, gives "helvetica_light".
        if (fontType == null) {
            Typeface current = getTypeface();
            boolean bold = current != null && current.isBold();
            fontType = bold ? "helveticaBd" : "helvetica_light";
        }
        setTypeface(GeneralUtil.getFontTypeFace(context, fontType));
    }
}
