/*
 * Tests the user's home screen: its age and distance range filters, the feed they narrow, the map
 * tab and the locate button, plus the distance filter on the girl's home. openHome signs a user in
 * and waits for the full four-post feed before each test. drag turns bar values into touch
 * positions, so a RangeSeekBar is moved as a finger would move it. Each filter is then checked
 * through its label, the saved preferences and the feed. GPS presence, its on or off state and its
 * position are set through Robolectric's package manager and location shadows.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.activities.GirlProfileActivity;
import br.com.alvavia.activities.users.HomeActivity;
import br.com.alvavia.controls.RangeSeekBar;
import br.com.alvavia.model.Post;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTestCase {

    private HomeActivity home;
    /**
     * The feed list of the home started in openHome; the tests read its posts and wait on its
     * size.
     */
    private ListView feed;

    @Before
    public void openHome() throws Exception {
        signInAs("paulo@example.com", "secret123");
        home = start(HomeActivity.class, null);
        feed = (ListView) home.findViewById(R.id.postsListView);
        waitForList(feed, 4);
    }

    /** Drags a thumb of the bar from one value to another, as a finger would. */
    private static void drag(RangeSeekBar<?> bar, double min, double max, double from, double to) {
        // Assumes a thumb radius of 12dp inset at each end, so x = radius + (value - min) / (max -
        // min) * (width - 2 * radius); with min 18 and max 55, going from 55 to 30 starts at width
        // - radius and ends at radius + 12/37 of the track.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float fromX = (float) (radius + (from - min) / (max - min) * (bar.getWidth() - 2 * radius));
        float toX = (float) (radius + (to - min) / (max - min) * (bar.getWidth() - 2 * radius));
        long now = SystemClock.uptimeMillis();
        // All events share the down time and a y of 10; a move to the midpoint comes before the
        // move to the target, then the up ends the drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private SharedPreferences preferences() {
        // The filters' maxAge and maxDistance are read from this private preferences file.
        return home.getSharedPreferences("br.com.alvavia", Context.MODE_PRIVATE);
    }

    private void giveTheDeviceGps(boolean enabled) {
        // The GPS feature is always reported; only the provider's enabled flag changes, and the
        // same fixed position is fed either way.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        LocationManager locationManager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        Location rio = new Location(LocationManager.GPS_PROVIDER);
        rio.setLatitude(-22.91);
        rio.setLongitude(-43.18);
        rio.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(rio);
    }

    @Test
    public void ageFilterFollowsTheThumbIsSavedAndNarrowsTheFeed() throws Exception {
        drag((RangeSeekBar<?>) home.findViewById(R.id.idadeRangeSeekBar), 18, 55, 55, 30);
        // Only the top thumb moves, so the lower bound stays at 18 and the label updates before
        // Search.
        assertEquals("18 - 30 years", text(R.id.faixaIdadeTextView));

        click(home.findViewById(R.id.filterSearchButton));
        // Pressing Search saves the new upper age bound.
        assertEquals(30, preferences().getInt("maxAge", 0));
        // Ana (28) and Carla (22) stay, Bianca (41) goes
        waitForList(feed, 2);
        // Feed items are Post models; the two that stay come in the order 105, then 100.
        assertEquals(105L, (long) ((Post) feed.getItemAtPosition(0)).getId());
        assertEquals(100L, (long) ((Post) feed.getItemAtPosition(1)).getId());
    }

    @Test
    public void distanceFilterUsesTheLocationAndGpsOffResetsIt() throws Exception {
        giveTheDeviceGps(true);
        RangeSeekBar<?> distance = (RangeSeekBar<?>) home.findViewById(R.id.distanciaRangeSeekBar);
        // The top thumb goes from 200 to 100 km, the label follows it, and Search saves 100.
        drag(distance, 0, 200, 200, 100);
        assertEquals("0 - 100 km", text(R.id.faixaDistanciaTextView));
        click(home.findViewById(R.id.filterSearchButton));
        assertEquals(100, preferences().getInt("maxDistance", 0));
        // Only Ana checked in within 100 km of Rio
        waitForList(feed, 1);
        assertEquals(100L, (long) ((Post) feed.getItemAtPosition(0)).getId());

        // With GPS off, the narrowing to 50 is undone: label, saved value and bar all go back to
        // 200, a dialog asks to turn location on, and the feed shows all four posts again.
        giveTheDeviceGps(false);
        drag(distance, 0, 200, 100, 50);
        click(home.findViewById(R.id.filterSearchButton));
        assertEquals("0 - 200 km", text(R.id.faixaDistanciaTextView));
        assertEquals(200, preferences().getInt("maxDistance", 0));
        assertEquals(200, distance.getSelectedMaxValue().intValue());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.activate_location_service), shadowOf(dialog).getTitle());
        waitForList(feed, 4);
    }

    @Test
    public void girlWideningTheDistanceBackSavesTheFullRange() throws Exception {
        signInAs("ana@example.com", "ana12345");
        // A saved limit of 100 is written before the girl's home starts, so her bar opens at 100;
        // widening to 200 must save 200, not keep 100.
        preferences().edit().putInt("maxDistance", 100).commit();
        br.com.alvavia.activities.girls.HomeActivity girlHome = start(br.com.alvavia.activities.girls.HomeActivity.class, null);
        drag((RangeSeekBar<?>) girlHome.findViewById(R.id.distanciaRangeSeekBar), 0, 200, 100, 200);
        click(girlHome.findViewById(R.id.filterSearchButton));
        assertEquals(200, preferences().getInt("maxDistance", 0));
    }

    @Test
    public void recreatedHomesShowOneTabInTheirContainer() throws Exception {
        // recreate destroys and rebuilds each home; after the looper is idled, its container must
        // hold exactly one child view.
        ActivityController<HomeActivity> users = Robolectric.buildActivity(HomeActivity.class).setup().recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) users.get().findViewById(R.id.container)).getChildCount());

        signInAs("ana@example.com", "ana12345");
        ActivityController<br.com.alvavia.activities.girls.HomeActivity> girls =
                Robolectric.buildActivity(br.com.alvavia.activities.girls.HomeActivity.class).setup().recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) girls.get().findViewById(R.id.container)).getChildCount());
    }

    private List<Marker> markers(HomeActivity activity) {
        // Reads the markers from the map held by the activity's MapView.
        return ((MapView) activity.findViewById(R.id.mapView)).getMap().getMarkers();
    }

    @Test
    public void locateOpensTheMapCentredOnHer() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Row 3 of the feed is the post whose locate button points at girl 10; its row is built
        // fresh from the adapter and its button clicked.
        int anaRow = 3;
        feed.getAdapter().getView(anaRow, null, feed).findViewById(R.id.postLocateButton).performClick();
        final HomeActivity map = openNext(home, HomeActivity.class);
        // Locate starts another user home, passing the girl's id as the mapGirlId extra.
        assertEquals(10L, map.getIntent().getLongExtra("mapGirlId", 0));

        // The map counts as ready once its two markers exist.
        waitUntil(() -> map.findViewById(R.id.mapView) != null && markers(map).size() == 2);
        LatLng target = ((MapView) map.findViewById(R.id.mapView)).getMap().getCameraPosition().target;
        // The camera is centred on her check-in, to within 1e-6 degrees.
        assertEquals(-22.9068, target.latitude, 1e-6);
        assertEquals(-43.1729, target.longitude, 1e-6);
        for (Marker marker : markers(map)) {
            // Only the located girl's marker has its info window open.
            assertEquals(marker.getTitle().equals("Ana Clara"), marker.isInfoWindowShown());
        }
        // The map's selector image is created from the tabselector drawable, checked through its
        // shadow.
        assertEquals(R.drawable.tabselector,
                shadowOf(((ImageView) map.findViewById(R.id.mapSelector)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mapShowsLiveCheckInsAndOpensHerProfile() throws Exception {
        click(home.findViewById(R.id.bottom_action_map));
        // Only live check-ins become markers, so two of the three show.
        waitUntil(() -> home.findViewById(R.id.mapView) != null && markers(home).size() == 2);
        // Carla's check-in has expired
        MapView mapView = (MapView) home.findViewById(R.id.mapView);
        assertEquals("Ana Clara", markers(home).get(0).getTitle());
        assertEquals("Bianca Rocha", markers(home).get(1).getTitle());

        // Clicking the map view's second child starts GirlProfileActivity with girlId 11.
        click(mapView.getChildAt(1));
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(GirlProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(11L, profile.getLongExtra("girlId", 0));
    }
}
