/*
 * Lets a signed-in user post their current position to the server for a chosen number of hours.
 * The Play Services location client connects in onStart and disconnects in onStop, so a fix can
 * only be read while the activity is started. A tap on send first requires GPS to be on and a last
 * known location to exist, and otherwise opens a dialog leading to the location settings. When
 * both hold, a background task builds a form post from the spinner choice, the location and the
 * session's user id and token. Success shows a toast and closes the screen; failure shows a toast
 * and leaves it open for another try.
 */
package br.com.alvavia.activities.girls;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.activities.BaseActivity;
import br.com.alvavia.activities.SignInActivity;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class CheckInActivity extends BaseActivity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private AlertDialog mDialog;
	private Spinner mDurationSpinner;
	private Button mSendButton;
	private LocationClient mLocationClient;
	/**
	 * Set on the UI thread by the click handler and possibly replaced on the worker thread by
	 * onSubmitCheckIn, which reads it for the post.
	 */
	private Location mCurrentLocation;
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The returned flag is ignored, so even after a redirect to sign-in the rest of onCreate
		// still sets up the views.
		this.checkSession();
		res = this.getResources();
		// The activity serves as context, connection callback and failure listener; the actual
		// connect waits for onStart.
		mLocationClient = new LocationClient(this, this, this);
		mDurationSpinner = (Spinner) findViewById(R.id.checkInDurationSpinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				mDurationSpinner.getContext(), R.array.check_in_duration_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDurationSpinner.setAdapter(adapter);

		mSendButton = (Button) findViewById(R.id.checkInSendButton);

		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the GPS provider is checked; with it off, no fix is attempted.
				LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
				boolean enabled = service
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (!enabled) {
					showDialog();
				} else {
					// A client that is not connected has no location to give, and getLastLocation
					// may return null when no fix exists; both fall through to the settings dialog.
					mCurrentLocation = mLocationClient.isConnected() ? mLocationClient.getLastLocation() : null;
					if (mCurrentLocation != null) {
						final ProgressDialog progressDialog = AlvaViaUtils
								.showProgressDialog(CheckInActivity.this,
										res.getString(R.string.wait),
										res.getString(R.string.sending) + "...");

						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								// Disabled while the post runs so a second tap cannot start a
								// parallel check-in; onPostExecute re-enables it whatever the
								// result.
								mSendButton.setEnabled(false);
							}

							@Override
							protected Boolean doInBackground(Void... params) {
								return onSubmitCheckIn();
							}

							@Override
							protected void onPostExecute(Boolean successful) {
								super.onPostExecute(successful);
								mSendButton.setEnabled(true);
								AlvaViaUtils
										.dismissProgressDialog(progressDialog);
								if (successful) {
									Toast.makeText(
											CheckInActivity.this,
											res.getString(R.string.success_send_location),
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(
											CheckInActivity.this,
											res.getString(R.string.error_send_location),
											Toast.LENGTH_SHORT).show();
								}

							}
						}.execute();
					} else {
						showDialog();
					}
				}
			}
		});
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_check_in;
	}

	/**
	 * Returns true when the session holds user data; otherwise it clears the session, starts
	 * sign-in and finishes this activity, returning false.
	 */
	public boolean checkSession() {
		boolean hasSession = false;
		if (AlvaViaSession.get().getUserDataJson() == null) {
			AlvaViaSession.get().destroy();
			// Go to sign in activity
			Intent goToSignInActivity = new Intent(this, SignInActivity.class);
			// NEW_TASK with CLEAR_TASK empties the current task, so Back from sign-in cannot
			// return here.
			goToSignInActivity
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(goToSignInActivity);
			this.finish();
		} else {
			hasSession = true;
		}
		return hasSession;
	}

	private void showDialog() {
		mDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.activate_location_service))
				.setMessage(
						getString(R.string.activate_location_service_message))
				.setPositiveButton(getString(R.string.go_to_configuration),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								CheckInActivity.this.startActivity(intent);
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.close),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		mDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = true;
		// The settings item is consumed with no action, and returning true keeps the superclass
		// from handling it.
		if (id == R.id.action_settings) {
		} else if (id == android.R.id.home) {
			onBackPressed();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Runs on the AsyncTask worker thread and blocks on the network call; returns true only for a
	 * 2xx response and false for an IOException or any other status.
	 */
	private boolean onSubmitCheckIn() {
		int durationPosition = mDurationSpinner.getSelectedItemPosition();
		int durationInHours = getCheckInDurationInHours(durationPosition);
		// Takes the newest fix the client has; if it is disconnected, the fix read in the click
		// handler is kept.
		if (mLocationClient.isConnected())
			mCurrentLocation = mLocationClient.getLastLocation();

		OkHttpClient client = AlvaViaClient.getClient();
		RequestBody body = new FormEncodingBuilder()
				.add("girl[id]", AlvaViaSession.get().getUserId())
				.add("geo[latitude]",
						String.valueOf(mCurrentLocation.getLatitude()))
				.add("geo[longitude]",
						String.valueOf(mCurrentLocation.getLongitude()))
				.add("geo[expires_in_hours]", String.valueOf(durationInHours))
				.add("token", AlvaViaSession.get().getToken()).build();

		Request request = new Request.Builder()
				.url(AlvaViaClient.getFullURL(AlvaViaClient.URI_CHECK_IN)).post(body).build();
		Response response;
		try {
			response = client.newCall(request).execute();
			// Closing the body releases the connection; only the status code then decides the
			// result.
			response.body().close();
			if (response != null && response.isSuccessful()) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private int getCheckInDurationInHours(int position) {
		int result;
		switch (position) {
		// default shares case 0, so an unexpected index such as -1 (no selection) posts 1 hour.
		default:
		case 0:
			result = 1;
			break;
		case 1:
			result = 2;
			break;
		case 2:
			result = 4;
			break;
		case 3:
			result = 8;
			break;
		case 4:
			result = 24;
			break;
		case 5:
			// 24 × 365 = 8760 hours, a non-leap year.
			result = 24 * 365;
			break;
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting is asynchronous; until onConnected fires, isConnected is false and a send tap
		// shows the settings dialog.
		mLocationClient.connect();
	}

	@Override
	protected void onStop() {
		mLocationClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d("AlvaVia.Geo", "onConnected");
	}

	@Override
	public void onDisconnected() {
		Log.d("AlvaVia.Geo", "onDisconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only informs the user; no reconnect is tried until the next onStart.
		Toast.makeText(this, res.getString(R.string.error_get_location),
				Toast.LENGTH_SHORT).show();
	}

}
