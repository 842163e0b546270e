/*
 * Hosts a home screen that swaps a posts, a map or a profile fragment into one container, driven
 * by a bottom toolbar and the action bar home button. A side drawer holds age and distance range
 * filters. The filter button writes the selections to private shared preferences and then asks the
 * posts fragment to refresh. changeFragment is the single switching path after startup: it sets
 * the drawer lock mode, the selected tab image and currentFragment, which the filter button and
 * onActivityResult later read. onCreate must build mDrawerLayout and mDrawerToggle before any
 * changeFragment call, because that method uses both.
 */
package br.com.alvavia.activities.users;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.activities.BaseActivity;
import br.com.alvavia.controls.RangeSeekBar;
import br.com.alvavia.fragments.MapFragment;
import br.com.alvavia.fragments.PostsFragment;
import br.com.alvavia.fragments.users.ProfileFragment;

import java.lang.reflect.Field;

public class HomeActivity extends BaseActivity {

    private Toolbar mBottomToolbar;
    /**
     * The fragment last placed in R.id.container. Every changeFragment call replaces it, and it is
     * read by the filter button (as a PostsFragment) and by onActivityResult.
     */
    private Fragment currentFragment;
    private ImageView mPostsSelectorImageView, mMapSelectorImageView, mProfileSelectorImageView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout filterLayout;
    private RangeSeekBar rsbAge, rsbDistance;
    private TextView textViewRangeAge, textViewRangeDistance;
    private Button btnFilter;
    private SharedPreferences mSharedPreferences;
    /**
     * Id taken from the launch intent under "mapGirlId"; zero means none.
     */
    private Long mapGirlId;
    /**
     * Reassigned to a newly built dialog on every showActivateLocationDialog call.
     */
    private Dialog mActivateLocationDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBottomToolbar = (Toolbar) this.findViewById(R.id.bottom_toolbar);
        mBottomToolbar.setClickable(true);
        mPostsSelectorImageView = (ImageView) mBottomToolbar.findViewById(R.id.postsSelector);
        mMapSelectorImageView = (ImageView) mBottomToolbar.findViewById(R.id.mapSelector);
        mProfileSelectorImageView = (ImageView) mBottomToolbar.findViewById(R.id.profileSelector);

        //Create default images in the selectors
        mPostsSelectorImageView.setImageResource(R.drawable.tabselector);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        setUpDrawerToggle();
        setUpPostsFilters();

        //Selecting default fragment [posts], in place of any that a recreated activity restored
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();

        currentFragment = new PostsFragment();
        mFragmentTransaction.replace(R.id.container, currentFragment);
        // A plain commit works here because the instance state has not been saved yet during
        // onCreate.
        mFragmentTransaction.commit();

        setUpBottomToolbarEvents();

        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws rather than returning null when the field is absent. Any
            // reflection failure lands in the empty catch and leaves the menu key behaviour as the
            // platform reports it.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        // Defaults to 0 when the extra is absent. The long is boxed into the Long field, and the
        // comparison below unboxes it again.
        mapGirlId = getIntent().getLongExtra("mapGirlId", 0);

        // A nonzero id opens the map tab at once. Both transactions are queued in order, so the
        // map fragment replaces the posts fragment just committed.
        if (mapGirlId != 0) {
            changeFragment(1);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_home;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the item when its drawer indicator is enabled. On the map and
        // profile tabs the indicator is disabled, so the home tap falls through to the branch
        // below and returns to posts.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            // The action bar home/up action should open or close the drawer.
            // ActionBarDrawerToggle will take care of this.
            if (item.getItemId() == android.R.id.home) {
                // If switching throws IllegalStateException, the activity falls back to an
                // ordinary back press.
                try {
                    changeFragment(0);
                } catch (IllegalStateException e) {
                    onBackPressed();
                }
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        // Reached when either the toggle or the home branch handled the item.
        return true;
    }

    /**
     * Each toolbar action maps to a fixed changeFragment index: 0 for posts, 1 for map, 2 for
     * profile. The click targets are separate views from the selector images that changeFragment
     * updates.
     */
    private void setUpBottomToolbarEvents() {
        mBottomToolbar.findViewById(R.id.bottom_action_posts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(0);
            }
        });

        mBottomToolbar.findViewById(R.id.bottom_action_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(1);
            }
        });

        mBottomToolbar.findViewById(R.id.bottom_action_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(2);
            }
        });
    }

    private void setUpDrawerToggle() {
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open,    /* "open drawer" description */
                R.string.navigation_drawer_close /* "close drawer" description */) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Matches the indicator to the drawer's current state now; the posted call repeats this
        // once the layout has run.
        mDrawerToggle.syncState();

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * Loads the saved filter ranges into the two range bars and their labels, with defaults of
     * 18–55 years and 0–200 km. It also wires the button that writes them back under minAge,
     * maxAge, minDistance and maxDistance.
     */
    private void setUpPostsFilters() {
        mSharedPreferences = getSharedPreferences("br.com.alvavia", Context.MODE_PRIVATE);

        filterLayout = (RelativeLayout) findViewById(R.id.filterLayout);

        rsbAge = (RangeSeekBar) filterLayout.findViewById(R.id.idadeRangeSeekBar);
        rsbDistance = (RangeSeekBar) filterLayout.findViewById(R.id.distanciaRangeSeekBar);

        textViewRangeAge = (TextView) filterLayout.findViewById(R.id.faixaIdadeTextView);
        textViewRangeDistance = (TextView) filterLayout.findViewById(R.id.faixaDistanciaTextView);

        btnFilter = (Button) filterLayout.findViewById(R.id.filterSearchButton);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persist highlighted values
                mSharedPreferences.edit().putInt("minAge", rsbAge.getSelectedMinValue().intValue()).commit();
                // Each put is committed on its own, so each is a separate synchronous write. Age
                // is always stored, whichever distance branch runs below.
                mSharedPreferences.edit().putInt("maxAge", rsbAge.getSelectedMaxValue().intValue()).commit();

                Log.i("minDist", String.valueOf(rsbDistance.getSelectedMinValue().intValue()));
                Log.i("maxDist", String.valueOf(rsbDistance.getSelectedMaxValue().intValue()));

                // Full distance range needs no geolocation
                if (rsbDistance.getSelectedMinValue().intValue() == 0 && rsbDistance.getSelectedMaxValue().intValue() == 200) {
                    mSharedPreferences.edit().putInt("minDistance", 0).commit();
                    mSharedPreferences.edit().putInt("maxDistance", 200).commit();
                    mDrawerLayout.closeDrawers();
                } // if device has GPS
                else if (deviceHaveGps()) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Only the GPS provider is checked; other location providers being on does not
                    // count.
                    boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    // Reset the distance and ask to activate geolocalization
                    if (!isGpsEnabled) {
                        rsbDistance.setSelectedMinValue(0);
                        rsbDistance.setSelectedMaxValue(200);
                        // The label is set directly here as "0 - 200 km", without the "+" suffix
                        // the other paths add at 200. The drawer is left open while the dialog
                        // shows.
                        textViewRangeDistance.setText(String.format("0 - 200 %s", getString(R.string.km)));
                        mSharedPreferences.edit().putInt("minDistance", 0).commit();
                        mSharedPreferences.edit().putInt("maxDistance", 200).commit();
                        showActivateLocationDialog();
                    } else {
                        // Persist highlighted values
                        mSharedPreferences.edit().putInt("minDistance", rsbDistance.getSelectedMinValue().intValue()).commit();
                        mSharedPreferences.edit().putInt("maxDistance", rsbDistance.getSelectedMaxValue().intValue()).commit();
                        mDrawerLayout.closeDrawers();
                    }
                }

                // Runs after every branch above, including when the location dialog was shown. The
                // cast needs the posts fragment to be current; changeFragment locks the drawer
                // closed for indices 1 and 2.
                PostsFragment postFragment = (PostsFragment) currentFragment;
                postFragment.refreshPosts();
            }
        });

        final String yearsText = getString(R.string.years);
        final String kilometersText = getString(R.string.km);

        // Stored values are read with the same defaults that the range bounds below use. On each
        // bar the bounds are set before the selected values.
        int minAge = mSharedPreferences.getInt("minAge", 18);
        int maxAge = mSharedPreferences.getInt("maxAge", 55);
        int minDistance = mSharedPreferences.getInt("minDistance", 0);
        int maxDistance = mSharedPreferences.getInt("maxDistance", 200);

        rsbAge.setRangeValues(18, 55);
        rsbAge.setSelectedMinValue(minAge);
        rsbAge.setSelectedMaxValue(maxAge);
        rsbAge.setMinLabel("");
        rsbAge.setMaxLabel("");
        // A "+" marks the top bound as open-ended. For example, 18 and 55 show as "18 - 55+"
        // followed by the years text.
        textViewRangeAge.setText(String.format("%d - %d%s %s", minAge, maxAge, maxAge == 55 ? "+" : "", yearsText));

        rsbDistance.setRangeValues(0, 200);
        rsbDistance.setSelectedMinValue(minDistance);
        rsbDistance.setSelectedMaxValue(maxDistance);
        rsbDistance.setMinLabel("");
        rsbDistance.setMaxLabel("");
        // Same format as the age label: with the defaults 0 and 200 this reads "0 - 200+" followed
        // by the km text.
        textViewRangeDistance.setText(String.format("%d - %d%s %s", minDistance, maxDistance, maxDistance == 200 ? "+" : "", kilometersText));

        // Notifying while dragging keeps the label in step with the thumb. The values are
        // persisted only when the filter button is pressed.
        rsbAge.setNotifyWhileDragging(true);
        rsbAge.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // maxValue is an Integer compared with an int literal, so it is unboxed and
                // compared by value. For example, dragging to 18 and 55 shows "18 - 55+" and the
                // years text.
                if (maxValue == 55) {
                    textViewRangeAge.setText(minValue + " - " + maxValue + "+ " + yearsText);
                } else {
                    textViewRangeAge.setText(minValue + " - " + maxValue + " " + yearsText);
                }
            }
        });

        rsbDistance.setNotifyWhileDragging(true);
        rsbDistance.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Same rule as age, with 200 as the open-ended top. For example, 10 and 150 shows
                // "10 - 150" and the km text, with no "+".
                if (maxValue == 200) {
                    textViewRangeDistance.setText(minValue + " - " + maxValue + "+ " + kilometersText);
                } else {
                    textViewRangeDistance.setText(minValue + " - " + maxValue + " " + kilometersText);
                }
            }
        });
    }

    /**
     * True when the device declares a GPS receiver, whether or not it is switched on.
     */
    protected boolean deviceHaveGps() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * The positive button opens the system location settings screen. Either button only dismisses
     * the dialog; the distance already reset to the full range stays stored.
     */
    protected void showActivateLocationDialog() {
        mActivateLocationDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.activate_location_service))
                .setMessage(getString(R.string.activate_location_service_message_user))
                .setPositiveButton(getString(R.string.go_to_configuration), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        mActivateLocationDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();

        // Binds the search view to the searchable configuration registered for this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning true marks the submit as handled, which stops the default search
                // action; this happens only for an empty query, after a toast. A non-empty query
                // returns false and proceeds normally.
                boolean result = false;

                if (query.length() < 1) {
                    Toast.makeText(getApplicationContext(), R.string.input_search_limit, Toast.LENGTH_SHORT).show();
                    result = true;

                }
                return result;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning false leaves each text change to the SearchView's default handling.
                return false;

            }
        });

        return true;
    }

    /**
     * An index outside 0–2 matches no case and commits an empty transaction. The shown fragment,
     * tab images and drawer mode then stay as they were.
     */
    public void changeFragment(int index) {
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();

        switch (index) {
            case 0:
                //show posts fragment
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mDrawerToggle.setDrawerIndicatorEnabled(true);

                mPostsSelectorImageView.setImageResource(R.drawable.tabselector);
                mMapSelectorImageView.setImageResource(android.R.color.transparent);
                mProfileSelectorImageView.setImageResource(android.R.color.transparent);

                currentFragment = new PostsFragment();

                mFragmentTransaction.replace(R.id.container, currentFragment);
                break;
            case 1:
                //show map fragment
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerToggle.setDrawerIndicatorEnabled(false);

                mPostsSelectorImageView.setImageResource(android.R.color.transparent);
                mMapSelectorImageView.setImageResource(R.drawable.tabselector);
                mProfileSelectorImageView.setImageResource(android.R.color.transparent);

                MapFragment objMapFragment = new MapFragment();
                // The id goes only to the first MapFragment built after launch. Zeroing it means
                // later map taps build a MapFragment with no arguments.
                if (mapGirlId != 0) {
                    Bundle args = new Bundle();
                    args.putLong("mapGirlId", mapGirlId);
                    objMapFragment.setArguments(args);
                    mapGirlId = 0L;
                }

                currentFragment = objMapFragment;
                mFragmentTransaction.replace(R.id.container, objMapFragment);
                break;
            case 2:
                //show profile fragment
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerToggle.setDrawerIndicatorEnabled(false);

                mPostsSelectorImageView.setImageResource(android.R.color.transparent);
                mMapSelectorImageView.setImageResource(android.R.color.transparent);
                mProfileSelectorImageView.setImageResource(R.drawable.tabselector);

                currentFragment = new ProfileFragment();

                mFragmentTransaction.replace(R.id.container, currentFragment);
                break;
        }

        // commitAllowingStateLoss lets a switch go through even after the activity state was
        // saved. Such a switch can be lost if the activity is recreated, and onCreate shows posts
        // again in that case.
        mFragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwards every result to the displayed fragment, whatever the request code.
        // currentFragment is set during onCreate, so this guard matters only before that point.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

}
