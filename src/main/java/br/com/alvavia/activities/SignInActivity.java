/*
 * Sign-in screen that authenticates against the AlvaVia server with typed email and password, a
 * Google+ profile or a Microsoft Live profile, then opens the user or girl home screen depending
 * on the session's account type. All three paths end in doLogin, which posts a form to the sign-in
 * URL; social paths first fill the shared profile fields (id, name, email, gender, pictureUrl,
 * birthday), which onFailedSignIn later forwards to the sign-up screen. Private preferences hold
 * the keep-connection flag, saved credentials and search filters, and onStart uses them for
 * automatic sign-in. onCreate always starts a Google sign-out whose completion is handled in
 * onConnected through mSignOutPending.
 */
package br.com.alvavia.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.model.AccountType;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, LiveAuthListener {

	private Button mSignInButton;
	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
	private CheckBox mKeepConnectionCheckBox;
	private ImageView mAlvaViaLogoImageView;
	private SignInButton mSignInGoogleButton;
	private Resources res;
	private ProgressDialog progressDialog;
	/**
	 * Set once the email/password button is used; onSuccessfulSignIn saves credentials only when
	 * this and the keep-connection box are both set.
	 */
	private boolean blnStandardLogin = false;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * mIsResolving is true while a Google resolution screen is open, mShouldResolve only after a
	 * user click, and mSignOutPending makes the next onConnected sign out instead of signing in.
	 */
	private boolean mIsResolving = false;
	private boolean mShouldResolve = false;
	private boolean mSignOutPending = false;
	private SharedPreferences mSharedPreferences;
	/**
	 * Profile data from the last Google or Live callback, kept so a failed server login can
	 * prefill the sign-up screen.
	 */
	private String name;
	private String email;
	private String id;
	private String gender;
	private String pictureUrl;
	private String birthday;
	/**
	 * Request code for the Google resolution screen, matched again in onActivityResult.
	 */
	private static final int RC_SIGN_IN = 0;

	private LiveAuthClient auth;
	private LiveConnectClient client;

	private Button mSignUpButton;
	private Button mSignInMicrosoftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(new Scope("profile")).build();

		auth = new LiveAuthClient(this, "YOUR_LIVE_CLIENT_ID");

		setContentView(R.layout.activity_sign_in);

		res = getResources();

		mUsernameEditText = (EditText) findViewById(R.id.signInUsernameEditText);
		mPasswordEditText = (EditText) findViewById(R.id.signInPasswordEditText);
		mKeepConnectionCheckBox = (CheckBox) findViewById(R.id.keepConnectionCheckBox);
		mSignInButton = (Button) findViewById(R.id.signInButton);
		mSignUpButton = (Button) findViewById(R.id.signInSignUpButton);
		mAlvaViaLogoImageView = (ImageView) findViewById(R.id.signInAlvaViaLogoImageView);
		mSignInGoogleButton = (SignInButton) findViewById(R.id.signInGoogle);
		mSignInMicrosoftButton = (Button) findViewById(R.id.signInMicrosoft);
		setGooglePlusButtonText(mSignInGoogleButton,
				getString(R.string.login_google));

		mSharedPreferences = getSharedPreferences("br.com.alvavia",
				MODE_PRIVATE);

		mSignInGoogleButton.setOnClickListener(this);
		mSignInMicrosoftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				signInMicrosoft();
			}
		});
		
		mSignInButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Context context = v.getContext();
				if (AlvaViaUtils.isOnline(context)) {
					// Clearing the id field marks this as a password login, so onFailedSignIn
					// shows an error instead of opening sign-up.
					blnStandardLogin = true;
					id = null;
					doLogin(null, null);
				} else {
					AlvaViaUtils.showAlertDialog(context, context.getString(R.string.connection_error),
							context.getString(R.string.connection_error_message));
				}
			}
		});

		mSignUpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Context context = view.getContext();
				if (AlvaViaUtils.isOnline(context)) {
					Intent goToSignUpActivity = new Intent(view.getContext(),
							SignUpActivity.class);
					startActivity(goToSignUpActivity);
				} else {
					AlvaViaUtils.showAlertDialog(context, context.getString(R.string.connection_error),
							context.getString(R.string.connection_error_message));
				}
			}
		});

		Intent currentIntent = getIntent();
		boolean blnForgetSession = currentIntent.getBooleanExtra(
				"blnForgetSession", false);
		// With blnForgetSession set, automatic sign-in is turned off and saved filters and
		// credentials are removed before onStart reads them.
		if (blnForgetSession) {
			mSharedPreferences.edit().putBoolean("keepConnection", false)
					.commit();
			mSharedPreferences.edit().remove("minAge").commit();
			mSharedPreferences.edit().remove("maxAge").commit();
			mSharedPreferences.edit().remove("minDistance").commit();
			mSharedPreferences.edit().remove("maxDistance").commit();
			mSharedPreferences.edit().remove("email").commit();
			mSharedPreferences.edit().remove("password").commit();
		}

		// Drops any remembered Google account so the chooser appears again; while not connected
		// this only connects and onConnected finishes the sign-out.
		googleSignOut();
	}

	protected void doLogin(String email, String id) {
		OkHttpClient client = AlvaViaClient.getClient();

		RequestBody requestBody;
		// A non-null id means a Google or Live login, where the provider's account id is sent in
		// the password field.
		if (id != null) {
			requestBody = new FormEncodingBuilder()
					.add("credentials[email]", email)
					.add("credentials[password]", id).build();
		} else {
			// Username is trimmed but the password is sent exactly as typed.
			requestBody = new FormEncodingBuilder()
					.add("credentials[email]",
							mUsernameEditText.getText().toString().trim())
					.add("credentials[password]",
							mPasswordEditText.getText().toString()).build();
		}

		Request request = new Request.Builder().url(
				AlvaViaClient.getFullURL(AlvaViaClient.URI_SIGN_IN)).post(
				requestBody).build();

		Log.i("URL", request.urlString());
		progressDialog = AlvaViaUtils.showProgressDialog(
				mSignInButton.getContext(),
				res.getString(R.string.authentication),
				res.getString(R.string.wait) + "...");
		// The dialog cannot be dismissed by the user; every callback path below must dismiss it.
		progressDialog.setCancelable(false);

		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				// OkHttp calls back on a worker thread, so the alert is posted to the UI thread.
				AlvaViaUtils.dismissProgressDialog(progressDialog);
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						AlvaViaUtils.showAlertDialog(SignInActivity.this, res.getString(R.string.connection_error),
								res.getString(R.string.connection_error_message));
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read once and reused both for the log and for session setup.
				String responseJson = response.body().string();
				Log.i("AlvaVia.SignIn", responseJson);
				AlvaViaUtils.dismissProgressDialog(progressDialog);
				if (response.isSuccessful()) {
					// Session is built from the server JSON before the account type is read from
					// it.
					AlvaViaSession.get().init(responseJson);

					AccountType accountType = AlvaViaSession.get()
							.getAccountType();
					if (accountType.equals(AccountType.USER)) {
						onSuccessfulSignIn(SignInActivity.this,
								br.com.alvavia.activities.users.HomeActivity.class);
					} else if (accountType.equals(AccountType.GIRL)) {
						onSuccessfulSignIn(SignInActivity.this,
								br.com.alvavia.activities.girls.HomeActivity.class);
					} else {
						AlvaViaUtils
								.showAlertDialog(
										SignInActivity.this,
										res.getString(R.string.authentication),
										res.getString(R.string.error_unknown_auth));
					}
				} else {
					// Any non-2xx reply, such as wrong credentials, goes here.
					onFailedSignIn(SignInActivity.this);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result of the screen started in onConnectionFailed; on cancel, automatic resolving
		// stops, but the client reconnects either way so a successful choice reaches onConnected.
		if (requestCode == RC_SIGN_IN) {
			if (resultCode != RESULT_OK) {
				mShouldResolve = false;
			}

			mIsResolving = false;
			mGoogleApiClient.connect();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(
				this, R.animator.slide_down_fade_in);
		animatorSet.setTarget(mAlvaViaLogoImageView);
		animatorSet.start();

		boolean blnKeepConnected = mSharedPreferences.getBoolean(
				"keepConnection", false);
		if (blnKeepConnected) {
			restoreCredentials();
			// Restored credentials go through the same click handler, so the online check and
			// standard-login setup still apply.
			mSignInButton.callOnClick();
		} else {
			mSharedPreferences.edit().remove("minAge").commit();
			mSharedPreferences.edit().remove("maxAge").commit();
			mSharedPreferences.edit().remove("minDistance").commit();
			mSharedPreferences.edit().remove("maxDistance").commit();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	private void onSuccessfulSignIn(final Context context,
			final Class<?> activity) {
		if (blnStandardLogin && mKeepConnectionCheckBox.isChecked()) {
			saveCredentials();
		}

		// Flagged photos are fetched in the background; the home screen is started right away and
		// the session list is filled whenever the task finishes.
		final AsyncTask<Void, Void, JSONArray> asyncTask = new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... params) {
				JSONArray jsonArray = null;
				try {
					OkHttpClient client = AlvaViaClient.getClient();
					Long userId = Long.valueOf(AlvaViaSession.get().getUserId());
					String uriFlags = String.format(
							AlvaViaClient.URI_GET_USER_FLAGS,
							userId, AlvaViaSession.get().getToken());
					// The token is left out of the log
					Log.i("flags uri", String.format("/users/%d/flags.json", userId));
					Request request = AlvaViaClient.buildGetRequest(uriFlags);
					Response response = client.newCall(request).execute();

					String responseJson = response.body().string();
					Log.i("AlvaVia.Girl.Flags", responseJson);
					// On a non-2xx reply, a bad JSON body or an IOException, null is returned and
					// the session flags stay as they were.
					if (response != null && response.isSuccessful()) {
						try {
							jsonArray = new JSONObject(responseJson)
									.getJSONArray("flags");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return jsonArray;
			}

			@Override
			protected void onPostExecute(JSONArray jsonArray) {
				List<Long> flaggedPhotos = new ArrayList<Long>();
				if (jsonArray != null) {
					// Entries without a numeric id are skipped, so three entries with one bad id
					// store two ids.
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							Long photoId = jsonArray.getJSONObject(i).getLong(
									"id");
							flaggedPhotos.add(photoId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					AlvaViaSession.get().setUserFlags(flaggedPhotos);
				}
			}
		};
		asyncTask.execute();

		Intent goToUserActivity = new Intent(context, activity);
		goToUserActivity
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goToUserActivity);

		// Finishing removes the sign-in screen so Back does not return to it.
		finish();
	}

	private void onFailedSignIn(final Context context) {
		// Runs the UI work on the main thread because this is called from the OkHttp callback
		// thread.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				clearSavedCredentials();
				// Reads the id field, not a parameter; a failed social login is treated as an
				// unregistered account and sent to sign-up with the provider data.
				if (id == null) {
					AlvaViaUtils
							.showAlertDialog(context,
									res.getString(R.string.authentication),
									res.getString(R.string.invalid_user));
				}

				else {
					Intent goToSignUpActivity = new Intent(
							mSignUpButton.getContext(), SignUpActivity.class);
					goToSignUpActivity.putExtra("email", email);
					goToSignUpActivity.putExtra("name", name);
					goToSignUpActivity.putExtra("id", id);
					goToSignUpActivity.putExtra("gender", gender);
					goToSignUpActivity.putExtra("pictureUrl", pictureUrl);
					goToSignUpActivity.putExtra("birthday", birthday);
					startActivity(goToSignUpActivity);
				}

			}
		});
	}

	private void saveCredentials() {
		String username = mUsernameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		// Each value is committed separately; onStart later reads keepConnection to restore these
		// and sign in.
		mSharedPreferences.edit().putBoolean("keepConnection", true).commit();
		mSharedPreferences.edit().putString("email", username).commit();
		mSharedPreferences.edit().putString("password", password).commit();
	}

	private void restoreCredentials() {
		mUsernameEditText.setText(mSharedPreferences.getString("email", ""));
		mPasswordEditText
				.setText(mSharedPreferences.getString("password", ""));
	}

	private void clearSavedCredentials() {
		// A null value in putString removes the key, so restoreCredentials then fills empty
		// strings.
		mSharedPreferences.edit().putString("email", null).commit();
		mSharedPreferences.edit().putString("password", null).commit();
	}

	@Override
	public void onClick(View v) {

		// Local id shadows the profile id field.
		int id = v.getId();
		if (id == R.id.signInGoogle) {
			onGoogleSignInClicked();
		}
	}

	private void onGoogleSignInClicked() {
		// User clicked the sign-in button, so begin the sign-in process and
		// automatically
		// attempt to resolve any errors that occur.
		mShouldResolve = true;
		// Clears any pending sign-out so the next onConnected reads the profile instead of
		// disconnecting.
		mSignOutPending = false;
		mGoogleApiClient.connect();

	}

	/* Sign-out from Google+ */
	private void googleSignOut() {
		// clearDefaultAccount needs a connected client, hence the two branches.
		if (mGoogleApiClient.isConnected()) {

			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		} else {
			// Only a connected client can clear its account, so onConnected signs out
			mSignOutPending = true;
			mGoogleApiClient.connect();
		}
	}

	/* Customizes the g+ sign in button */
	protected void setGooglePlusButtonText(SignInButton signInButton,
			String buttonText) {
		// Find the TextView that is inside of the SignInButton and set its text
		for (int i = 0; i < signInButton.getChildCount(); i++) {
			// Only the first TextView child is changed; the loop returns right after it.
			View v = signInButton.getChildAt(i);

			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setTextSize(15);
				tv.setTypeface(null, Typeface.NORMAL);
				tv.setText(buttonText);
				return;
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("connected", "onConnected:" + connectionHint);
		// A connection started only for sign-out stops here; googleSignOut now sees a connected
		// client and disconnects.
		if (mSignOutPending) {
			mSignOutPending = false;
			googleSignOut();
			return;
		}
		// Once connected, later connection failures no longer open resolution screens until the
		// next click.
		mShouldResolve = false;

		if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

			Person currentPerson = Plus.PeopleApi
					.getCurrentPerson(mGoogleApiClient);

			// Get the user's gender: 0 == male, 1 == female
			int personGender = currentPerson.getGender();
			// Other gender values leave the field as it was from an earlier callback.
			if (personGender == 0)
				gender = "male";
			else if (personGender == 1)
				gender = "female";

			id = currentPerson.getId();
			name = currentPerson.getDisplayName();

			// Get user's e-mail address
			email = Plus.AccountApi.getAccountName(mGoogleApiClient);

			pictureUrl = currentPerson.getImage().getUrl();

			birthday = currentPerson.getBirthday();

			// Google account email and profile id become the login credentials.
			doLogin(email, id);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d("failed", "onConnectionFailed:" + connectionResult);

		// Resolution screens open only after a user click and never twice at once; the automatic
		// connect from googleSignOut just fails silently here.
		if (!mIsResolving && mShouldResolve) {
			if (connectionResult.hasResolution()) {
				try {
					connectionResult.startResolutionForResult(this, RC_SIGN_IN);
					mIsResolving = true;
				} catch (IntentSender.SendIntentException e) {
					Log.e("failed", "Could not resolve ConnectionResult.", e);
					mIsResolving = false;
					// If the resolution screen cannot start, a plain reconnect is tried instead.
					mGoogleApiClient.connect();
				}
			} else {
				Toast.makeText(this, "Erro ao logar com Google+",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void signInMicrosoft() {
		Iterable<String> scopes;
        // Scopes for sign-in, basic profile and email addresses, needed for the "me" call in
        // onAuthComplete.
        scopes = Arrays.asList("wl.signin", "wl.basic", "wl.emails");
        auth.login(SignInActivity.this, scopes, this);
	}
	
	@Override
	public void onAuthComplete(LiveStatus status, LiveConnectSession session,
			Object userState) {
		// Only CONNECTED proceeds; any other status drops the Live client.
		if (status == LiveStatus.CONNECTED) {
            client = new LiveConnectClient(session);
            progressDialog = AlvaViaUtils.showProgressDialog(
    				mSignInButton.getContext(),
    				res.getString(R.string.authentication),
    				res.getString(R.string.wait) + "...");
            progressDialog.setCancelable(false);
            client.getAsync("me", new LiveOperationListener() {
                @Override
                public void onComplete(LiveOperation operation) {
                    try {
                    	JSONObject result = operation.getResult();
                        Log.i("object", result.toString(2));
                        id = result.getString("id");
                        name = result.getString("name");
                        // A missing emails object or preferred address throws and ends in the
                        // catch below, with no login.
                        email = result.getJSONObject("emails").getString("preferred");
                        // optString gives an empty string when gender is absent, unlike the
                        // required fields above.
                        gender = result.optString("gender");
                        AlvaViaUtils.dismissProgressDialog(progressDialog);
                        doLogin(email, id);
                    } catch(JSONException e) {
                        // JSON errors only close the dialog; the user sees no message.
                        AlvaViaUtils.dismissProgressDialog(progressDialog);
                    }
                }
                
                @Override
                public void onError(LiveOperationException exception, LiveOperation operation) {
                    AlvaViaUtils.dismissProgressDialog(progressDialog);
                }
            });
        } else {
            // Non-connected results, such as the user cancelling, are only logged.
            Log.i("login error", "login error");
            client = null;
        }
	}
	
	@Override
	public void onAuthError(LiveAuthException exception, Object userState) {
		Log.i("login error", "login error");
        client = null;
	}
	
}
