package br.com.alvavia.camera;

import android.app.Activity;
import android.os.Bundle;

import br.com.alvavia.R;

/**
 * Shown instead of the camera screen when no storage is mounted to keep the photo in.
 */
public class NoSDCard extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_sd_card);
	}
}
