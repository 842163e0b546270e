/*
 * Builds the sign-up form and fills it from the launching intent. On a tap it checks the form,
 * posts it as a URL-encoded body and opens the home screen that matches the chosen account type.
 * The account type radio group decides whether the phone fields show, which fields the submit
 * sends and which home class it opens. The network reply arrives on an OkHttp worker thread, so
 * every dialog or screen change is posted back with runOnUiThread. The progress dialog field is
 * shared between the submit and those callbacks.
 */
package br.com.alvavia.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import br.com.alvavia.R;
import br.com.alvavia.adapters.PhoneSpinnerAdapter;
import br.com.alvavia.model.AccountType;
import br.com.alvavia.model.CountryData;
import br.com.alvavia.model.Gender;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a new user or girl account. After a Google or Microsoft sign-in that the server does not
 * know, the form comes filled from that profile and the social id is the password, as the sign-in
 * sends it. A girl also gives her phone: country, DDD and number.
 */
public class SignUpActivity extends BaseActivity {

    private RadioGroup mAccountTypeRadioGroup;
    private RadioGroup mGenderRadioGroup;
    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mBirthdayEditText;
    private View mGirlFieldsLayout;
    private Spinner mCountrySpinner;
    private EditText mDddEditText;
    private EditText mPhoneEditText;
    /**
     * Same list, in the same order, as the spinner's adapter, so the selected position indexes
     * straight into it to read the country tag.
     */
    private ArrayList<CountryData> mCountries;
    /**
     * Avatar URL from the social profile; null when the screen was opened without one, and then no
     * avatar is sent.
     */
    private String mPictureUrl;
    /**
     * Set by onFormSubmitted before the call is queued and dismissed by whichever callback runs,
     * success or error.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccountTypeRadioGroup = (RadioGroup) findViewById(R.id.signUpAccountTypeRadioGroup);
        mGenderRadioGroup = (RadioGroup) findViewById(R.id.signUpGenderRadioGroup);
        mNameEditText = (EditText) findViewById(R.id.signUpNameEditText);
        mEmailEditText = (EditText) findViewById(R.id.signUpEmailEditText);
        mPasswordEditText = (EditText) findViewById(R.id.signUpPasswordEditText);
        mBirthdayEditText = (EditText) findViewById(R.id.signUpBirthdayEditText);
        mGirlFieldsLayout = findViewById(R.id.signUpGirlFieldsLayout);
        mCountrySpinner = (Spinner) findViewById(R.id.phoneCountrySpinner);
        mDddEditText = (EditText) findViewById(R.id.phoneDddEditText);
        mPhoneEditText = (EditText) findViewById(R.id.phoneNumberEditText);

        mCountries = PhoneSpinnerAdapter.populateSpinner(this);
        mCountrySpinner.setAdapter(new PhoneSpinnerAdapter(this, R.layout.country_row, R.id.countryName, mCountries));
        // The spinner starts on the position that getCurrentCountry picks from the same list the
        // adapter shows.
        mCountrySpinner.setSelection(PhoneSpinnerAdapter.getCurrentCountry(mCountries));

        mAccountTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // GONE rather than INVISIBLE, so the hidden phone block takes no space in the
                // layout.
                mGirlFieldsLayout.setVisibility(getAccountType() == AccountType.GIRL ? View.VISIBLE : View.GONE);
            }
        });

        // Filled from a social profile, when there is one
        Intent intent = getIntent();
        // Missing extras give null, which setText shows as an empty field, so a plain sign-up
        // starts blank.
        mNameEditText.setText(intent.getStringExtra("name"));
        mEmailEditText.setText(intent.getStringExtra("email"));
        mBirthdayEditText.setText(intent.getStringExtra("birthday"));
        mPictureUrl = intent.getStringExtra("pictureUrl");
        // The social id becomes the password and its field is hidden, so the user never types it,
        // yet validateForm still finds the field filled.
        if (intent.getStringExtra("id") != null) {
            mPasswordEditText.setText(intent.getStringExtra("id"));
            mPasswordEditText.setVisibility(View.GONE);
        }
        // Only the exact string female checks the female button; any other value or none leaves
        // the group as the layout set it.
        if ("female".equals(intent.getStringExtra("gender"))) {
            mGenderRadioGroup.check(R.id.signUpFemaleRadioButton);
        }

        ((Button) findViewById(R.id.signUpButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every required field has text; validateForm marks the
                // empty ones itself.
                if (validateForm()) {
                    onFormSubmitted();
                }
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sign_up;
    }

    private AccountType getAccountType() {
        // Any checked id other than the girl button, including -1 for no choice, counts as a user
        // account.
        return mAccountTypeRadioGroup.getCheckedRadioButtonId() == R.id.signUpGirlRadioButton ? AccountType.GIRL : AccountType.USER;
    }

    private Gender getGender() {
        // Any id other than the female button, including no choice, is sent as male.
        return mGenderRadioGroup.getCheckedRadioButtonId() == R.id.signUpFemaleRadioButton ? Gender.FEMALE : Gender.MALE;
    }

    /**
     * Every empty field shows its error at once; a girl's phone fields count only for a girl.
     */
    private boolean validateForm() {
        // Using & rather than && keeps each later check running after one fails; with && only the
        // first empty field would get its error.
        boolean validForm = AlvaViaUtils.validateEmptiness(mNameEditText);
        validForm = validForm & AlvaViaUtils.validateEmptiness(mEmailEditText);
        validForm = validForm & AlvaViaUtils.validateEmptiness(mPasswordEditText);
        validForm = validForm & AlvaViaUtils.validateEmptiness(mBirthdayEditText);
        if (getAccountType() == AccountType.GIRL) {
            validForm = validForm & AlvaViaUtils.validateEmptiness(mDddEditText);
            validForm = validForm & AlvaViaUtils.validateEmptiness(mPhoneEditText);
        }
        return validForm;
    }

    private void onFormSubmitted() {
        final AccountType accountType = getAccountType();
        // The server gets single letters: G or U for the account type and F or M for the gender.
        // The password goes untrimmed, so leading or trailing spaces stay part of it, while the
        // other text fields are trimmed.
        FormEncodingBuilder form = new FormEncodingBuilder()
                .add("user[account_type]", accountType == AccountType.GIRL ? "G" : "U")
                .add("user[name]", mNameEditText.getText().toString().trim())
                .add("user[email]", mEmailEditText.getText().toString().trim())
                .add("user[password]", mPasswordEditText.getText().toString())
                .add("user[gender]", getGender() == Gender.FEMALE ? "F" : "M")
                .add("user[birthday]", mBirthdayEditText.getText().toString().trim());
        if (mPictureUrl != null) {
            form.add("user[avatar]", mPictureUrl);
        }
        // For a user account the phone fields are hidden and not sent, even if they still hold
        // text.
        if (accountType == AccountType.GIRL) {
            form.add("user[phone]", mPhoneEditText.getText().toString().trim())
                    .add("user[ddd]", mDddEditText.getText().toString().trim())
                    .add("user[country_code]", mCountries.get(mCountrySpinner.getSelectedItemPosition()).getCountryTag());
        }

        Request request = new Request.Builder().url(AlvaViaClient.getFullURL(AlvaViaClient.URI_SIGN_UP))
                .post(form.build()).build();

        // The dialog cannot be cancelled, so the form stays blocked until one of the callbacks
        // dismisses it.
        progressDialog = AlvaViaUtils.showProgressDialog(this, getString(R.string.sign_up), getString(R.string.wait) + "...");
        progressDialog.setCancelable(false);

        // enqueue returns at once; the callbacks run later on a background thread, which is why
        // each one reaches the UI through runOnUiThread.
        AlvaViaClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                showMessage(getString(R.string.connection_error), getString(R.string.connection_error_message));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read once, before the status check, because the error branch also
                // parses it.
                String responseJson = response.body().string();
                Log.i("AlvaVia.SignUp", String.valueOf(response.code()));
                if (response.isSuccessful()) {
                    // The session is set from the reply here on the background thread, before the
                    // home screen is started.
                    AlvaViaSession.get().init(responseJson);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlvaViaUtils.dismissProgressDialog(progressDialog);
                            Intent goToHome = new Intent(SignUpActivity.this, accountType == AccountType.GIRL
                                    ? br.com.alvavia.activities.girls.HomeActivity.class
                                    : br.com.alvavia.activities.users.HomeActivity.class);
                            // NEW_TASK with CLEAR_TASK drops every screen below, so back from home
                            // does not return to this form or the screens before it.
                            goToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(goToHome);
                            finish();
                        }
                    });
                } else {
                    String message = getString(R.string.error_sign_up);
                    try {
                        // The generic message stays unless the body is JSON with an errors array;
                        // then its first entry is shown, e.g. a body of {"errors":["Email taken"]}
                        // shows Email taken.
                        message = new JSONObject(responseJson).getJSONArray("errors").getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showMessage(getString(R.string.sign_up), message);
                }
            }
        });
    }

    private void showMessage(final String title, final String message) {
        // Moves the dialog work onto the UI thread, so both network callbacks can call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlvaViaUtils.dismissProgressDialog(progressDialog);
                AlvaViaUtils.showAlertDialog(SignUpActivity.this, title, message);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow shown by BaseActivity acts like the back button here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
