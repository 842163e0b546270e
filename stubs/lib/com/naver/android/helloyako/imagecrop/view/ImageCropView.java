/*
 * Replacement for the image-crop library's ImageCropView (not served): an ImageView that shows an
 * image file and crops the centred largest area of the set aspect ratio from its real pixels.
 */
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Always crops the centred largest area of the aspect ratio from the whole image; pinches are
 * detected but never zoom, so, unlike the library, pan and zoom don't choose the crop.
 */
public class ImageCropView extends ImageView {

    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener());
    }

    public void setImageFilePath(String path) {
        bitmap = BitmapFactory.decodeFile(path);
        setImageBitmap(bitmap);
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public Bitmap getViewBitmap() {
        return bitmap;
    }

    public boolean isChangingScale() {
        return scaleDetector.isInProgress();
    }

    public Bitmap getCroppedImage() {
        int width = bitmap.getWidth();
        int height = Math.min(bitmap.getHeight(), width * aspectY / aspectX);
        width = height * aspectX / aspectY;
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
