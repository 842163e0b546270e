/*
 * Tests two screens of the girl's home. The first is the likes tab, whose radio buttons switch the
 * list between all likes, photo likes only and profile likes only. The second is the check-in
 * screen, which sends a GPS position and a chosen duration. The check-in tests use Robolectric's
 * LocationManager shadow to turn the GPS provider on or off and to feed it a fixed position. They
 * then count the server's live check-ins to see whether anything was stored.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.alvavia.activities.girls.CheckInActivity;
import br.com.alvavia.activities.girls.HomeActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GirlLikesAndCheckInTest extends AppTestCase {

    /**
     * Builds a fresh row from the adapter instead of reading the ListView's laid-out children, so
     * a row can be read without a layout pass; returns the text of the view with the given id.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void likesTabShowsWhoLikedWhatAndTheChoiceSwitchesLists() throws Exception {
        signInAs("ana@example.com", "ana12345");
        final HomeActivity home = start(HomeActivity.class, null);
        click(home.findViewById(R.id.bottom_action_likes));
        waitUntil(() -> home.findViewById(R.id.girlLikesListView) != null
                && ((ListView) home.findViewById(R.id.girlLikesListView)).getAdapter() != null);
        ListView list = (ListView) home.findViewById(R.id.girlLikesListView);

        // Two users liked her photo, one her profile
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Paulo Souza", row(list, 0, R.id.userLikeNameTextView));
        // In the combined list a row's headline is a sentence with a day/month/year date and time,
        // while the photo-only list checked next shows a bare year-first timestamp.
        assertEquals("Liked your photo on 12/07/2026 10:00", row(list, 0, R.id.userLikeHeadlineTextView));
        assertEquals("Marcos Lima", row(list, 2, R.id.userLikeNameTextView));
        assertEquals("Liked your profile on 12/09/2026 10:00", row(list, 2, R.id.userLikeHeadlineTextView));

        ((RadioButton) home.findViewById(R.id.photoLikesRadioButton)).setChecked(true);
        // The same ListView is kept and its adapter is asked again after each radio change, so the
        // counts reflect what the choice put in the list: 3 in all, 2 for photos, 1 for the
        // profile.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026/12/07 11:00", row(list, 1, R.id.userLikeHeadlineTextView));

        ((RadioButton) home.findViewById(R.id.profileLikesRadioButton)).setChecked(true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Marcos Lima", row(list, 0, R.id.userLikeNameTextView));
    }

    /**
     * Sets the GPS provider's enabled flag on the shadow of the context's LocationManager and
     * returns that manager, so a caller can also feed it a position.
     */
    private static LocationManager gps(Context context, boolean enabled) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        return locationManager;
    }

    @Test
    public void checkInSendsTheLocationAndDurationAndShowsOnTheMap() throws Exception {
        signInAs("carla@example.com", "carla123");
        HomeActivity home = start(HomeActivity.class, null);
        shadowOf(home).clickMenuItem(R.id.action_checkin);
        final CheckInActivity checkIn = openNext(home, CheckInActivity.class);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-22.95);
        here.setLongitude(-43.21);
        here.setTime(System.currentTimeMillis());
        // The position is fed after the screen has started, through the same system service the
        // screen gets from its context.
        shadowOf(gps(checkIn, true)).simulateLocation(here);
        // The last choice is one year
        ((Spinner) checkIn.findViewById(R.id.checkInDurationSpinner)).setSelection(5);
        click(checkIn.findViewById(R.id.checkInSendButton));
        waitUntil(checkIn::isFinishing);

        // Carla's old check-in had expired; her new one is live, for a year
        JSONArray live = serverGet("/geo/index.json").getJSONArray("list");
        assertEquals(3, live.length());
        assertEquals("Carla Dias", live.getJSONObject(2).getJSONObject("girl").getString("name"));
        assertEquals(-22.95, live.getJSONObject(2).getDouble("latitude"), 1e-9);
        // The expected expiry day is now plus 8760 hours, formatted year/month/day; only this date
        // prefix of the server value is compared, so the hour does not matter.
        String inAYear = LocalDateTime.now().plusHours(24 * 365).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertTrue(live.getJSONObject(2).getString("expires_at").startsWith(inAYear));
    }

    @Test
    public void gpsOffAsksToTurnItOnAndSendsNothing() throws Exception {
        signInAs("carla@example.com", "carla123");
        CheckInActivity checkIn = start(CheckInActivity.class, null);
        // GPS is switched off after the screen starts but before Send, so it is the state at the
        // click that counts.
        gps(checkIn, false);
        click(checkIn.findViewById(R.id.checkInSendButton));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's title is compared with the app's own string resource rather than fixed
        // text.
        assertEquals(checkIn.getString(R.string.activate_location_service), shadowOf(dialog).getTitle());
        assertFalse(checkIn.isFinishing());
        // The live list still holds only its two entries, so nothing was posted.
        assertEquals(2, serverGet("/geo/index.json").getJSONArray("list").length());
    }
}
