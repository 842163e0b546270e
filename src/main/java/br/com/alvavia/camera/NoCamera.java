/*
 * Shows a fixed notice screen, which the camera screen opens when the device reports no camera.
 */
package br.com.alvavia.camera;

import android.app.Activity;
import android.os.Bundle;

import br.com.alvavia.R;

public class NoCamera extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_camera);
	}
}
