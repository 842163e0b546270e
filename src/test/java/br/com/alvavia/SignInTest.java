/*
 * Checks the sign-in screen for e-mail and password, for a kept connection, and for the Google and
 * Microsoft account buttons. typeCredentials starts a fresh sign-in screen with both fields
 * filled, waitForStart waits until the screen queues its next activity, and each test then
 * inspects or opens that intent. The account cases set the static deviceAccount field of Plus or
 * LiveAuthClient before starting a new screen, and that one value decides between an error, a
 * sign-in and a sign-up.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.alvavia.activities.SignInActivity;
import br.com.alvavia.activities.SignUpActivity;
import br.com.alvavia.model.AccountType;
import br.com.alvavia.utils.AlvaViaSession;

import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.microsoft.live.LiveAuthClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

    private SignInActivity typeCredentials(String email, String password) {
        SignInActivity activity = start(SignInActivity.class, null);
        ((EditText) activity.findViewById(R.id.signInUsernameEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.signInPasswordEditText)).setText(password);
        return activity;
    }

    private static void waitForStart(final SignInActivity activity) throws Exception {
        // peek leaves the intent queued, so a later openNext or getNextStartedActivity still sees
        // it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void userAndGirlAccountsOpenTheirOwnHome() throws Exception {
        // The user account must reach the users' home and the girl account the girls' home, and
        // each sets the session's account type or id.
        SignInActivity activity = typeCredentials("paulo@example.com", "secret123");
        click(activity.findViewById(R.id.signInButton));
        waitForStart(activity);
        openNext(activity, br.com.alvavia.activities.users.HomeActivity.class);
        assertEquals(AccountType.USER, AlvaViaSession.get().getAccountType());
        // The photos he reported come along with the session
        waitUntil(() -> AlvaViaSession.get().getUserFlags().contains(104L));

        SignInActivity girlSignIn = typeCredentials("ana@example.com", "ana12345");
        click(girlSignIn.findViewById(R.id.signInButton));
        waitForStart(girlSignIn);
        openNext(girlSignIn, br.com.alvavia.activities.girls.HomeActivity.class);
        // The session keeps the user id as text, so girl 10 reads as "10".
        assertEquals("10", AlvaViaSession.get().getUserId());
    }

    @Test
    public void wrongPasswordAndOfflineShowTheirAlerts() throws Exception {
        SignInActivity activity = typeCredentials("paulo@example.com", "wrong");
        click(activity.findViewById(R.id.signInButton));
        // A rejected password shows the invalid_user alert and starts nothing.
        assertEquals(activity.getString(R.string.invalid_user), waitForAlert());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same screen must show the connection_error_message alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(activity.findViewById(R.id.signInButton));
        assertEquals(activity.getString(R.string.connection_error_message), waitForAlert());
    }

    @Test
    public void keptConnectionSignsInAtTheNextStartUntilLogout() throws Exception {
        SignInActivity activity = typeCredentials("paulo@example.com", "secret123");
        ((CheckBox) activity.findViewById(R.id.keepConnectionCheckBox)).setChecked(true);
        click(activity.findViewById(R.id.signInButton));
        waitForStart(activity);
        // Takes the first sign-in's intent off the queue so it is not mistaken for one started by
        // the later screens.
        shadowOf(activity).getNextStartedActivity();

        // A new screen with no extras signs in by itself from the kept credentials and opens the
        // users' home.
        SignInActivity nextStart = start(SignInActivity.class, null);
        waitForStart(nextStart);
        openNext(nextStart, br.com.alvavia.activities.users.HomeActivity.class);

        // The blnForgetSession extra, as sent by logout, must turn keepConnection off and remove
        // the stored password.
        Intent logout = new Intent(activity, SignInActivity.class).putExtra("blnForgetSession", true);
        SignInActivity afterLogout = start(SignInActivity.class, logout);
        SharedPreferences preferences = afterLogout.getSharedPreferences("br.com.alvavia", Context.MODE_PRIVATE);
        assertFalse(preferences.getBoolean("keepConnection", true));
        assertFalse(preferences.contains("password"));
        // The pause and idle give an automatic sign-in time to start; none may start, since the
        // connection is no longer kept.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(afterLogout).getNextStartedActivity());
    }

    @Test
    public void googleAccountSignsInOrOpensSignUp() throws Exception {
        SignInActivity activity = start(SignInActivity.class, null);
        click(activity.findViewById(R.id.signInGoogle));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no device account the Google button only shows its error toast.
        assertEquals("Erro ao logar com Google+", ShadowToast.getTextOfLatestToast());

        // A known account signs straight in to the users' home.
        Plus.deviceAccount = new Person("google-id-marcos", "Marcos Lima", "marcos@example.com", 0, null, null);
        activity = start(SignInActivity.class, null);
        click(activity.findViewById(R.id.signInGoogle));
        waitForStart(activity);
        openNext(activity, br.com.alvavia.activities.users.HomeActivity.class);

        // An unknown account opens sign-up carrying its e-mail, name, id, gender, picture and
        // birthday, with gender value 1 arriving as "female".
        Plus.deviceAccount = new Person("google-id-new", "Julia Alves", "julia@example.com", 1,
                "http://127.0.0.1/julia.png", "1995-04-04");
        activity = start(SignInActivity.class, null);
        click(activity.findViewById(R.id.signInGoogle));
        waitForStart(activity);
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("julia@example.com", signUp.getStringExtra("email"));
        assertEquals("Julia Alves", signUp.getStringExtra("name"));
        assertEquals("google-id-new", signUp.getStringExtra("id"));
        assertEquals("female", signUp.getStringExtra("gender"));
        assertEquals("http://127.0.0.1/julia.png", signUp.getStringExtra("pictureUrl"));
        assertEquals("1995-04-04", signUp.getStringExtra("birthday"));

        // Back from sign-up, a wrong password is still a wrong password
        ((EditText) activity.findViewById(R.id.signInUsernameEditText)).setText("paulo@example.com");
        ((EditText) activity.findViewById(R.id.signInPasswordEditText)).setText("wrong");
        // The same screen, back from the sign-up intent, still checks the typed password with the
        // server and rejects it.
        click(activity.findViewById(R.id.signInButton));
        assertEquals(activity.getString(R.string.invalid_user), waitForAlert());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void microsoftAccountSignsInOrOpensSignUp() throws Exception {
        SignInActivity activity = start(SignInActivity.class, null);
        click(activity.findViewById(R.id.signInMicrosoft));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no device account the Microsoft button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // His profile tells no gender, which signing in doesn't need
        LiveAuthClient.deviceAccount = new JSONObject("{\"id\":\"google-id-marcos\",\"name\":\"Marcos Lima\","
                + "\"emails\":{\"preferred\":\"marcos@example.com\"}}");
        activity = start(SignInActivity.class, null);
        click(activity.findViewById(R.id.signInMicrosoft));
        waitForStart(activity);
        openNext(activity, br.com.alvavia.activities.users.HomeActivity.class);

        // A profile without an e-mail can't sign in, and the wait ends
        LiveAuthClient.deviceAccount = new JSONObject("{\"id\":\"ms-id-none\",\"name\":\"Rafael Costa\",\"emails\":{}}");
        activity = start(SignInActivity.class, null);
        click(activity.findViewById(R.id.signInMicrosoft));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The latest dialog must no longer be showing, so the screen is not left waiting.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An unknown account with an e-mail opens sign-up; only the e-mail, the id and the
        // presence of a name are checked.
        LiveAuthClient.deviceAccount = new JSONObject("{\"id\":\"ms-id-new\",\"name\":\"Rafael Costa\","
                + "\"emails\":{\"preferred\":\"rafael@example.com\"},\"gender\":\"male\"}");
        activity = start(SignInActivity.class, null);
        click(activity.findViewById(R.id.signInMicrosoft));
        waitForStart(activity);
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("rafael@example.com", signUp.getStringExtra("email"));
        assertEquals("ms-id-new", signUp.getStringExtra("id"));
        assertTrue(signUp.hasExtra("name"));
    }
}
