/*
 * Each frame, applyTransformation turns a Camera about the Y axis and writes the result into the
 * transformation matrix, centred with the size that initialize captured. The two face views change
 * visibility as a side effect of drawing frames past the half-way point, and nothing here restores
 * them. The shown face therefore stays as toView after a run, and reverse must be called before
 * the next start to flip back.
 */
package com.ixsanex.ixsanex.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card over around its vertical axis: the animation is started on the parent of the two
 * faces, and half-way through (when the card is edge-on) the front face is hidden and the back
 * face shown. reverse() swaps the faces to turn the card back.
 */
public class FlipAnimation extends Animation {

    private Camera camera;

    private View fromView;
    private View toView;

    private float centerX;
    private float centerY;

    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;

        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        forward = false;
        View switchView = toView;
        toView = fromView;
        fromView = switchView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle of the card: 0 to 180 degrees, negated when turning back.
        final double radians = Math.PI * interpolatedTime;
        // Converting the radians back to degrees gives 180 × interpolatedTime; for example, 0.25
        // gives 45 degrees.
        float degrees = (float) (180.0 * radians / Math.PI);

        // Past half-way the card shows its other face, drawn from the far side.
        if (interpolatedTime >= 0.5f) {
            // At 0.5 the angle is 90, edge-on, and subtracting 180 gives -90. The second half
            // therefore runs from -90 up to 0, so the new face ends facing the viewer instead of
            // mirrored.
            degrees -= 180.f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        if (forward) {
            // Forward flips use negative angles and reversed ones positive angles, so the card
            // turns back the way it came.
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();
        // save and restore leave the Camera's own state unchanged between frames, so the rotations
        // do not add up.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotates about the origin, so the matrix is shifted to put the view's centre at
        // the origin and then shifted back. Without both steps the card would swing about its
        // top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
