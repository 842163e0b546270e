/*
 * Stand-in for Google Play services' SignInButton: a frame holding one text label that the app
 * restyles and retitles.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setText("Google");
        label.setPadding(24, 24, 24, 24);
        addView(label);
        setClickable(true);
        setBackgroundColor(0xFFE0E0E0);
    }
}
