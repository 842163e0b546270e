/*
 * Keeps the image transform in one Matrix. fitImage resets it to a centred fit whenever the
 * drawable or the view size changes. Pinch gestures scale it around the fingers and one-finger
 * drags translate it, and keepInside runs after each change to pull the image back into place.
 * mScale tracks the zoom relative to the fit and decides both whether dragging pans and whether
 * the parent may take over the touch.
 */
package br.com.alvavia.imageslider.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms in with a pinch (up to four times) and pans while zoomed.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Zoom relative to the fitted image, kept between 1 and MAX_SCALE by onScale.
     */
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the total stays in range: at mScale 3.5 a pinch factor of 1.5
                // is cut to 4/3.5, about 1.14, which lands exactly on 4.
                float factor = Math.max(1f / mScale, Math.min(MAX_SCALE / mScale, detector.getScaleFactor()));
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Shows the whole image centred, at zoom 1. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before the first layout the width is 0, so the fit waits for onSizeChanged; a drawable
        // without an intrinsic size has nothing to fit.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    /** Moves the image back so that no gap shows at an edge it covers. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(bounds);
        // An image narrower than the view is centred, and a wider one is moved only by the gap it
        // leaves: in a 1000px view, bounds from 50 to 2050 give dx -50, bringing the left edge to
        // 0.
        float dx = bounds.width() <= getWidth() ? getWidth() / 2f - bounds.centerX()
                : Math.min(0, -bounds.left) + Math.max(0, getWidth() - bounds.right);
        float dy = bounds.height() <= getHeight() ? getHeight() / 2f - bounds.centerY()
                : Math.min(0, -bounds.top) + Math.max(0, getHeight() - bounds.bottom);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // While zoomed, the parent may not intercept this gesture, so a drag pans the
                // image instead of being taken by the parent.
                getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScale > 1f && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInside();
                }
                // Updated on every move, also during a pinch, so panning after the pinch starts
                // from the current finger position without a jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        return true;
    }
}
