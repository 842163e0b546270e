/*
 * Checks the users' feed rows against the test server: how a girl's name, age, phone and like
 * count are shown, liking and unliking, reporting a photo, and calling. openFeed signs in as the
 * user account and waits for four posts before each test. row, text and resourceOf read a laid-out
 * row, its text and the resource id behind a drawable, while photoOnServer reads a photo's state
 * straight from the server to compare with the screen.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.activities.users.HomeActivity;
import br.com.alvavia.model.Post;
import br.com.alvavia.utils.AlvaViaSession;

import java.time.LocalDate;
import java.time.Period;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The feed as a user sees it; a tall screen shows every row. */
@Config(qualifiers = "h2000dp")
public class PostsFeedTest extends AppTestCase {

    /**
     * Set afresh by openFeed before each test.
     */
    private HomeActivity home;
    private ListView feed;

    @Before
    public void openFeed() throws Exception {
        signInAs("paulo@example.com", "secret123");
        home = start(HomeActivity.class, null);
        feed = (ListView) home.findViewById(R.id.postsListView);
        waitForList(feed, 4);
    }

    /** The row on screen for the photo with that id. */
    private View row(long photoId) {
        // Runs pending main-looper work first so the rows reflect any list update before they are
        // searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < feed.getChildCount(); i++) {
            // Child i sits at adapter position getFirstVisiblePosition() + i; the tall h2000dp
            // screen gives the rows tested here their own children.
            if (((Post) feed.getItemAtPosition(feed.getFirstVisiblePosition() + i)).getId() == photoId) {
                return feed.getChildAt(i);
            }
        }
        throw new AssertionError("no row for photo " + photoId);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resourceOf(android.graphics.drawable.Drawable drawable) {
        // Robolectric records which resource a drawable was created from, so icons are compared by
        // resource id instead of by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void rowsShowTheGirlHerPhoneAndLikes() {
        // The age is derived from the birth date at run time so the expected text stays right as
        // years pass; Period.between counts whole years, so a birthday not yet reached this year
        // gives one year less.
        int age = Period.between(LocalDate.of(1998, 3, 15), LocalDate.now()).getYears();
        View ana = row(100);
        assertEquals("Ana Clara, " + age + " years", text(ana, R.id.postGirlNameTextView));
        assertEquals("+55 (21) 99999-1234", text(ana, R.id.postGirlPhoneTextView));
        assertEquals("2", text(ana, R.id.postLikeCountTextView));
        // liked_icon here means the feed marks photo 100 as already liked by the signed-in user.
        assertEquals(R.drawable.liked_icon, resourceOf(ana.findViewById(R.id.postLikeButton).getBackground()));
        assertEquals("+1 (212) 555-0100", text(row(105), R.id.postGirlPhoneTextView));
        // An avatar waiting for approval is not shown
        ImageView carlaAvatar = (ImageView) row(105).findViewById(R.id.postGirlAvatarImageView);
        assertEquals(R.drawable.avatar_missing_logo, resourceOf(carlaAvatar.getDrawable()));
        // Newest first
        assertEquals(105L, (long) ((Post) feed.getItemAtPosition(0)).getId());
    }

    @Test
    public void likeAndUnlikeFollowTheServer() throws Exception {
        // Photo 103 starts with one like from someone else, so liking it gives 2 with liked_icon
        // and unliking returns it to 1 with like_icon; the server copy is checked each time as
        // well as the screen.
        click(row(103).findViewById(R.id.postLikeButton));
        waitUntil(() -> text(row(103), R.id.postLikeCountTextView).equals("2"));
        assertEquals(R.drawable.liked_icon, resourceOf(row(103).findViewById(R.id.postLikeButton).getBackground()));
        assertTrue(photoOnServer(11, 103).getBoolean("user_liked"));

        click(row(103).findViewById(R.id.postLikeButton));
        waitUntil(() -> text(row(103), R.id.postLikeCountTextView).equals("1"));
        assertEquals(R.drawable.like_icon, resourceOf(row(103).findViewById(R.id.postLikeButton).getBackground()));
        assertEquals(1, photoOnServer(11, 103).getInt("likes"));
    }

    @Test
    public void likeAnsweredAfterTheFeedReloadedCountsOnce() throws Exception {
        // performClick only taps; the loop then polls the server every 20 ms for up to 10 seconds
        // until the like is stored.
        row(103).findViewById(R.id.postLikeButton).performClick();
        for (long end = System.currentTimeMillis() + 10000; !photoOnServer(11, 103).getBoolean("user_liked"); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        // The feed reloads before the app hears the like's answer
        home.findViewById(R.id.filterSearchButton).performClick();
        waitForList(feed, 4);
        // The pause lets the like's late answer arrive after the reload; the count must stay at 2,
        // so the reloaded server value and the late answer are not both added.
        Thread.sleep(300);
        assertEquals("2", text(row(103), R.id.postLikeCountTextView));
    }

    @Test
    public void refusedLikeAndReportLeaveThePhotoAsItWas() throws Exception {
        // With the token expired, the server refuses both the like and the report below.
        expireToken();
        click(row(103).findViewById(R.id.postLikeButton));
        waitUntil(() -> home.getString(R.string.error_like).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(row(103), R.id.postLikeCountTextView));

        click(row(103).findViewById(R.id.postFlagPhotoButton));
        // The first dialog confirms the report, and the second, shown after idling the looper,
        // asks for its reason; both are accepted with the positive button.
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The report button comes back enabled once the refusal is handled, and the photo is not
        // added to the session's reported set.
        waitUntil(() -> row(103).findViewById(R.id.postFlagPhotoButton).isEnabled());
        assertFalse(AlvaViaSession.get().getUserFlags().contains(103L));
    }

    /**
     * Reads the girl's record from the server and returns the photo with that id, failing the test
     * if it is absent.
     */
    private JSONObject photoOnServer(long girlId, long photoId) throws Exception {
        JSONArray photos = serverGet("/girls/" + girlId + ".json").getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) {
            if (photos.getJSONObject(i).getLong("id") == photoId) {
                return photos.getJSONObject(i);
            }
        }
        throw new AssertionError("photo " + photoId + " is not on the server");
    }

    @Test
    public void reportedPhotoReachesTheServerAndItsButtonStaysOff() throws Exception {
        click(row(100).findViewById(R.id.postFlagPhotoButton));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog reasons = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks the reason at index 2 of the list before confirming.
        shadowOf(reasons).clickOnItem(2);
        click(reasons.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> home.getString(R.string.photo_flagged_text).equals(ShadowToast.getTextOfLatestToast()));

        // Still off when the rows are drawn again
        feed.invalidateViews();
        assertFalse(row(100).findViewById(R.id.postFlagPhotoButton).isEnabled());
        // The new flag is the entry at index 1 of user 1's flags, after the one already there.
        assertEquals(100, serverGet("/users/1/flags.json").getJSONArray("flags").getJSONObject(1).getInt("id"));
    }

    @Test
    public void callDialsHerNumber() {
        click(row(100).findViewById(R.id.postCallButton));
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed number is the digits-only form 021999991234, not the formatted text shown in
        // the row.
        assertEquals(Uri.parse("tel:021999991234"), call.getData());
    }
}
