/*
 * Fills the form from the session's user data. On save it checks the form, posts the fields with
 * the session token to the account's edit path, and reports the outcome in a toast. Subclasses
 * join the save through two hooks, validateForm and addFormData, which the save path calls in that
 * order; the fields are protected, so subclasses can read them. The reply comes on an OkHttp
 * worker thread, so showResult moves the dialog and toast work to the UI thread.
 */
package br.com.alvavia.activities.users;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.activities.BaseActivity;
import br.com.alvavia.activities.FeedbackActivity;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Edits the signed-in account's name, e-mail and password. The server's reply renews the session,
 * so the profile shows the change. Deleting the account goes through the feedback form.
 */
public class EditProfileActivity extends BaseActivity {

    protected EditText mNameEditText;
    protected EditText mEmailEditText;
    protected EditText mPasswordEditText;
    /**
     * Set when a save starts and dismissed in showResult on either outcome.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNameEditText = (EditText) findViewById(R.id.editProfileNameEditText);
        mEmailEditText = (EditText) findViewById(R.id.editProfileEmailEditText);
        mPasswordEditText = (EditText) findViewById(R.id.editProfilePasswordEditText);

        JSONObject userData = AlvaViaSession.get().getUserDataJson();
        // Only name and e-mail are filled; the password field starts empty, and on save an empty
        // field means no password is sent.
        mNameEditText.setText(userData.optString("name"));
        mEmailEditText.setText(userData.optString("email"));

        findViewById(R.id.editProfileSaveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    onFormSubmitted();
                }
            }
        });

        findViewById(R.id.editProfileDeleteAccountButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting makes no server call here; it only opens the feedback screen.
                startActivity(new Intent(EditProfileActivity.this, FeedbackActivity.class));
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_edit_profile;
    }

    protected boolean validateForm() {
        // The password is not checked, since the form sends none when it is empty. & instead of &&
        // keeps both checks running, so each empty field shows its error.
        boolean validForm = AlvaViaUtils.validateEmptiness(mNameEditText);
        validForm = validForm & AlvaViaUtils.validateEmptiness(mEmailEditText);
        return validForm;
    }

    /**
     * Adds what only some accounts have to the form; a girl adds her phone.
     */
    protected void addFormData(FormEncodingBuilder form) {
    }

    /**
     * Order matters: the base fields go first, then addFormData lets a subclass append its own
     * before the body is built.
     */
    private void onFormSubmitted() {
        // Unlike sign-up, the session token goes in the body alongside the fields.
        FormEncodingBuilder form = new FormEncodingBuilder()
                .add("user[name]", mNameEditText.getText().toString().trim())
                .add("user[email]", mEmailEditText.getText().toString().trim())
                .add("token", AlvaViaSession.get().getToken());
        // An empty password keeps the current one
        if (mPasswordEditText.getText().length() > 0) {
            form.add("user[password]", mPasswordEditText.getText().toString());
        }
        addFormData(form);

        // The session's user id fills the placeholder in the edit path template.
        String uri = String.format(AlvaViaClient.URI_EDIT_ACCOUNT, Long.valueOf(AlvaViaSession.get().getUserId()));
        Request request = new Request.Builder().url(AlvaViaClient.getFullURL(uri)).post(form.build()).build();

        // Not cancellable, so the form stays blocked until showResult dismisses it.
        progressDialog = AlvaViaUtils.showProgressDialog(this, getString(R.string.wait), getString(R.string.sending) + "...");
        progressDialog.setCancelable(false);

        AlvaViaClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                showResult(false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseJson = response.body().string();
                Log.i("AlvaVia.EditAccount", String.valueOf(response.code()));
                // Only a successful reply replaces the session; on an error status the old session
                // data stays.
                if (response.isSuccessful()) {
                    AlvaViaSession.get().init(responseJson);
                }
                // A reply of either kind and a network failure all end in showResult, which
                // dismisses the dialog in every case.
                showResult(response.isSuccessful());
            }
        });
    }

    private void showResult(final boolean saved) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlvaViaUtils.dismissProgressDialog(progressDialog);
                Toast.makeText(EditProfileActivity.this, saved ? R.string.saved_account : R.string.error_save_account,
                        Toast.LENGTH_SHORT).show();
                // On success the screen closes with RESULT_OK for the screen that started it; on
                // error it stays open for another try.
                if (saved) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
