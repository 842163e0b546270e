/*
 * Tests the profile screen as another user sees it and as its owner sees it, plus the profile tab
 * of the girl's home. openProfile starts GirlProfileActivity with a girlId extra and waits for the
 * header name to fill, taking that as the sign the profile has loaded. The tests check the header,
 * like and unlike round trips to the server, which photos the gallery shows to each viewer, that
 * an unknown id still ends the loading dialog, and that tapping a photo starts the preview with
 * its full url.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import br.com.alvavia.activities.GirlProfileActivity;
import br.com.alvavia.activities.PhotoPreviewActivity;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GirlProfileTest extends AppTestCase {

    /**
     * Reads a TextView's text by id from any activity, so it serves both the profile screen and
     * the home screen.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private GirlProfileActivity openProfile(long girlId) throws Exception {
        final GirlProfileActivity profile = start(GirlProfileActivity.class,
                new Intent().putExtra("girlId", girlId));
        // The name stays empty until the profile arrives, so a non-empty name marks it loaded.
        waitUntil(() -> text(profile, R.id.girlProfileHeaderNameTextView).length() > 0);
        return profile;
    }

    @Test
    public void userSeesHerHeaderLikesAndUnlikesHerAndSeesHerGallery() throws Exception {
        signInAs("paulo@example.com", "secret123");
        final GirlProfileActivity profile = openProfile(10);
        // The age is worked out from a fixed birth date on each run, so the expected header holds
        // on any day; Period.getYears counts whole years only.
        int age = Period.between(LocalDate.of(1998, 3, 15), LocalDate.now()).getYears();
        assertEquals("Ana Clara", text(profile, R.id.girlProfileHeaderNameTextView));
        assertEquals("+55 (21) 99999-1234", text(profile, R.id.girlProfileHeaderHeadlineTextView));
        assertEquals("Woman, " + age + " years", text(profile, R.id.girlProfileHeaderInfoTextView));
        assertEquals("1", text(profile, R.id.postLikeCountTextView));
        // Only her approved photo shows to others
        assertEquals(1, ((GridView) profile.findViewById(R.id.galleryGridView)).getAdapter().getCount());

        // The same button both likes and unlikes; after each click the test waits until the count
        // moves, 1 to 2 then back to 1, before reading the server.
        click(profile.findViewById(R.id.girlProfileHeaderLikeButton));
        waitUntil(() -> text(profile, R.id.postLikeCountTextView).equals("2"));
        assertTrue(serverGet("/girls/10.json").getBoolean("user_liked"));

        click(profile.findViewById(R.id.girlProfileHeaderLikeButton));
        waitUntil(() -> text(profile, R.id.postLikeCountTextView).equals("1"));
        assertEquals(1, serverGet("/girls/10.json").getInt("likes"));
    }

    @Test
    public void profileOfAGirlWhoIsGoneEndsItsWait() throws Exception {
        signInAs("paulo@example.com", "secret123");
        // Id 99 has no profile on the server; the test passes only once the latest dialog stops
        // showing, so loading must end on failure too.
        start(GirlProfileActivity.class, new Intent().putExtra("girlId", 99L));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownProfileCannotBeLikedNorLocated() throws Exception {
        signInAs("ana@example.com", "ana12345");
        GirlProfileActivity profile = openProfile(10);
        // On her own profile the like button is disabled and locate is INVISIBLE, hidden but still
        // taking its space.
        assertFalse(profile.findViewById(R.id.girlProfileHeaderLikeButton).isEnabled());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.girlProfileHeaderLocateButton).getVisibility());
        // She sees all her photos, pending and rejected too
        assertEquals(3, ((GridView) profile.findViewById(R.id.galleryGridView)).getAdapter().getCount());
    }

    @Test
    public void profileTabShowsHerHeaderAndGalleryAndOpensAPhoto() throws Exception {
        signInAs("ana@example.com", "ana12345");
        final br.com.alvavia.activities.girls.HomeActivity home = start(br.com.alvavia.activities.girls.HomeActivity.class, null);
        click(home.findViewById(R.id.bottom_action_profile));
        waitUntil(() -> home.findViewById(R.id.galleryGridView) != null
                && ((GridView) home.findViewById(R.id.galleryGridView)).getAdapter() != null);
        assertEquals("Ana Clara", text(home, R.id.girlProfileHeaderNameTextView));
        GridView gallery = (GridView) home.findViewById(R.id.galleryGridView);
        assertEquals(3, gallery.getAdapter().getCount());

        // Clicking a fresh view from the adapter fires the grid's item listener for position 0
        // without laying out the grid.
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the backend's base url joined with the image path as its photoUrl
        // extra.
        assertEquals(backend.url() + "/images/photo_100.png", preview.getStringExtra("photoUrl"));
        // The preview screen is then started with that intent to check that it opens.
        start(PhotoPreviewActivity.class, preview);
    }
}
