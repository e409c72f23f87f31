/*
 * Clips the layout's children to a rounded rectangle: init reads the radius once, onSizeChanged
 * rebuilds the path for the current size, and dispatchDraw clips the canvas to that path while the
 * children draw.
 */
package com.ixsanex.ixsanex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.ixsanex.ixsanex.R;

/**
 * A RelativeLayout whose content is clipped to rounded corners (app:roundedCornerRadius, 10dp by
 * default), for the result cards at the bottom of the measuring screens.
 */
public class RoundedCornerLayout extends RelativeLayout {

    private static final float DEFAULT_CORNER_RADIUS_DP = 10f;

    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 10dp in pixels for the screen's density, e.g. 30px at density 3; used when the attribute
        // is unset or there are no attributes.
        float defaultRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_CORNER_RADIUS_DP, context.getResources().getDisplayMetrics());
        cornerRadius = defaultRadius;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerLayout);
            cornerRadius = array.getDimension(R.styleable.RoundedCornerLayout_roundedCornerRadius, defaultRadius);
            // The TypedArray is recycled, as the framework requires, once the value is read.
            array.recycle();
        }
        // Clears the flag that lets a layout skip its own drawing.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path depends on the size, so it is built here, before the first draw after layout;
        // cornerRadius stays fixed after init.
        bounds.set(0, 0, w, h);
        path.reset();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only the children are clipped: View.draw paints the layout's background before
        // dispatchDraw, so the background keeps square corners. The saved state is restored so the
        // clip does not reach drawing after this layout.
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
