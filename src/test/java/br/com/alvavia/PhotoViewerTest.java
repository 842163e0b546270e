/*
 * Drives the full-screen photo viewer from the users' feed and from a girl's own gallery, against
 * the test server. openViewer starts the viewer from the intent the opener queued for a result.
 * close clicks the current page's close button and feeds the viewer's result back to the opener,
 * so the feed's posts can be checked for likes made inside the viewer. page finds a pager child by
 * its adapter position, because a child's index and its adapter position need not match.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.activities.GirlProfileActivity;
import br.com.alvavia.activities.users.HomeActivity;
import br.com.alvavia.imageslider.FullScreenViewActivity;
import br.com.alvavia.imageslider.verticalviewerpager.VerticalViewPager;
import br.com.alvavia.model.Post;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PhotoViewerTest extends AppTestCase {

    /** The newest page the pager holds for that position (pages it dropped go away later). */
    private static View page(VerticalViewPager pager, int position) throws Exception {
        // ViewPager keeps each child's adapter position in the non-public position field of its
        // LayoutParams, which is read here by reflection.
        Field positionField = ViewPager.LayoutParams.class.getDeclaredField("position");
        positionField.setAccessible(true);
        View page = null;
        // When no child has that position the method returns null, so a caller chaining
        // findViewById fails right there.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (positionField.getInt(pager.getChildAt(i).getLayoutParams()) == position) {
                page = pager.getChildAt(i);
            }
        }
        return page;
    }

    private static FullScreenViewActivity openViewer(Activity from) throws Exception {
        // peek leaves the queued intent in place and close later takes it with
        // getNextStartedActivityForResult, so for each viewer openViewer must come before close.
        final FullScreenViewActivity viewer = start(FullScreenViewActivity.class, shadowOf(from).peekNextStartedActivityForResult().intent);
        // Pages are read only after the pager has an adapter, since before that it has no pages to
        // find.
        waitUntil(() -> ((VerticalViewPager) viewer.findViewById(R.id.pager)).getAdapter() != null);
        return viewer;
    }

    /** Closes the viewer and hands its answer to the screen that opened it. */
    private static void close(FullScreenViewActivity viewer, Activity from) throws Exception {
        // The close button lives on each page, so the one on the page at the current item is the
        // one clicked.
        click(page((VerticalViewPager) viewer.findViewById(R.id.pager), ((VerticalViewPager) viewer.findViewById(R.id.pager)).getCurrentItem())
                .findViewById(R.id.btnClose));
        ShadowActivity shadow = shadowOf(viewer);
        assertTrue(viewer.isFinishing());
        // Robolectric does not pass results between activities by itself, so the viewer's result
        // code and intent are handed to the opener here.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Searches the feed adapter rather than the visible rows, so a post is found even when its row
     * is off screen; an unknown id fails the test.
     */
    private static Post post(ListView feed, long photoId) {
        for (int i = 0; i < feed.getCount(); i++) {
            if (((Post) feed.getItemAtPosition(i)).getId() == photoId) {
                return (Post) feed.getItemAtPosition(i);
            }
        }
        throw new AssertionError("no post " + photoId);
    }

    @Test
    public void feedPhotoOpensTheViewerWhoseLikesReachTheFeed() throws Exception {
        signInAs("paulo@example.com", "secret123");
        HomeActivity home = start(HomeActivity.class, null);
        ListView feed = (ListView) home.findViewById(R.id.postsListView);
        waitForList(feed, 4);

        // Bianca's newest photo: the viewer opens on it, the first of her two
        feed.getAdapter().getView(1, null, feed).findViewById(R.id.postPhotoImageView).performClick();
        final FullScreenViewActivity viewer = openViewer(home);
        final VerticalViewPager pager = (VerticalViewPager) viewer.findViewById(R.id.pager);
        assertEquals(104L, viewer.getIntent().getLongExtra("photoId", 0));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnUp).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.btnDown).getVisibility());
        // A like waits on its own page, not on the page the pager built last
        page(pager, 1).findViewById(R.id.btnFullImageLike).performClick();
        // Only the liked page's button is disabled while its request is pending; page 0, also
        // built by the pager, keeps its button enabled, which shows that the pending state is kept
        // per page.
        assertFalse(page(pager, 1).findViewById(R.id.btnFullImageLike).isEnabled());
        assertTrue(page(pager, 0).findViewById(R.id.btnFullImageLike).isEnabled());
        // The count reaching "1" means the server's answer was applied to page 1's own views.
        waitUntil(() -> ((TextView) page(pager, 1).findViewById(R.id.photoLikeCountTextView)).getText().toString().equals("1"));
        // Up moves from item 1 to item 0, and the two buttons swap visibility.
        click(viewer.findViewById(R.id.btnUp));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, viewer.findViewById(R.id.btnUp).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnDown).getVisibility());

        // Photo 103 has one like, not his
        click(page(pager, 0).findViewById(R.id.btnFullImageLike));
        waitUntil(() -> ((TextView) page(pager, 0).findViewById(R.id.photoLikeCountTextView)).getText().toString().equals("2"));
        // The feed is checked right after close without a reload, so the count of 2 and the liked
        // flag for 103 must arrive through the result handed over in close.
        close(viewer, home);
        assertEquals(2, (int) post(feed, 103).getLikes());
        assertTrue(post(feed, 103).getUserLiked());

        // Photo 100 is liked by him already
        feed.getAdapter().getView(3, null, feed).findViewById(R.id.postPhotoImageView).performClick();
        final FullScreenViewActivity second = openViewer(home);
        final VerticalViewPager secondPager = (VerticalViewPager) second.findViewById(R.id.pager);
        click(page(secondPager, 0).findViewById(R.id.btnFullImageLike));
        waitUntil(() -> ((TextView) page(secondPager, 0).findViewById(R.id.photoLikeCountTextView)).getText().toString().equals("1"));
        close(second, home);
        assertEquals(1, (int) post(feed, 100).getLikes());
        assertFalse(post(feed, 100).getUserLiked());

        // Photo 103, unliked and liked again in one visit, stays as it was
        feed.getAdapter().getView(2, null, feed).findViewById(R.id.postPhotoImageView).performClick();
        final FullScreenViewActivity third = openViewer(home);
        final VerticalViewPager thirdPager = (VerticalViewPager) third.findViewById(R.id.pager);
        click(page(thirdPager, 0).findViewById(R.id.btnFullImageLike));
        // Each toggle waits for its own answer before the next tap, so the two requests never
        // overlap.
        waitUntil(() -> ((TextView) page(thirdPager, 0).findViewById(R.id.photoLikeCountTextView)).getText().toString().equals("1"));
        click(page(thirdPager, 0).findViewById(R.id.btnFullImageLike));
        waitUntil(() -> ((TextView) page(thirdPager, 0).findViewById(R.id.photoLikeCountTextView)).getText().toString().equals("2"));
        close(third, home);
        assertEquals(2, (int) post(feed, 103).getLikes());
        assertTrue(post(feed, 103).getUserLiked());
    }

    @Test
    public void expiredSessionGetsANoticeInsteadOfPhotos() throws Exception {
        signInAs("paulo@example.com", "secret123");
        expireToken();
        // The viewer is started directly with girlId, photoId and viewType extras, without going
        // through the feed.
        final FullScreenViewActivity viewer = start(FullScreenViewActivity.class, new Intent()
                .putExtra("girlId", 11L).putExtra("photoId", 103L).putExtra("viewType", "fromPost"));
        waitUntil(() -> viewer.getString(R.string.error_load_photos).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownerDeletesAPhotoFromHerGalleryViewer() throws Exception {
        signInAs("ana@example.com", "ana12345");
        final GirlProfileActivity profile = start(GirlProfileActivity.class, new Intent().putExtra("girlId", 10L));
        waitUntil(() -> ((GridView) profile.findViewById(R.id.galleryGridView)).getAdapter() != null);
        GridView gallery = (GridView) profile.findViewById(R.id.galleryGridView);
        ((ViewGroup) gallery.getAdapter().getView(2, null, gallery)).getChildAt(0).performClick();

        // A gallery tap must open the viewer in fromGallery mode, where the like button is hidden
        // from the owner.
        Intent opened = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals("fromGallery", opened.getStringExtra("viewType"));
        final FullScreenViewActivity viewer = openViewer(profile);
        VerticalViewPager pager = (VerticalViewPager) viewer.findViewById(R.id.pager);
        // The viewer opens on index 2, the same index that was tapped in the grid.
        assertEquals(2, pager.getCurrentItem());
        View current = page(pager, 2);
        assertEquals(View.GONE, current.findViewById(R.id.btnFullImageLike).getVisibility());

        // Refused while her session has expired: the photo stays
        expireToken();
        // Deleting asks for confirmation first, and the latest dialog's positive button gives it.
        click(current.findViewById(R.id.btnDelete));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> viewer.getString(R.string.unable_delete_photo).equals(ShadowToast.getTextOfLatestToast()));
        // A refused delete leaves the viewer open on the photo.
        assertFalse(viewer.isFinishing());

        // Signing in again gives a fresh token; current is still the page for item 2, so the
        // second attempt targets the same photo.
        signInAs("ana@example.com", "ana12345");
        click(current.findViewById(R.id.btnDelete));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(viewer::isFinishing);
        // The result carries wasPostDeleted, and the server's list for girl 10 now holds 2 photos.
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("wasPostDeleted", false));
        JSONArray left = serverGet("/girls/10/photos.json").getJSONArray("list");
        assertEquals(2, left.length());
        // No likes were made during this visit, so likedPhotosIdArray comes back as an empty
        // ArrayList rather than being absent.
        assertEquals(new ArrayList<Long>(), shadowOf(viewer).getResultIntent().getSerializableExtra("likedPhotosIdArray"));
    }
}
