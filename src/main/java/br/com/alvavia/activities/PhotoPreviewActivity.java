/*
 * Opens a full-screen preview whose layout holds one image view, and passes the URL from the
 * launching intent to the shared image loader, which fetches the picture and puts it into that
 * view.
 */
package br.com.alvavia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import br.com.alvavia.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the whole image at the photoUrl extra.
 */
public class PhotoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        ImageView photoImageView = (ImageView) findViewById(R.id.photoPreviewImageView);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("photoUrl"), photoImageView);
    }
}
