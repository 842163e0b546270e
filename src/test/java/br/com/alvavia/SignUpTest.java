/*
 * Drives the sign-up screen against the server and checks both the screens it opens and what the
 * server then holds. Each case starts from fillUser, which opens a fresh SignUpActivity and fills
 * the four shared fields, then changes or adds fields before pressing sign-up. Results that depend
 * on the server appear later, so each step that needs them first waits with waitUntil.
 * peekNextStartedActivity is used in those waits because it leaves the queued intent in place for
 * openNext to take.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.alvavia.activities.SignInActivity;
import br.com.alvavia.activities.SignUpActivity;
import br.com.alvavia.model.CountryData;
import br.com.alvavia.utils.AlvaViaSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends AppTestCase {

    /**
     * Casts the found view to EditText, so an id that names another kind of view fails with a
     * ClassCastException.
     */
    private static void type(SignUpActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Starts the activity with no intent and fills name, e-mail, password and birthday, writing
     * the birthday year-month-day, as 1992-08-30. Callers overwrite single fields afterwards, as
     * the girl case and the empty-name case do with the name.
     */
    private static SignUpActivity fillUser(String email) {
        SignUpActivity activity = start(SignUpActivity.class, null);
        type(activity, R.id.signUpNameEditText, "Lucas Prado");
        type(activity, R.id.signUpEmailEditText, email);
        type(activity, R.id.signUpPasswordEditText, "lucas123");
        type(activity, R.id.signUpBirthdayEditText, "1992-08-30");
        return activity;
    }

    @Test
    public void newUserSignsUpAndCanSignInAgain() throws Exception {
        final SignUpActivity activity = fillUser("lucas@example.com");
        click(activity.findViewById(R.id.signUpButton));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        openNext(activity, br.com.alvavia.activities.users.HomeActivity.class);

        // Ending the session before signing in makes the second HomeActivity depend on the account
        // the server saved, not on the session that sign-up left behind.
        AlvaViaSession.get().destroy();
        final SignInActivity signIn = start(SignInActivity.class, null);
        ((EditText) signIn.findViewById(R.id.signInUsernameEditText)).setText("lucas@example.com");
        ((EditText) signIn.findViewById(R.id.signInPasswordEditText)).setText("lucas123");
        click(signIn.findViewById(R.id.signInButton));
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        openNext(signIn, br.com.alvavia.activities.users.HomeActivity.class);
    }

    @Test
    public void newGirlGivesHerPhoneCountry() throws Exception {
        final SignUpActivity activity = fillUser("lara@example.com");
        type(activity, R.id.signUpNameEditText, "Lara Nunes");
        ((RadioButton) activity.findViewById(R.id.signUpGirlRadioButton)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.signUpFemaleRadioButton)).setChecked(true);
        // Checking both radio buttons must reveal the girl-only fields, whose phone inputs are
        // filled below.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signUpGirlFieldsLayout).getVisibility());
        Spinner countries = (Spinner) activity.findViewById(R.id.phoneCountrySpinner);
        // Scans every entry and selects the one tagged PT; if no entry has that tag, the spinner
        // keeps its default selection.
        for (int i = 0; i < countries.getCount(); i++) {
            if (((CountryData) countries.getItemAtPosition(i)).getCountryTag().equals("PT")) {
                countries.setSelection(i);
            }
        }
        type(activity, R.id.phoneDddEditText, "21");
        type(activity, R.id.phoneNumberEditText, "912345678");
        click(activity.findViewById(R.id.signUpButton));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        final br.com.alvavia.activities.girls.HomeActivity home = openNext(activity, br.com.alvavia.activities.girls.HomeActivity.class);

        // The server record shows that the form sent the spinner's tag as country_code and the
        // female choice as F.
        JSONObject girl = serverGet("/girls/" + AlvaViaSession.get().getUserId() + ".json");
        assertEquals("PT", girl.getString("country_code"));
        assertEquals("F", girl.getString("gender"));

        // Her profile shows the country's dialling code before the number
        click(home.findViewById(R.id.bottom_action_profile));
        // The headline is filled only after the profile loads, so the wait needs both the view and
        // non-empty text.
        waitUntil(() -> home.findViewById(R.id.girlProfileHeaderHeadlineTextView) != null
                && ((TextView) home.findViewById(R.id.girlProfileHeaderHeadlineTextView)).getText().length() > 0);
        TextView phone = (TextView) home.findViewById(R.id.girlProfileHeaderHeadlineTextView);
        // Built from the country's code, the DDD in parentheses and the number: PT, 21 and
        // 912345678 give +351 (21) 912345678.
        assertEquals("+351 (21) 912345678", phone.getText().toString());
    }

    @Test
    public void usedEmailIsRefusedWithTheServersMessage() throws Exception {
        final SignUpActivity activity = fillUser("paulo@example.com");
        click(activity.findViewById(R.id.signUpButton));
        assertEquals("E-mail has already been taken", waitForAlert());
        // A null next activity shows that the refusal kept the user on the sign-up screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsMarkedAndNothingIsSent() throws Exception {
        SignUpActivity activity = fillUser("nina@example.com");
        // A single space counts as empty, so whitespace alone triggers the required-field error.
        type(activity, R.id.signUpNameEditText, " ");
        click(activity.findViewById(R.id.signUpButton));
        assertEquals(activity.getString(R.string.required), ((EditText) activity.findViewById(R.id.signUpNameEditText)).getError());
        // No dialog appeared, unlike the refused-email case, where the server's answer is shown in
        // one.
        assertNull(ShadowDialog.getLatestDialog());

        // Signing in with it shows that no account was made
        SignInActivity signIn = start(SignInActivity.class, null);
        ((EditText) signIn.findViewById(R.id.signInUsernameEditText)).setText("nina@example.com");
        ((EditText) signIn.findViewById(R.id.signInPasswordEditText)).setText("lucas123");
        click(signIn.findViewById(R.id.signInButton));
        assertEquals(signIn.getString(R.string.invalid_user), waitForAlert());
    }
}
