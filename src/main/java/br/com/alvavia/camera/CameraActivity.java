/*
 * Runs a full-screen camera screen that checks for camera hardware and mounted external storage on
 * each resume. It opens the chosen front or back camera, sizes the preview to the screen, and lets
 * the user toggle flash, switch cameras and take a picture. An accelerometer listener turns the
 * capture button to follow the device and records how far the saved photo must be rotated. The
 * picture callback writes the JPEG under the external storage root, rewrites it rotated when
 * needed, and hands its path to EditPhotoActivity. mCamera, mPictureCallback and the preview's
 * camera are replaced together whenever a camera is reopened.
 */
package br.com.alvavia.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.activities.girls.EditPhotoActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity implements SensorEventListener {

	/**
	 * Set to null by releaseCamera; the switch button and onResume release it before
	 * setFrontCamera or setBackCamera open another.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	private Camera.PictureCallback mPictureCallback;
	private File sdRoot;
	private SensorManager sensorManager = null;
	/**
	 * Last orientation code chosen in onSensorChanged; it starts at 0, which matches none of the
	 * codes, so the first clear reading always starts an animation.
	 */
	private int orientation;
	private ImageButton ibCapture;
	private ImageButton ibChangeCamera;
	private ImageButton ibFlash;
	/**
	 * Changed only by findFrontFacingCamera and findBackFacingCamera when they find a match;
	 * continueSelectedCamera reopens whichever camera it names after a resume.
	 */
	private boolean cameraFront = false;
	/**
	 * Kept across camera switches and resumes; setCameraParameters reapplies it only on the back
	 * camera.
	 */
	private boolean isFlashOn = false;
	private String dir;
	private String fileName;
	/**
	 * Current resting angle of the capture button, used as the start of the next rotation
	 * animation.
	 */
	private int degreesToAnimation = -1;
	/**
	 * Angle applied to the saved photo in onPictureTaken; onSensorChanged sets it, and
	 * changeCamera swaps it between 0 and 180.
	 */
	private int degreesToRotateImage = -1;
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_main);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getApplicationContext().getString(R.string.saving_image));
		progressDialog.setMessage(getApplicationContext().getString(R.string.wait));

		sdRoot = Environment.getExternalStorageDirectory();
		// dir starts and ends with a slash, so onPictureTaken can build the full path by plain
		// string concatenation.
		dir = "/alvavia_images/";

		ibCapture = (ImageButton) findViewById(R.id.ibCapture);
		ibChangeCamera = (ImageButton) findViewById(R.id.ibChangeCamera);
		ibFlash = (ImageButton) findViewById(R.id.ibFlash);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		PackageManager pm = getPackageManager();
		// Flash is disabled at once when the device has no flash; setBackCamera repeats this check
		// each time it opens the back camera.
		if (!isFlashSupported(pm)) {
			ibFlash.setBackgroundResource(R.drawable.flash_disabled);
			ibFlash.setEnabled(false);
		}

		// With a single camera, switching is never offered.
		if (Camera.getNumberOfCameras() == 1) {
			ibChangeCamera.setEnabled(false);
		}

		ibCapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog stays up until onPictureTaken dismisses it after saving, or until the
				// next onResume dismisses it.
				mCamera.takePicture(null, null, mPictureCallback);
				progressDialog.show();
			}
		});

		ibChangeCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current camera is released first because changeCamera opens the other one
				// straight into mCamera.
				releaseCamera();
				changeCamera();
			}
		});

		ibFlash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Turning on prefers FLASH_MODE_ON and falls back to torch mode; the preview is
				// restarted after each parameter change.
				if (!isFlashOn) {
					Camera.Parameters params = mCamera.getParameters();
					List<String> supportedFlashModes = params
							.getSupportedFlashModes();
					if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON))
						params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					else if (supportedFlashModes
							.contains(Camera.Parameters.FLASH_MODE_TORCH))
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(params);
					mCamera.startPreview();

					isFlashOn = true;
					ibFlash.setBackgroundResource(R.drawable.flash_on);
				} else {
					Camera.Parameters params = mCamera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(params);
					mCamera.startPreview();

					isFlashOn = false;
					ibFlash.setBackgroundResource(R.drawable.flash_off);
				}
			}
		});

	}

	/**
	 * Opens the default camera only to build mPreview; onResume then releases it and reopens the
	 * selected camera, which refreshes this preview. On failure the activity finishes and mCamera
	 * stays null, which onResume checks.
	 */
	private void createCamera() {
		mCamera = getCameraInstance();
		if (mCamera == null) {
			// The camera is busy or unavailable: the screen closes instead of showing no preview.
			Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setCameraParameters();

		mPreview = new CameraPreview(this, mCamera);
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		// Index 0 puts the preview beneath the frame's other children, and it is the index onPause
		// removes.
		preview.addView(mPreview, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// These checks start another screen and finish, so no camera is created below.
		if (!checkCameraHardware(this)) {
			Intent i = new Intent(this, NoCamera.class);
			startActivity(i);
			finish();
			return;
		} else if (!checkSDCard()) {
			Intent i = new Intent(this, NoSDCard.class);
			startActivity(i);
			finish();
			return;
		}

		// Clears a progress dialog still showing from a capture that moved on to the edit screen.
		progressDialog.dismiss();

		createCamera();
		if (mCamera == null) {
			return;
		}

		// Order matters: setFrontCamera and setBackCamera call mPreview.refreshCamera, so
		// createCamera must have built the preview first, and the default camera must be released
		// before the selected one opens.
		releaseCamera();
		continueSelectedCamera();

		mPictureCallback = getPictureCallback();

		// Registered on resume and unregistered in onPause, so orientation updates arrive only
		// while the screen is in front.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes onResume in reverse: sensor first, then camera, then preview.
		sensorManager.unregisterListener(this);
		releaseCamera();
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		// The preview is added at index 0 in createCamera, so removing index 0 undoes it before the
		// next resume adds a new one; a resume that left for a notice screen added none.
		if (preview.getChildCount() > 0) {
			preview.removeViewAt(0);
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Must run on a freshly opened mCamera. It picks the preview and picture sizes, reapplies
	 * flash, and fixes output to portrait JPEG.
	 */
	public void setCameraParameters() {
		Camera.Parameters params = mCamera.getParameters();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		List<Camera.Size> supportedPreviewSizes = params
				.getSupportedPreviewSizes();
		Camera.Size cameraSize = null;
		float screenRatio;
		float cameraSizeRatio = Float.MAX_VALUE;

		// Preview runs in portrait, so the screen ratio is compared height over width
		screenRatio = (float) height / width;

		// Pick the preview size whose aspect ratio is closest to the screen's
		for (Camera.Size size : supportedPreviewSizes) {
			// A size's ratio is width over height, compared with the screen's height over width.
			// For example, a 720x1280 screen gives 1.78, so 1280x720 (1.78) wins over 640x480
			// (1.33).
			float tempRatio = (float) size.width / size.height;

			// The first size is always taken, then replaced only by a strictly closer ratio, so on
			// a tie the earlier size in the list stays.
			if (cameraSize == null
					|| Math.abs(screenRatio - tempRatio) < Math.abs(screenRatio
							- cameraSizeRatio)) {
				cameraSizeRatio = tempRatio;
				cameraSize = size;
			}
		}

		params.setPreviewSize(cameraSize.width, cameraSize.height);

		List<Camera.Size> supportedPictureSizes = params
				.getSupportedPictureSizes();
		// Uses whichever picture size the camera lists first.
		Camera.Size pictureSize = supportedPictureSizes.get(0);

		params.setPictureSize(pictureSize.width, pictureSize.height);

		// The front camera never gets a flash mode; for the back camera the flash is restored only
		// if the user had switched it on.
		if (!cameraFront) {
			if (isFlashOn) {
				List<String> supportedFlashModes = params
						.getSupportedFlashModes();
				if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON))
					params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				else if (supportedFlashModes
						.contains(Camera.Parameters.FLASH_MODE_TORCH))
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
		}

		params.setPictureFormat(ImageFormat.JPEG);
		params.setJpegQuality(85);
		// Fixes capture and display at 90 degrees for portrait use; the device's actual
		// orientation is applied afterwards by rotating the saved file in onPictureTaken.
		params.set("rotation", 90);
		params.set("orientation", "portrait");
		mCamera.setParameters(params);
		mCamera.setDisplayOrientation(90);
	}

	/**
	 * Reopens the camera that cameraFront names; mCamera must already be released.
	 */
	public void continueSelectedCamera() {
		if (cameraFront)
			setFrontCamera();
		else
			setBackCamera();
	}

	/**
	 * Opens the opposite camera; if none is found, mCamera stays null and cameraFront keeps its
	 * value. Only the 0 and 180 image rotations are swapped, because onSensorChanged sets the same
	 * sideways values for both cameras.
	 */
	public void changeCamera() {
		if (cameraFront)
			setBackCamera();
		else
			setFrontCamera();

		// Front and back cameras are mirrored, so flip the upright/upside-down rotation
		if (degreesToRotateImage == 0)
			degreesToRotateImage = 180;
		else if (degreesToRotateImage == 180)
			degreesToRotateImage = 0;
	}

	/**
	 * Opening, configuring, rebuilding the picture callback and refreshing the preview happen only
	 * when a front camera is found, and the flash button is then disabled.
	 */
	private void setFrontCamera() {
		int cameraId = findFrontFacingCamera();
		if (cameraId >= 0) {
			mCamera = Camera.open(cameraId);
			setCameraParameters();
			mPictureCallback = getPictureCallback();
			mPreview.refreshCamera(mCamera);

			ibFlash.setBackgroundResource(R.drawable.flash_disabled);
			ibFlash.setEnabled(false);
		}
	}

	/**
	 * Same steps as setFrontCamera, then restores the flash button from isFlashOn when the device
	 * supports flash.
	 */
	private void setBackCamera() {
		int cameraId = findBackFacingCamera();
		if (cameraId >= 0) {
			mCamera = Camera.open(cameraId);
			setCameraParameters();
			mPictureCallback = getPictureCallback();
			mPreview.refreshCamera(mCamera);

			PackageManager pm = getPackageManager();
			if (!isFlashSupported(pm)) {
				ibFlash.setBackgroundResource(R.drawable.flash_disabled);
				ibFlash.setEnabled(false);
			} else {
				if (isFlashOn) {
					ibFlash.setBackgroundResource(R.drawable.flash_on);
				} else {
					ibFlash.setBackgroundResource(R.drawable.flash_off);
				}
				ibFlash.setEnabled(true);
			}
		}
	}

	/**
	 * Returns the first front-facing camera id or -1; a match also sets cameraFront to true, which
	 * continueSelectedCamera later relies on.
	 */
	private int findFrontFacingCamera() {
		int cameraId = -1;

		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				cameraFront = true;
				break;
			}
		}

		return cameraId;
	}

	private int findBackFacingCamera() {
		int cameraId = -1;

		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				cameraFront = false;
				break;
			}
		}

		return cameraId;
	}

	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the fully mounted state counts; a read-only or any other state sends the user to
	 * NoSDCard.
	 */
	private boolean checkSDCard() {
		String storageState = android.os.Environment.getExternalStorageState();

		if (android.os.Environment.MEDIA_MOUNTED.equals(storageState)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isFlashSupported(PackageManager packageManager) {
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Camera.open() with no id opens the first back-facing camera; any exception, such as the
	 * camera being in use, yields null.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {

		}
		return c;
	}

	/**
	 * Builds the callback and also stores it in mPictureCallback. sdRoot, dir and
	 * degreesToRotateImage are read when the picture arrives, not when the callback is built.
	 */
	private Camera.PictureCallback getPictureCallback() {

		mPictureCallback = new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {

				// Names have one-second resolution, so two captures within the same second write
				// to the same file.
				fileName = "IMG_"
						+ new SimpleDateFormat("yyyyMMdd_HHmmss")
								.format(new Date()) + ".jpg";
				File mkDir = new File(sdRoot, dir);
				// If the folder cannot be made, opening the stream below throws
				// FileNotFoundException, which is only logged.
				mkDir.mkdirs();
				File pictureFile = new File(sdRoot, dir + fileName);
				// Concatenation gives the storage root, then /alvavia_images/, then the file name,
				// the same file as pictureFile.
				String completePhotoPath = sdRoot + dir + fileName;
				Log.i("complete photo path", completePhotoPath);
				try {
					FileOutputStream fos = new FileOutputStream(pictureFile);
					try {
						fos.write(data);
					} finally {
						fos.close();
					}

					// Rewrite the saved file rotated to match the device orientation
					if (degreesToRotateImage != 0) {
						Bitmap bm = BitmapFactory.decodeFile(completePhotoPath);
						Matrix matrix = new Matrix();
						matrix.postRotate(degreesToRotateImage);
						Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0,
								bm.getWidth(), bm.getHeight(), matrix, true);
						FileOutputStream fosRotated = new FileOutputStream(
								pictureFile);
						rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
								fosRotated);
						fosRotated.close();
					}

				} catch (FileNotFoundException e) {
					Log.d("DG_DEBUG", "File not found: " + e.getMessage());
				} catch (IOException e) {
					Log.d("DG_DEBUG", "Error accessing file: " + e.getMessage());
				}

				// Runs even when saving failed, so EditPhotoActivity still receives the path.
				progressDialog.dismiss();
				Intent goToEditPhoto = new Intent(getApplicationContext(),
						EditPhotoActivity.class);
				goToEditPhoto.putExtra("completePhotoPath", completePhotoPath);
				startActivity(goToEditPhoto);
			}
		};
		return mPictureCallback;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

				// Rotate the capture button and remember how to rotate the photo for the current device orientation
				RotateAnimation animation = null;
				// values[0] and values[1] are the x and y acceleration. With x within plus or
				// minus 4, the device is upright or upside down by the sign of y; otherwise, with
				// y within 4, it lies on a side by the sign of x. E.g. x=1, y=9.8 puts the button
				// at 0 and the photo at 0 on the back camera or 180 on the front.
				if (event.values[0] < 4 && event.values[0] > -4) {
					// The orientation check makes each branch fire only on a change, so the
					// animation is not restarted on every sensor event.
					if (event.values[1] > 0 && orientation != 6) {
						orientation = 6;
						// getRotateAnimation reads degreesToAnimation as its start angle, so it
						// must run before degreesToAnimation is updated.
						animation = getRotateAnimation(0);
						degreesToAnimation = 0;
						if (cameraFront)
							degreesToRotateImage = 180;
						else
							degreesToRotateImage = 0;
					} else if (event.values[1] < 0 && orientation != 8) {
						orientation = 8;
						animation = getRotateAnimation(180);
						degreesToAnimation = 180;
						if (cameraFront)
							degreesToRotateImage = 0;
						else
							degreesToRotateImage = 180;
					}
				} else if (event.values[1] < 4 && event.values[1] > -4) {
					if (event.values[0] > 0 && orientation != 1) {
						orientation = 1;
						animation = getRotateAnimation(90);
						degreesToAnimation = 90;
						// Sideways rotations are the same for both cameras, unlike the upright and
						// upside-down cases.
						degreesToRotateImage = 270;
					} else if (event.values[0] < 0 && orientation != 3) {
						orientation = 3;
						animation = getRotateAnimation(270);
						degreesToAnimation = 270;
						degreesToRotateImage = 90;
					}
				}
				if (animation != null) {
					ibCapture.startAnimation(animation);
				}
			}

		}
	}

	/**
	 * Animates the button from degreesToAnimation toward toDegrees, shifted by a full turn when
	 * the direct gap exceeds 180. From 0 to 270 the end becomes 270 - 360 = -90. From 270 to 0 the
	 * compensation is negated to -360, so the end becomes 360. From 90 to 180 no shift is applied.
	 */
	private RotateAnimation getRotateAnimation(float toDegrees) {
		float compensation = 0;

		// Take the shorter way round when the turn would exceed half a circle
		if (Math.abs(degreesToAnimation - toDegrees) > 180) {
			compensation = 360;
		}

		if (toDegrees == 0) {
			compensation = -compensation;
		}

		RotateAnimation animation = new RotateAnimation(degreesToAnimation,
				toDegrees - compensation, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		// Without fill-after, the button would snap back to its layout angle when the animation
		// ends.
		animation.setFillAfter(true);

		return animation;

	}
}
