/*
 * Hosts the main screen for this user type: a bottom toolbar switches among five fragments (posts,
 * map, photos, likes, profile) in one container, and a navigation drawer holding age and distance
 * range filters is unlocked only while posts are shown. onCreate wires the views, drawer and
 * filters, commits the posts fragment, then may jump to the map or photos tab from launch extras.
 * changeFragment is the single path for tab switches and keeps currentFragment, the tab highlight
 * and the drawer lock in step. Filter choices persist in shared preferences under minAge, maxAge,
 * minDistance and maxDistance, and applying them asks the posts fragment to refresh; the options
 * menu adds search, profile editing, check-in and logout.
 */
package br.com.alvavia.activities.girls;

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
import br.com.alvavia.activities.SignInActivity;
import br.com.alvavia.controls.RangeSeekBar;
import br.com.alvavia.fragments.MapFragment;
import br.com.alvavia.fragments.PostsFragment;
import br.com.alvavia.fragments.girls.LikesFragment;
import br.com.alvavia.fragments.girls.PhotosFragment;
import br.com.alvavia.fragments.girls.ProfileFragment;
import br.com.alvavia.utils.AlvaViaSession;

import java.lang.reflect.Field;

public class HomeActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Fragment last committed to R.id.container; the filter button casts it to PostsFragment and
     * onActivityResult forwards results to it, so every commit updates it first.
     */
    private Fragment currentFragment;

    /**
     * One-shot map target from the launch intent: 0 means none, and case 1 of changeFragment
     * clears it after handing it to the map fragment.
     */
    private Long mapGirlId;
    /**
     * Set from the launch intent; case 2 of changeFragment turns it into the shouldShowDialog
     * argument and then clears it, so only the first photos fragment after launch gets false.
     */
    private boolean goToPhotos;
    private Toolbar mBottomToolbar;
    private ImageView mPostsSelectorImageView;
    private ImageView mProfileSelectorImageView;
    private ImageView mLikesSelectorImageView;
    private ImageView mPhotosSelectorImageView;
    private ImageView mMapSelectorImageView;
    private RelativeLayout filterLayout;
    private RangeSeekBar rsbAge;
    private RangeSeekBar rsbDistance;
    private TextView textViewRangeAge;
    private TextView textViewRangeDistance;
    private Button btnFilter;
    private SharedPreferences mSharedPreferences;
    private Dialog mActivateLocationDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_girl_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BOTTTOM TOOLBAR
        mBottomToolbar = (Toolbar) findViewById(R.id.bottom_toolbar);
        mBottomToolbar.setClickable(true);
        mPostsSelectorImageView = (ImageView) mBottomToolbar
                .findViewById(R.id.postsSelector);
        mMapSelectorImageView = (ImageView) mBottomToolbar
                .findViewById(R.id.mapSelector);
        mPhotosSelectorImageView = (ImageView) mBottomToolbar
                .findViewById(R.id.photosSelector);
        mLikesSelectorImageView = (ImageView) mBottomToolbar
                .findViewById(R.id.likesSelector);
        mProfileSelectorImageView = (ImageView) mBottomToolbar
                .findViewById(R.id.profileSelector);
        // Posts is the first tab committed below, so its highlight is set here; changeFragment
        // sets it for every later switch.
        mPostsSelectorImageView.setImageResource(R.drawable.tabselector);

        // DRAWER LAYOUT
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer must be looked up before setUpDrawerToggle, which attaches the toggle to it.
        setUpDrawerToggle();

        // POSTS FILTER
        setUpPostsFilters();

        // The first fragment replaces whatever a recreated activity restored into the container, so
        // the posts tab it marks is the one shown. Later switches use replace too.
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        currentFragment = new PostsFragment();
        mFragmentTransaction.replace(R.id.container, currentFragment);
        mFragmentTransaction.commit();

        // Each tap only calls changeFragment with a tab index, so the listeners share all
        // switching logic with the launch-extra jumps below.
        setUpBottomToolbarEvents();

        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws NoSuchFieldException rather than returning null when the
            // private field is absent, so that case lands in the catch below and the menu keeps
            // the device's default behaviour.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignored) {
            // do nothing
        }

        mSharedPreferences = getSharedPreferences("br.com.alvavia", Context.MODE_PRIVATE);

        Intent intent = getIntent();

        // getLongExtra returns the default 0 when the extra is missing, and 0 is the "no target"
        // value tested next; the result is boxed into the Long field.
        mapGirlId = intent.getLongExtra("mapGirlId", 0);
        goToPhotos = intent.getBooleanExtra("goToPhotos", false);

        if (mapGirlId != 0)
            changeFragment(1);

        // Both checks can fire: with mapGirlId 5 and goToPhotos true, a map fragment carrying 5 is
        // committed and then replaced by photos, so photos ends up shown while the id is already
        // consumed.
        if (goToPhotos)
            changeFragment(2);

    }

    /**
     * Binds the five bottom toolbar actions to changeFragment indices 0 to 4, which must match the
     * cases in that switch.
     */
    private void setUpBottomToolbarEvents() {
        (mBottomToolbar.findViewById(R.id.bottom_action_posts)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(0);
            }
        });
        (mBottomToolbar.findViewById(R.id.bottom_action_map)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(1);
            }
        });
        (mBottomToolbar.findViewById(R.id.bottom_action_photos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(2);
            }
        });
        (mBottomToolbar.findViewById(R.id.bottom_action_likes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(3);
            }
        });
        (mBottomToolbar.findViewById(R.id.bottom_action_profile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(4);
            }
        });
    }

    private void setUpDrawerToggle() {
        // The toggle rebuilds the options menu whenever the drawer finishes opening or closing, so
        // the menu is created again for the new drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open,R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // syncState aligns the indicator with the drawer's current state; the posted second call
        // repeats it once the drawer layout has run its pending layout pass, when the first call
        // may come too early.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * Binds the drawer's filter widgets, restores saved ranges from shared preferences, and
     * installs listeners that keep the labels live while dragging and that save and apply the
     * ranges on the filter button.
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
                // Garante que os dados estao atualizados no SharedPreference
                mSharedPreferences.edit().putInt("minAge", rsbAge.getSelectedMinValue().intValue()).commit();
                // Each put uses its own editor and a synchronous commit; the age range is stored
                // on every path, while what happens to distance depends on the branch below.
                mSharedPreferences.edit().putInt("maxAge", rsbAge.getSelectedMaxValue().intValue()).commit();

                // The distance bounds are only logged here; storing them is left to the branches
                // that follow.
                Log.i("minDist", String.valueOf(rsbDistance.getSelectedMinValue().intValue()));
                Log.i("maxDist", String.valueOf(rsbDistance.getSelectedMaxValue().intValue()));

                // Se chegou nos limites maximos no filtro, nao tem necessidade de fazer validacao com distancia
                if (rsbDistance.getSelectedMinValue().intValue() == 0
                        && rsbDistance.getSelectedMaxValue().intValue() == 200) {
                    // The full span 0 to 200 counts as no distance filter, so it is saved and the
                    // drawer closed without any GPS check.
                    rsbDistance.setSelectedMinValue(0);
                    rsbDistance.setSelectedMaxValue(200);
                    mSharedPreferences.edit().putInt("minDistance", 0).commit();
                    mSharedPreferences.edit().putInt("maxDistance", 200).commit();
                    mDrawerLayout.closeDrawers();
                } else if (deviceHaveGps()) {
                    // LOCATION SERVICE
                    boolean isGpsEnabled = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);

                    // GPS DESLIGADO
                    if (!isGpsEnabled) {
                        // RESETA FILTRO DE DISTANCIA
                        rsbDistance.setSelectedMinValue(0);
                        rsbDistance.setSelectedMaxValue(200);
                        // ATUALIZA LABEL
                        textViewRangeDistance.setText(String.format("0 - 200 %s", getString(R.string.km)));
                        // SALVA NO SHARED PREFERENCES
                        mSharedPreferences.edit().putInt("minDistance", 0).commit();
                        mSharedPreferences.edit().putInt("maxDistance", 200).commit();

                        // MENSAGEM DE INFORMACAO
                        showActivateLocationDialog();
                    } else { // LOCATION SERVICE ATIVO
                        // SALVA NO SHARED PREFERENCES
                        mSharedPreferences.edit().putInt("minDistance", rsbDistance.getSelectedMinValue().intValue()).commit();
                        // With the GPS provider on, the dragged range is stored as chosen: thumbs
                        // at 10 and 50 save minDistance 10 and maxDistance 50.
                        mSharedPreferences.edit().putInt("maxDistance", rsbDistance.getSelectedMaxValue().intValue()).commit();

                        // FECHA MENU
                        mDrawerLayout.closeDrawers();
                    }
                }

                // REFRESH
                PostsFragment postFragment = (PostsFragment) currentFragment;
                // Runs on every branch, including a device without GPS hardware and a narrowed
                // distance range, where distance is neither saved nor reset, the drawer stays open
                // and only the age change takes effect. The drawer is unlocked only on the posts
                // tab, so currentFragment is expected to be a PostsFragment here.
                postFragment.refreshPosts();
            }
        });

        final String yearsText = getString(R.string.years);
        final String kilometersText = getString(R.string.km);

        // Defaults equal the range limits set below, so a first launch shows the whole age span 18
        // to 55 and the whole distance span 0 to 200.
        int minAge = mSharedPreferences.getInt("minAge", 18);
        int maxAge = mSharedPreferences.getInt("maxAge", 55);
        int minDistance = mSharedPreferences.getInt("minDistance", 0);
        int maxDistance = mSharedPreferences.getInt("maxDistance", 200);

        rsbAge.setRangeValues(18, 55);
        rsbAge.setSelectedMinValue(minAge);
        rsbAge.setSelectedMaxValue(maxAge);
        rsbAge.setMinLabel("");
        rsbAge.setMaxLabel("");
        // A max at the top of the range gets a plus sign as open-ended: saved 20 and 55 format as
        // "20 - 55+" followed by the years string, while 20 and 40 give "20 - 40" with no plus.
        textViewRangeAge.setText(String.format("%d - %d%s %s", minAge, maxAge, (maxAge == 55) ? "+" : "", yearsText));

        rsbDistance.setRangeValues(0, 200);
        rsbDistance.setSelectedMinValue(minDistance);
        rsbDistance.setSelectedMaxValue(maxDistance);
        rsbDistance.setMinLabel("");
        rsbDistance.setMaxLabel("");
        // Same rule as the age label, with 200 as the top: 0 and 200 give "0 - 200+" and the km
        // string.
        textViewRangeDistance.setText(String.format("%d - %d%s %s", minDistance, maxDistance, (maxDistance == 200) ? "+" : "", kilometersText));

        // Notify-while-dragging makes the listener fire during the drag so the label tracks the
        // thumbs; nothing is saved until the filter button is pressed.
        rsbAge.setNotifyWhileDragging(true);
        rsbAge.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // The Integer is unboxed for the comparison, so 55 matches by value; the text
                // reproduces the format built with String.format at startup.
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
                if (maxValue == 200) {
                    textViewRangeDistance.setText(minValue + " - " + maxValue + "+ " + kilometersText);
                } else {
                    textViewRangeDistance.setText(minValue + " - " + maxValue + " " + kilometersText);
                }
            }
        });
    }

    /**
     * Checks only for GPS hardware; whether the provider is switched on is tested separately in
     * the filter handler.
     */
    protected boolean deviceHaveGps() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * Builds and shows a new dialog on each call, keeping the latest in mActivateLocationDialog;
     * the positive button opens the system location settings screen, and both buttons dismiss the
     * dialog.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_girl_home, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view must be a support SearchView for this cast; the searchable
        // info links it to this activity's component.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so an empty query ends with just the
                // toast; any non-empty query returns false and the SearchView continues with its
                // default search handling.
                boolean result = false;
                if (query.length() < 1) {
                    Toast.makeText(getApplicationContext(), R.string.input_search_limit, Toast.LENGTH_SHORT).show();
                    result = true;
                }

                return result;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing triggers nothing; only submits are checked.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();

        // DRAWER
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // While the drawer indicator is enabled (posts tab) the toggle consumes the home
            // button to open or close the drawer; on other tabs it returns false and the home case
            // below applies.
            return result;
        }

        // Settings is consumed with no action.
        if (id == R.id.action_settings) {
            return result;
        }

        if (id == R.id.action_edit_profile) {
            Intent goToEditProfile = new Intent(this, EditProfileActivity.class);
            startActivity(goToEditProfile);
        } else if (id == R.id.action_logout) {
            // Logout
            AlvaViaSession.get().destroy();

            // The session is destroyed first, then this activity finishes and SignInActivity
            // starts in a new task with blnForgetSession set to true.
            finish();

            // Sign in Activity
            Intent goToSignInActivity = new Intent(this, SignInActivity.class);
            goToSignInActivity.putExtra("blnForgetSession", true);
            goToSignInActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToSignInActivity);

            return result;
        } else if (id == R.id.action_checkin) {
            Intent goToCheckIn = new Intent(this, CheckInActivity.class);
            goToCheckIn.putExtra("latitude", -22.0129);
            goToCheckIn.putExtra("longitude", -43.85873);
            startActivity(goToCheckIn);
        } else if (item.getItemId() == android.R.id.home) {
            try {
                // On non-posts tabs the home button returns to posts; if the transaction raises
                // IllegalStateException, normal back handling runs instead.
                changeFragment(0);
            } catch (IllegalStateException ise) {
                onBackPressed();
            }
            return result;
        }

        // Edit profile and check-in fall through to super after starting their activity, as do
        // unrecognised items.
        result = super.onOptionsItemSelected(item);

        return result;
    }

    /**
     * Tabs are 0 posts, 1 map, 2 photos, 3 likes, 4 profile: each case sets the drawer lock and
     * indicator, highlights one selector and clears the other four, creates a new fragment, stores
     * it in currentFragment and replaces the container content.
     */
    public void changeFragment(int fragmentType) {
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        switch (fragmentType) {
            case 0:
                // Posts fragment
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // The drawer holds the posts filters, so only this case unlocks it and shows its
                // indicator; every other case locks it closed.
                mDrawerToggle.setDrawerIndicatorEnabled(true);

                mPostsSelectorImageView.setImageResource(R.drawable.tabselector);
                mMapSelectorImageView.setImageResource(android.R.color.transparent);
                mPhotosSelectorImageView.setImageResource(android.R.color.transparent);
                mLikesSelectorImageView.setImageResource(android.R.color.transparent);
                mProfileSelectorImageView.setImageResource(android.R.color.transparent);

                currentFragment = new PostsFragment();
                mFragmentTransaction.replace(R.id.container, currentFragment);
                break;
            case 1:
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerToggle.setDrawerIndicatorEnabled(false);

                mPostsSelectorImageView.setImageResource(android.R.color.transparent);
                mMapSelectorImageView.setImageResource(R.drawable.tabselector);
                mPhotosSelectorImageView.setImageResource(android.R.color.transparent);
                mLikesSelectorImageView.setImageResource(android.R.color.transparent);
                mProfileSelectorImageView.setImageResource(android.R.color.transparent);

                // Map fragment
                MapFragment objMapFragment = new MapFragment();
                // With mapGirlId 42 from the intent, the first map fragment receives 42 in its
                // arguments and the field resets to 0, so a later map tap builds one without
                // arguments.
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
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerToggle.setDrawerIndicatorEnabled(false);

                mPostsSelectorImageView.setImageResource(android.R.color.transparent);
                mMapSelectorImageView.setImageResource(android.R.color.transparent);
                mPhotosSelectorImageView.setImageResource(R.drawable.tabselector);
                mLikesSelectorImageView.setImageResource(android.R.color.transparent);
                mProfileSelectorImageView.setImageResource(android.R.color.transparent);

                // Photos fragment
                currentFragment = new PhotosFragment();

                // Params
                Bundle photoArgs = new Bundle();
                // Arriving with goToPhotos true passes shouldShowDialog false; a later tab tap
                // passes true because the flag is cleared next.
                photoArgs.putBoolean("shouldShowDialog", !goToPhotos);
                currentFragment.setArguments(photoArgs);
                goToPhotos = false;

                // Transaction
                mFragmentTransaction.replace(R.id.container, currentFragment);
                break;
            case 3:
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerToggle.setDrawerIndicatorEnabled(false);

                mPostsSelectorImageView.setImageResource(android.R.color.transparent);
                mMapSelectorImageView.setImageResource(android.R.color.transparent);
                mPhotosSelectorImageView.setImageResource(android.R.color.transparent);
                mLikesSelectorImageView.setImageResource(R.drawable.tabselector);
                mProfileSelectorImageView.setImageResource(android.R.color.transparent);

                // Likes fragment
                currentFragment = new LikesFragment();
                mFragmentTransaction.replace(R.id.container, currentFragment);
                break;
            case 4:
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerToggle.setDrawerIndicatorEnabled(false);

                mPostsSelectorImageView.setImageResource(android.R.color.transparent);
                mMapSelectorImageView.setImageResource(android.R.color.transparent);
                mPhotosSelectorImageView.setImageResource(android.R.color.transparent);
                mLikesSelectorImageView.setImageResource(android.R.color.transparent);
                mProfileSelectorImageView.setImageResource(R.drawable.tabselector);

                // Profile fragment
                currentFragment = new ProfileFragment();
                mFragmentTransaction.replace(R.id.container, currentFragment);
                break;
        }

        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, with the change possibly lost on restore; an unmatched fragmentType commits
        // an empty transaction and leaves the screen as it was.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment currently tracked; super is not called, and a result
        // arriving while currentFragment is null is dropped.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
