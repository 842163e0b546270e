/*
 * Fetches the signed-in girl's record once on a background task and feeds it to two child
 * fragments declared in this fragment's layout. The whole object goes to the header as a Girl, and
 * its photos member goes to the gallery as a list of photos. The response is parsed into a
 * JsonObject off the main thread so the same tree can be read twice, and the typed mapping happens
 * in onPostExecute.
 */
package br.com.alvavia.fragments.girls;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.alvavia.R;
import br.com.alvavia.fragments.girls.profile.PhotoGalleryFragment;
import br.com.alvavia.fragments.girls.profile.ProfileHeaderFragment;
import br.com.alvavia.model.Girl;
import br.com.alvavia.model.Photo;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Arrays;

/**
 * The girl's own profile: her header and her photo gallery, from her own girl record.
 */
public class ProfileFragment extends Fragment {

    private ProfileHeaderFragment mProfileHeaderFragment;
    private PhotoGalleryFragment mPhotoGalleryFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_girl_profile, container, false);
        // The child fragments come from the inflated layout, so these lookups find them only if it
        // declares fragments with these ids.
        mProfileHeaderFragment = (ProfileHeaderFragment) getChildFragmentManager().findFragmentById(R.id.headerFragment);
        mPhotoGalleryFragment = (PhotoGalleryFragment) getChildFragmentManager().findFragmentById(R.id.galleryFragment);
        requestGirlData();
        return rootView;
    }

    private void requestGirlData() {
        final String uri = String.format(AlvaViaClient.URI_GET_GIRL,
                Long.valueOf(AlvaViaSession.get().getUserId()), AlvaViaSession.get().getToken());

        new AsyncTask<Void, Void, JsonObject>() {
            @Override
            protected JsonObject doInBackground(Void... params) {
                JsonObject girlObject = null;
                try {
                    Request request = AlvaViaClient.buildGetRequest(uri);
                    Response response = AlvaViaClient.getClient().newCall(request).execute();
                    String responseJson = response.body().string();
                    Log.i("AlvaVia.Girl.Profile", responseJson);
                    // Any failure, including a response that is not a JSON object, leaves
                    // girlObject null.
                    girlObject = new JsonParser().parse(responseJson).getAsJsonObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return girlObject;
            }

            @Override
            protected void onPostExecute(JsonObject girlObject) {
                // Stops on a failed request or a detached fragment, so neither child is told
                // anything.
                if (girlObject == null || getActivity() == null) {
                    return;
                }
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                mProfileHeaderFragment.onGirlDataReceived(gson.fromJson(girlObject, Girl.class));
                mPhotoGalleryFragment.onGirlPhotosDataReceived(
                        Arrays.asList(gson.fromJson(girlObject.get("photos"), Photo[].class)));
            }
        }.execute();
    }
}
