/*
 * Extends the user edit screen with a phone block. After the parent fills name and e-mail, it
 * shows the block, fills it from the session data and adds it to both the check and the form the
 * parent posts. The parent's save path calls validateForm and addFormData, so these overrides run
 * inside that flow.
 */
package br.com.alvavia.activities.girls;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.alvavia.R;
import br.com.alvavia.adapters.PhoneSpinnerAdapter;
import br.com.alvavia.model.CountryData;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The girl's account editing: the user's fields and her phone (country, DDD and number).
 */
public class EditProfileActivity extends br.com.alvavia.activities.users.EditProfileActivity {

    private Spinner mCountrySpinner;
    private EditText mDddEditText;
    private EditText mPhoneEditText;
    /**
     * Same order as the spinner adapter, so the selected position reads the country tag from here.
     */
    private ArrayList<CountryData> mCountries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent must run first: it sets the content view that the lookups below search.
        super.onCreate(savedInstanceState);

        findViewById(R.id.editProfilePhoneLayout).setVisibility(View.VISIBLE);
        mCountrySpinner = (Spinner) findViewById(R.id.phoneCountrySpinner);
        mDddEditText = (EditText) findViewById(R.id.phoneDddEditText);
        mPhoneEditText = (EditText) findViewById(R.id.phoneNumberEditText);

        JSONObject userData = AlvaViaSession.get().getUserDataJson();
        // optString gives an empty string for a missing key, so a value that was never saved
        // starts as an empty field.
        mDddEditText.setText(userData.optString("ddd"));
        mPhoneEditText.setText(userData.optString("phone"));

        mCountries = PhoneSpinnerAdapter.populateSpinner(this);
        mCountrySpinner.setAdapter(new PhoneSpinnerAdapter(this, R.layout.country_row, R.id.countryName, mCountries));
        // The saved country code picks the starting position through getIndexByCountryCode.
        mCountrySpinner.setSelection(PhoneSpinnerAdapter.getIndexByCountryCode(mCountries, userData.optString("country_code")));
    }

    @Override
    protected boolean validateForm() {
        // The parent's checks run first, and & keeps the phone checks running even when name or
        // e-mail is empty, so every error shows together.
        boolean validForm = super.validateForm();
        validForm = validForm & AlvaViaUtils.validateEmptiness(mDddEditText);
        validForm = validForm & AlvaViaUtils.validateEmptiness(mPhoneEditText);
        return validForm;
    }

    @Override
    protected void addFormData(FormEncodingBuilder form) {
        // Called by the parent after its own fields are added; the phone is sent on every save,
        // changed or not.
        form.add("user[phone]", mPhoneEditText.getText().toString().trim())
                .add("user[ddd]", mDddEditText.getText().toString().trim())
                .add("user[country_code]", mCountries.get(mCountrySpinner.getSelectedItemPosition()).getCountryTag());
    }
}
