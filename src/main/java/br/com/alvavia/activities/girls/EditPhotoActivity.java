/*
 * Lets the user crop a photo and upload it to the server. The path arrives in the
 * completePhotoPath extra, and onCreate at once opens CropActivity on it. onActivityResult then
 * points photoUri at the cropped file after rescaling and rewriting it. Cut restarts cropping from
 * the original path, Return deletes the original file and closes, and Publish sends whatever
 * photoUri points at as a multipart post. A successful upload opens HomeActivity.
 */
package br.com.alvavia.activities.girls;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.activities.BaseActivity;
import br.com.alvavia.activities.CropActivity;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditPhotoActivity extends BaseActivity {

	/**
	 * Used as the image part's content type whatever the file's actual format.
	 */
	public static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

	private Uri photoUri;
	private Resources res;
	private String completePhotoPath;
	/**
	 * From the showReturnButton extra, defaulting to true; false hides the Return button.
	 */
	private boolean blnShowReturnButton;

	private ImageView ivPhoto;
	private Button btnReturn;
	private Button btnCut;
	private Button btnPublish;

	/**
	 * Once a crop has produced a file, a later crop that returns nothing keeps the activity open
	 * with the earlier result instead of closing it.
	 */
	private boolean cropped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	
		this.res = this.getResources();
	
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		btnReturn = (Button) findViewById(R.id.btnReturn);
		btnCut = (Button) findViewById(R.id.btnCut);
		btnPublish = (Button) findViewById(R.id.btnPublish);
	
		Intent intent = getIntent();
		// The extra must be present; new File(null) below throws NullPointerException.
		this.completePhotoPath = intent.getStringExtra("completePhotoPath");
		this.blnShowReturnButton = intent.getBooleanExtra("showReturnButton", true);
		
		if(!blnShowReturnButton) {
			this.btnReturn.setVisibility(View.GONE);
		}
	
		Log.i("Complete photo path", this.completePhotoPath);
	
		File imgFile = new File(this.completePhotoPath);
		photoUri = Uri.fromFile(imgFile);
	
		this.btnReturn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				File discardedPhoto = new File(completePhotoPath);
				// Deletes the original capture, not any cropped copy, and ignores whether the
				// delete succeeded.
				discardedPhoto.delete();
				
				finish();
			}
		});
		this.btnCut.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				File imgFile = new File(completePhotoPath);
				// Resetting to the original path makes a new crop start from the uncropped photo
				// rather than from the last crop.
				photoUri = Uri.fromFile(imgFile);
				doCrop();
			}
		});
		this.btnPublish.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				uploadPhoto(photoUri);
			}
		});
	
		// Cropping starts right away, so this screen first appears behind CropActivity.
		doCrop();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_edit_photo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// requestCode and resultCode are not checked; only the croppedImagePath extra decides
		// between keeping a crop and closing.
		if (data != null) {
			Bundle params = data.getExtras();

			if (params != null) {
				String croppedImagePath = data.getStringExtra("croppedImagePath");

				if (croppedImagePath != null) {

					cropped = true;

					Log.i("CroppedImagePath", croppedImagePath);

					File imgFile = new File(croppedImagePath);
					Bitmap photo = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());

					photoUri = Uri.fromFile(imgFile);

					// The bitmap is always forced to 640x640 whatever its aspect ratio.
					photo = Bitmap.createScaledBitmap(photo, 640, 640, true);

					this.ivPhoto.setImageBitmap(photo);

					// Overwrites the cropped file with the scaled bitmap as lossless PNG, so
					// Publish uploads the 640x640 version.
					File photoFile = new File(photoUri.getPath());

					try {
						FileOutputStream fOut = new FileOutputStream(photoFile);
						photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush();
						fOut.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (!cropped) {
					this.finish();
				}
			}
		} else if (!cropped) {
			// A crop closed with no result at all is a cancel too.
			this.finish();
		}
	}

	private void doCrop() {
		Intent intent = new Intent(this, CropActivity.class);
		intent.setData(this.photoUri);
		// Request code 2 is sent, but onActivityResult does not read it.
		startActivityForResult(intent, 2);
	}

	private void uploadPhoto(Uri uriPhoto) {
		Log.d("AlvaVia.Photos.Chosen", uriPhoto.toString());
		if (uriPhoto != null) {

			final ProgressDialog progressDialog = AlvaViaUtils
					.showProgressDialog(this, this.res.getString(R.string.wait),
							this.res.getString(R.string.sending) + "...");

			// Not cancelable, so it stays until onPostExecute dismisses it.
			progressDialog.setCancelable(false);

			new AsyncTask<Void, Void, Response>() {

				@Override
				protected Response doInBackground(Void... params) {

					OkHttpClient client = AlvaViaClient.getClient();

					String url = AlvaViaClient.getFullURL(AlvaViaClient.URI_SEND_PHOTO).toString();
					String token = AlvaViaSession.get().getToken();

					// Three parts: the token, the user id, and the image file sent under the name
					// girlPhoto.jpg.
					MultipartBuilder form = new MultipartBuilder()
							.type(MultipartBuilder.FORM).addFormDataPart("token", token)
							.addFormDataPart("photo[girl_id]",
									AlvaViaSession.get().getUserId())
							.addFormDataPart(
									"photo[image]",
									"girlPhoto.jpg",
									RequestBody.create(MEDIA_TYPE_IMAGE, new File(photoUri
											.getPath())));

					Log.i("teste",
							RequestBody.create(MEDIA_TYPE_IMAGE, new File(photoUri.getPath())).toString());
					
					RequestBody body = form.build();

					Request request = new Request.Builder().url(url).post(body).build();

					Response response = null;

					try {
						response = client.newCall(request).execute();
						// Reading the body consumes it; the returned Response is then used only
						// for its status.
						Log.i("response", response.body().string());
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Null when the call threw, which onPostExecute treats as a failure.
					return response;
				}

				@Override
				protected void onPostExecute(Response response) {

					AlvaViaUtils.dismissProgressDialog(progressDialog);

					if (response != null && response.isSuccessful()) {
						Toast.makeText(getApplicationContext(),
								res.getString(R.string.success_send_photo), Toast.LENGTH_SHORT).show();
						
						//Go to home activity
						Intent goToHomeActivity = new Intent(getApplicationContext(), HomeActivity.class);
						// This activity is not finished here, so it stays on the back stack under
						// HomeActivity.
						goToHomeActivity.putExtra("goToPhotos", true);
						startActivity(goToHomeActivity);
					} else {
						Toast.makeText(getApplicationContext(),
								res.getString(R.string.error_send_photo), Toast.LENGTH_SHORT).show();
					}
				}

			}.execute();

		}
	}
}
