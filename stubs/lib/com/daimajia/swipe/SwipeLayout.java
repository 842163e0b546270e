/*
 * Replacement for the swipe library's SwipeLayout (not served): a FrameLayout whose top child, the
 * surface, is dragged sideways to the left to reveal the child under it, and snaps open or shut; a tap
 * on a closed row is an item click of the list that holds it.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Drags the last child left by up to the first child's width and opens it past half that width, so
 * a 200-pixel back view opens once the surface passes -100. A tap on a closed row clicks its
 * AdapterView item.
 */
public class SwipeLayout extends FrameLayout {

    public interface OnOpenListener {
        void onOpen(SwipeLayout layout);
    }

    private final int touchSlop;
    private float downX;
    private float startOffset;
    private boolean dragging;
    private OnOpenListener onOpenListener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public boolean isOpen() {
        return getSurfaceView().getTranslationX() != 0;
    }

    /**
     * Opening and closing jump straight to the end offset, unlike the library, which slides the
     * surface smoothly. Only a leftward drag is handled, unlike the library's several drag edges.
     */
    public void open() {
        getSurfaceView().setTranslationX(-getDragDistance());
        if (onOpenListener != null) {
            onOpenListener.onOpen(this);
        }
    }

    public void close() {
        getSurfaceView().setTranslationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startOffset = getSurfaceView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startOffset = getSurfaceView().getTranslationX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.abs(event.getX() - downX) > touchSlop;
                float offset = Math.max(-getDragDistance(), Math.min(0, startOffset + event.getX() - downX));
                getSurfaceView().setTranslationX(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean tapped = !dragging && startOffset == 0 && event.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                if (-getSurfaceView().getTranslationX() > getDragDistance() / 2f) {
                    open();
                } else {
                    close();
                }
                if (tapped && getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) getParent();
                    int position = list.getPositionForView(this);
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
