/*
 * Keeps both selections as doubles between two absolute bounds of type T. It maps them to and from
 * x positions inside the width, less one thumb radius at each side. A touch picks the nearer
 * thumb; each move turns x into a value, rounds it to T's type and clamps it against the other
 * thumb, and lifting the finger reports the final pair. setRangeValues must be called first: until
 * then onDraw and onTouchEvent do nothing.
 */
package br.com.alvavia.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import br.com.alvavia.R;

/**
 * A bar with two thumbs that select a range between two bounds. Dragging a thumb changes its value
 * (in whole steps of the bounds' type) and tells the listener, while dragging when asked to.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * One paint is shared by the track, thumbs and labels; onDraw sets its color and stroke before
     * each part.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels; it also sets the inset at each end of the track, so the thumbs are
     * not cut at the edges.
     */
    private final float mThumbRadius;
    private T mAbsoluteMinValue;
    private T mAbsoluteMaxValue;
    /**
     * Selections are stored as doubles; the getters round them to T only when they are read.
     */
    private double mSelectedMin;
    private double mSelectedMax;
    private String mMinLabel = "";
    private String mMaxLabel = "";
    private boolean mNotifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> mListener;
    /** The thumb being dragged: -1 none, 0 the minimum, 1 the maximum. */
    private int mPressedThumb = -1;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = 12 * getResources().getDisplayMetrics().density;
        // Text uses scaledDensity rather than density, so it follows the user's font size setting.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setRangeValues(T minValue, T maxValue) {
        // Resets both selections to the full range, so any earlier selection is lost; call the
        // setSelected methods after this.
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
        mSelectedMin = minValue.doubleValue();
        mSelectedMax = maxValue.doubleValue();
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(mSelectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(mSelectedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped between the lower bound and the current maximum, e.g. bounds 18..55 with a
        // maximum of 30: setting 40 gives 30, setting 10 gives 18.
        mSelectedMin = Math.max(mAbsoluteMinValue.doubleValue(), Math.min(mSelectedMax, value.doubleValue()));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped between the current minimum and the upper bound, so the thumbs never cross.
        mSelectedMax = Math.min(mAbsoluteMaxValue.doubleValue(), Math.max(mSelectedMin, value.doubleValue()));
        invalidate();
    }

    public void setMinLabel(String label) {
        mMinLabel = label;
    }

    public void setMaxLabel(String label) {
        mMaxLabel = label;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        mNotifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    /** Rounds a position on the bar to a value of the bounds' own type. */
    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        // Integer and Long bounds round to the nearest whole number, e.g. 17.6 gives 18; any other
        // type gets the double back as a Double.
        if (mAbsoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (mAbsoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private double valueToX(double value) {
        double min = mAbsoluteMinValue.doubleValue();
        double span = mAbsoluteMaxValue.doubleValue() - min;
        // Linear map onto the track between the two insets, e.g. bounds 0..100, width 224 px and
        // radius 12 put 50 at 12 + 0.5 × 200 = 112.
        return mThumbRadius + (value - min) / span * (getWidth() - 2 * mThumbRadius);
    }

    private double xToValue(float x) {
        double min = mAbsoluteMinValue.doubleValue();
        double span = mAbsoluteMaxValue.doubleValue() - min;
        double ratio = (x - mThumbRadius) / (getWidth() - 2 * mThumbRadius);
        // Inverse of valueToX, with the ratio clamped to 0..1, so touches past either end give
        // that bound.
        return min + Math.max(0, Math.min(1, ratio)) * span;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for a thumb plus two text heights; the labels sit on the bottom line.
        int height = (int) (mThumbRadius * 2 + mPaint.getTextSize() * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAbsoluteMinValue == null) {
            return;
        }
        float centerY = getHeight() / 2f;
        float minX = (float) valueToX(mSelectedMin);
        float maxX = (float) valueToX(mSelectedMax);

        mPaint.setStrokeWidth(mThumbRadius / 3);
        mPaint.setColor(0xFFBDBDBD);
        // The grey full track is drawn first, then the pink selected part and the thumbs over it.
        canvas.drawLine(mThumbRadius, centerY, getWidth() - mThumbRadius, centerY, mPaint);
        mPaint.setColor(getResources().getColor(R.color.alvavia_pink));
        canvas.drawLine(minX, centerY, maxX, centerY, mPaint);
        canvas.drawCircle(minX, centerY, mThumbRadius, mPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius, mPaint);

        mPaint.setColor(0xFF424242);
        // The min label sits at the left edge and the max label is right-aligned by its measured
        // width, both on the bottom line.
        canvas.drawText(mMinLabel, 0, getHeight() - mPaint.descent(), mPaint);
        canvas.drawText(mMaxLabel, getWidth() - mPaint.measureText(mMaxLabel), getHeight() - mPaint.descent(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAbsoluteMinValue == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The touch goes to the thumb whose centre is nearer along x.
                double distanceToMin = Math.abs(event.getX() - valueToX(mSelectedMin));
                double distanceToMax = Math.abs(event.getX() - valueToX(mSelectedMax));
                // On equal distances the side of the touch picks the thumb, so two thumbs that
                // meet can still be pulled apart.
                if (distanceToMin < distanceToMax || (distanceToMin == distanceToMax && event.getX() < valueToX(mSelectedMin))) {
                    mPressedThumb = 0;
                } else {
                    mPressedThumb = 1;
                }
                // Keeps a scrolling parent from taking the drag away once a thumb is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The thumb jumps to the touch point at once, not only on the first move.
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != -1) {
                    moveThumb(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied, the thumb released and the listener told once,
                // whether or not it was also told while dragging.
                if (mPressedThumb != -1) {
                    moveThumb(event.getX());
                    mPressedThumb = -1;
                    notifyListener();
                }
                return true;
        }
        return false;
    }

    private void moveThumb(float x) {
        // Rounding here, not only in the getters, makes the thumb snap to whole values while
        // dragging, e.g. 20.4 on Integer bounds stores 20.
        double value = toValue(xToValue(x)).doubleValue();
        if (mPressedThumb == 0) {
            // Each thumb is clamped at the other, so the minimum can meet the maximum but never
            // pass it.
            mSelectedMin = Math.min(value, mSelectedMax);
        } else {
            mSelectedMax = Math.max(value, mSelectedMin);
        }
        invalidate();
        if (mNotifyWhileDragging) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (mListener != null) {
            // Both values are passed rounded to T.
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
