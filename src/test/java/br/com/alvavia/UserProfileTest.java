/*
 * Signs in as an existing user and opens his HomeActivity on the profile tab. From there each case
 * exercises one thing: his name and avatar, the likes list with tap and swipe-to-delete, the
 * WhatsApp recommendation, editing the account, or deleting it through the feedback form. The
 * @Before method leaves home showing the profile with the main looper idled, so each case starts
 * from filled views. Cases that change data check the server's copy as well as the screen, through
 * serverGet or a direct sign-in call. The user's id on the server is 1, which the likes and
 * feedback assertions rely on.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.activities.FeedbackActivity;
import br.com.alvavia.activities.GirlProfileActivity;
import br.com.alvavia.activities.SignInActivity;
import br.com.alvavia.activities.users.EditProfileActivity;
import br.com.alvavia.activities.users.HomeActivity;

import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;

import com.daimajia.swipe.SwipeLayout;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserProfileTest extends AppTestCase {

    /**
     * The profile tab's activity, which every case uses to find views and to read the intents it
     * starts.
     */
    private HomeActivity home;

    @Before
    public void openProfileTab() throws Exception {
        // Signing in first gives the app a session with a token, so HomeActivity can then be
        // started directly instead of through the sign-in screen.
        signInAs("paulo@example.com", "secret123");
        home = start(HomeActivity.class, null);
        click(home.findViewById(R.id.bottom_action_profile));
        // Runs work posted to the main looper so the profile views hold their data before a case
        // reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads the displayed name, used both before and after an edit.
     */
    private String name() {
        return ((TextView) home.findViewById(R.id.userProfileNameTextView)).getText().toString();
    }

    @Test
    public void profileShowsHisNameAndAvatar() throws Exception {
        assertEquals("Paulo Souza", name());
        final ImageView avatar = (ImageView) home.findViewById(R.id.userProfileAvatarImageView);
        // The wait passes only when a BitmapDrawable built from something other than
        // avatar_missing_logo is shown. That means the real avatar replaced the placeholder, and a
        // placeholder that stays in place fails the wait.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.avatar_missing_logo);
    }

    @Test
    public void likesListOpensHerAndASwipedLikeIsDeleted() throws Exception {
        click(home.findViewById(R.id.userProfileLikesButton));
        // Paulo starts with one liked girl, so the list is ready once its adapter holds one row.
        waitUntil(() -> home.findViewById(R.id.userLikesListView) != null
                && ((ListView) home.findViewById(R.id.userLikesListView)).getAdapter().getCount() == 1);
        ListView list = (ListView) home.findViewById(R.id.userLikesListView);
        // Idling lets the ListView lay out its rows as child views before getChildAt reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("Bianca Rocha", ((TextView) row.findViewById(R.id.userLikeNameTextView)).getText().toString());

        // A finger taps the row: down and up through the list
        long now = SystemClock.uptimeMillis();
        // Vertical middle of the first row in list coordinates: a row with top 0 and height 100
        // gives taps at y 50, with x 20 from the left edge.
        float middle = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, middle, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, middle, 0));
        // The tap reaches the list's item click handling, which opens the girl's profile with her
        // id, 11, as the girlId extra.
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(GirlProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(11L, profile.getLongExtra("girlId", 0));

        // A sideways drag reveals the delete icon under the row
        SwipeLayout swipe = (SwipeLayout) row.findViewById(R.id.swipe);
        float width = swipe.getWidth();
        // The drag runs right to left. It starts 10 px from the right edge, passes the middle and
        // ends 10 px from the left, so for a 400 px wide row x goes 390, 200, 10, 10.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width - 10, 20, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, width / 2, 20, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 20, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10, 20, 0));
        // isOpen confirms that the delete icon is uncovered before it is clicked.
        assertTrue(swipe.isOpen());

        click(row.findViewById(R.id.deleteLikeImageView));
        waitUntil(() -> list.getAdapter().getCount() == 0);
        // The server's list for user 1 is also empty, so the deletion reached the server and did
        // not stop at the adapter.
        assertEquals(0, serverGet("/users/1/likes.json").getJSONArray("girl_likes").length());
    }

    @Test
    public void twoLikesDeletedAtOnceAreBothGone() throws Exception {
        // Adds a second girl like straight through the app's HTTP client with the session token,
        // so the list below starts with two rows without going through the screens.
        AlvaViaClient.getClient().newCall(new Request.Builder().url(backend.url() + "/girls/10/like.json")
                .post(new FormEncodingBuilder().add("token", AlvaViaSession.get().getToken()).build()).build()).execute();
        click(home.findViewById(R.id.userProfileLikesButton));
        waitUntil(() -> home.findViewById(R.id.userLikesListView) != null
                && ((ListView) home.findViewById(R.id.userLikesListView)).getAdapter().getCount() == 2);
        ListView list = (ListView) home.findViewById(R.id.userLikesListView);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Nothing waits between the two clicks, so the second delete is pressed before the first
        // removal shows. The case passes only when both likes are gone, in the list and on the
        // server.
        list.getChildAt(0).findViewById(R.id.deleteLikeImageView).performClick();
        list.getChildAt(1).findViewById(R.id.deleteLikeImageView).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, serverGet("/users/1/likes.json").getJSONArray("girl_likes").length());
    }

    @Test
    public void whatsAppRecommendationNeedsWhatsApp() {
        // Without the WhatsApp package installed, the click starts nothing.
        click(home.findViewById(R.id.recommendViaWhatsapp));
        assertNull(shadowOf(home).getNextStartedActivity());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp with Robolectric's package manager makes the
        // app treat WhatsApp as present.
        shadowOf(home.getPackageManager()).installPackage(whatsApp);
        click(home.findViewById(R.id.recommendViaWhatsapp));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The share arrives wrapped in a chooser; the inner intent in EXTRA_INTENT targets the
        // WhatsApp package and carries the recommendation text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(home.getString(R.string.recommend_whatsapp_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editedAccountIsSavedAndShown() throws Exception {
        click(home.findViewById(R.id.userProfileMyAccountButton));
        // Keeps the request intent so the edit screen's result can be handed back to home below.
        Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
        final EditProfileActivity edit = openNext(home, EditProfileActivity.class);
        ((EditText) edit.findViewById(R.id.editProfileNameEditText)).setText("Paulo S. Souza");
        ((EditText) edit.findViewById(R.id.editProfilePasswordEditText)).setText("newsecret");
        click(edit.findViewById(R.id.editProfileSaveButton));
        // Saving finishes the edit activity once the change is done, so the wait covers the
        // server's reply.
        waitUntil(edit::isFinishing);
        // Hands the edit screen's result code and intent to home, which then shows the new name.
        shadowOf(home).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals("Paulo S. Souza", name());
        // Girl 11's likes list shows the new name too, so the change is stored on the server and
        // not only on screen.
        assertEquals("Paulo S. Souza", serverGet("/girls/11/likes.json").getJSONArray("girl_likes")
                .getJSONObject(0).getJSONObject("user").getString("name"));
        // Signing in with the new password returns 200, so the password changed as well.
        assertEquals(200, signInCode("paulo@example.com", "newsecret"));
    }

    /**
     * Posts the credentials straight to the server's sign-in URL with the app's HTTP client and
     * returns only the status code, bypassing the screens. The result is 200 for valid credentials
     * and 401 once they no longer match.
     */
    private int signInCode(String email, String password) throws Exception {
        return br.com.alvavia.rest.AlvaViaClient.getClient().newCall(new Request.Builder()
                .url(backend.url() + "/auth/sign_in.json")
                .post(new FormEncodingBuilder().add("credentials[email]", email).add("credentials[password]", password).build())
                .build()).execute().code();
    }

    @Test
    public void deletedAccountSendsFeedbackFirst() throws Exception {
        click(home.findViewById(R.id.userProfileMyAccountButton));
        EditProfileActivity edit = openNext(home, EditProfileActivity.class);
        click(edit.findViewById(R.id.editProfileDeleteAccountButton));
        final FeedbackActivity feedback = openNext(edit, FeedbackActivity.class);

        EditText why = (EditText) feedback.findViewById(R.id.whyLeavingEditText);
        EditText improve = (EditText) feedback.findViewById(R.id.canImproveEditText);
        click(feedback.findViewById(R.id.sendFeedbackSaveButton));
        // Both answers are required: pressing send with them empty marks each field, and the
        // server receives no feedback.
        assertEquals(feedback.getString(R.string.required), why.getError());
        assertEquals(feedback.getString(R.string.required), improve.getError());
        assertTrue(backend.getFeedback().isEmpty());

        why.setText("Moving away");
        improve.setText("More cities");
        // With the server out of reach nothing is sent, and the account stays
        URL server = AlvaViaClient.BASE_URL;
        // Nothing is expected to listen on local port 1, so the request fails and the app shows
        // error_del_account instead of leaving.
        AlvaViaClient.BASE_URL = new URL("http://127.0.0.1:1");
        click(feedback.findViewById(R.id.sendFeedbackSaveButton));
        waitUntil(() -> feedback.getString(R.string.error_del_account).equals(ShadowToast.getTextOfLatestToast()));
        // Restoring the URL before the next click lets the retry reach the server.
        AlvaViaClient.BASE_URL = server;
        click(feedback.findViewById(R.id.sendFeedbackSaveButton));
        waitUntil(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(feedback).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // The extra tells the sign-in screen to forget the stored session.
        assertTrue(signIn.getBooleanExtra("blnForgetSession", false));
        // The first answer is stored as question_1, and the user id is sent as 1.
        assertEquals("Moving away", backend.getFeedback().get(0).get("question_1"));
        assertEquals("1", backend.getFeedback().get(0).get("user_id"));
        // The old credentials now get 401, showing that the account is gone.
        assertEquals(401, signInCode("paulo@example.com", "secret123"));
    }
}
