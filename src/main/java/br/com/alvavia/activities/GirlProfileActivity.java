/*
 * Shows one girl's profile. It reads girlId from the launching intent and fetches her record with
 * its photos from the server. The parsed Girl goes to the header fragment and the photo list to
 * the gallery fragment. The fetch runs on an OkHttp worker thread, and the fragment updates are
 * posted back to the main thread. The activity also relays lists of liked and disliked photo ids:
 * they arrive from a child screen started with request code 1, trigger a reload, and go back to
 * the caller on back.
 */
package br.com.alvavia.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import br.com.alvavia.R;
import br.com.alvavia.fragments.girls.profile.NewPhotoGalleryFragment;
import br.com.alvavia.fragments.girls.profile.ProfileHeaderFragment;
import br.com.alvavia.model.Girl;
import br.com.alvavia.model.Photo;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GirlProfileActivity extends BaseActivity {

    /**
     * Both lists stay null until a request-code-1 result arrives, and they are passed back as they
     * are, null included.
     */
    ArrayList<Long> likedPhotosIdArray;
    ArrayList<Long> dislikedPhotosIdArray;
    private Long girlId;
    private Girl mGirl;
    private List<Photo> mPhotos;
    private ProgressDialog mProgressDialog;
    private NewPhotoGalleryFragment mProfilePhotoGalleryFragment;
    private ProfileHeaderFragment mProfileHeaderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fragments must be in activity_girl_profile. They are looked up before the request
        // starts so the callback can reach them.
        mProfileHeaderFragment = (ProfileHeaderFragment) getFragmentManager().findFragmentById(
                R.id.headerFragment);
        mProfilePhotoGalleryFragment = (NewPhotoGalleryFragment) getFragmentManager().findFragmentById(
                R.id.galleryFragment);
        // The dialog is shown only here. Reloads from onActivityResult fetch again without showing
        // a new one.
        mProgressDialog = AlvaViaUtils.showProgressDialog(this,
                getString(R.string.loading),
                getString(R.string.wait));
        mProgressDialog.setCancelable(false);

        requestGirlPhotosData();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_girl_profile;
    }

    private void requestGirlPhotosData() {
        // -1 is the fallback when no girlId extra was sent. It is kept in the field so the gallery
        // gets the same id later.
        girlId = getIntent().getLongExtra("girlId", -1);
        OkHttpClient client = AlvaViaClient.getClient();

        // The id is narrowed to int for %d, so an id above Integer.MAX_VALUE would wrap. For
        // example, 42 gives /girls/42.json?token=....
        final String girlPhotosUrl = String.format(AlvaViaClient.URI_GET_GIRL,
                girlId.intValue(),
                AlvaViaSession.get().getToken());

        final Request girlPhotosRequest = AlvaViaClient.buildGetRequest(girlPhotosUrl);

        // The session token is left out of the log
        Log.i("Photo URL", String.format("/girls/%d.json", girlId.intValue()));

        client.newCall(girlPhotosRequest).enqueue(
                new Callback() {
                    // The handler is bound to the main looper, so Runnables posted from this
                    // worker-thread callback run on the UI thread.
                    final Handler mHandler = new Handler(getMainLooper());

                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                        AlvaViaUtils.dismissProgressDialog(mProgressDialog);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String json = response.body().string();
                        Log.i("Json response", json);

                        JsonParser parser = new JsonParser();
                        JsonObject responseObject = null;

                        try {
                            responseObject = parser.parse(json).getAsJsonObject();
                            // A reply that is not an object with a photos key, such as an error,
                            // throws here. The catch below closes the dialog and updates neither
                            // fragment.
                            JsonArray photosArray = responseObject.get("photos").getAsJsonArray();

                            // The same top-level object is parsed twice, once whole as a Girl and
                            // once for its photos array. LOWER_CASE_WITH_UNDERSCORES maps
                            // camelCase fields to snake_case keys, so a field named profilePhoto
                            // reads the key profile_photo.
                            final Gson gson = new GsonBuilder()
                                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                    .create();

                            /* Gets the girl object and stores it mGirl
                                turning the JsonObject into a Girl object */
                            mGirl = gson.fromJson(responseObject, Girl.class);

                            // Gets the photos array and stores it in mPhotos array
                            Photo photos[] = gson.fromJson(photosArray, Photo[].class);

                            // Parses the mPhotos array as a List
                            mPhotos = Arrays.asList(photos);
                            // Updates the gallery view
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    /* On Profile Header Fragment call onGirlDataReceived and pass the Girl Object */
                                    mProfileHeaderFragment.onGirlDataReceived(mGirl);

                                    /* On Photo Gallery Fragment call onGirlPhotosDataReceived
                                     and pass the Photos List and the Girl Id */
                                    mProfilePhotoGalleryFragment.onGirlPhotosDataReceived(mPhotos, girlId);
                                }
                            });
                            // The dismiss runs right after the post, so the dialog can close just
                            // before the fragments show the data.
                            AlvaViaUtils.dismissProgressDialog(mProgressDialog);
                        } catch (RuntimeException e) {
                            AlvaViaUtils.dismissProgressDialog(mProgressDialog);
                        }
                    }

                }
        );
    }

    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("likedPhotosIdArray", likedPhotosIdArray);
        resultIntent.putExtra("dislikedPhotosIdArray", dislikedPhotosIdArray);
        setResult(RESULT_OK, resultIntent);

        super.onBackPressed();
    }

    /**
     * Only request code 1 with result code RESULT_OK is handled. The lists are
     * replaced rather than merged, and the profile is fetched again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", String.valueOf(requestCode));
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {

                    likedPhotosIdArray = (ArrayList<Long>) data.getSerializableExtra("likedPhotosIdArray");
                    dislikedPhotosIdArray = (ArrayList<Long>) data.getSerializableExtra("dislikedPhotosIdArray");
                    requestGirlPhotosData();
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up acts like back, so the liked and disliked lists are returned on this path
                // too.
                onBackPressed();
                break;
            case R.id.action_settings:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Both getters return null until the first successful response has been parsed.
     */
    public List<Photo> getPhotos() {
        return this.mPhotos;
    }

    public Girl getGirl() {
        return this.mGirl;
    }
}
