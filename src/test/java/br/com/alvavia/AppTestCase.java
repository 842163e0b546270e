/*
 * Base for Robolectric tests that drive the app against a backend server started for each test.
 * Before each test it points the REST client at that server and clears the session and the static
 * device accounts, and after each test it stops the server. Helpers sign in or expire a token by
 * feeding JSON to the session, query the server directly, and start activities. Background results
 * are delivered by running the main looper inside waitUntil, which the other wait helpers build
 * on.
 */
package br.com.alvavia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.model.AccountType;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.stub.BackendServer;
import br.com.alvavia.utils.AlvaViaSession;

import com.google.android.gms.plus.Plus;
import com.microsoft.live.LiveAuthClient;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each test gets a fresh backend replacement with its seed data, and no one signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        // BASE_URL is static, so it must point at this test's backend before any request is built.
        AlvaViaClient.BASE_URL = new URL(backend.url());
        AlvaViaSession.get().destroy();
        // These static device accounts outlive a test, so clearing them keeps one test's sign-in
        // out of the next.
        Plus.deviceAccount = null;
        LiveAuthClient.deviceAccount = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs queued main-thread work, such as AsyncTask results posted back, before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last round
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    protected static void waitForList(final ListView list, final int count) throws Exception {
        // A list with no adapter yet counts as not ready, since the fragments set the adapter only
        // once their request ends.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** Waits for an alert (not a progress dialog) and gives its message. */
    protected static String waitForAlert() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Starts the session the way SignInActivity does after the server accepts the credentials. */
    protected void signInAs(String email, String password) throws Exception {
        Response response = AlvaViaClient.getClient().newCall(new Request.Builder()
                .url(backend.url() + "/auth/sign_in.json")
                .post(new FormEncodingBuilder().add("credentials[email]", email).add("credentials[password]", password).build())
                .build()).execute();
        // The raw sign-in response body becomes the session data, as the credentials were posted
        // as form fields.
        AlvaViaSession.get().init(response.body().string());
    }

    /** The server no longer takes the session's token, as when it has expired. */
    protected static void expireToken() throws Exception {
        JSONObject user = AlvaViaSession.get().getUserDataJson().put("token", "expired");
        // The session is rebuilt with the same user fields and account type code, G for a girl and
        // U otherwise, so only the token differs.
        String type = AlvaViaSession.get().getAccountType() == AccountType.GIRL ? "G" : "U";
        AlvaViaSession.get().init(new JSONObject().put("account_type", type).put("user", user).toString());
    }

    /** What the server answers now, as the signed-in account. */
    protected JSONObject serverGet(String path) throws Exception {
        // The token joins any existing query: /photos gets ?token=... while /photos?page=2 gets
        // &token=....
        String separator = path.contains("?") ? "&" : "?";
        Response response = AlvaViaClient.getClient().newCall(new Request.Builder()
                .url(backend.url() + path + separator + "token=" + AlvaViaSession.get().getToken()).build()).execute();
        String body = response.body().string();
        // JSONObject cannot hold a top-level array, so an array body is wrapped as the value of
        // list.
        return new JSONObject(body.startsWith("[") ? "{\"list\":" + body + "}" : body);
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        // setup() takes the activity through creation to a resumed, visible state before it is
        // returned.
        return controller.setup().get();
    }

    /** Opens the screen that the activity started last, as the system would. */
    protected static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        // Takes the next intent the activity started, checks its target class, and starts that
        // class with it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    protected static void click(View view) {
        // Pending main-thread work runs first so the click lands on an up-to-date screen.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }
}
