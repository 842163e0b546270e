/*
 * Fetches the signed-in girl's likes once, when the view is created, on a background task, and
 * keeps the parsed result in mGirlLikes. showLikes then builds a fresh adapter from that result
 * for whichever radio button is checked. The radio group's listener calls showLikes again on each
 * change, so switching kinds never repeats the request. Until the result arrives, showLikes
 * returns at once and the empty view reads loading.
 */
package br.com.alvavia.fragments.girls;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.adapters.GirlLikesAdapter;
import br.com.alvavia.adapters.GirlPhotoLikesAdapter;
import br.com.alvavia.adapters.GirlProfileLikesAdapter;
import br.com.alvavia.model.GirlLikes;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Who liked the girl's photos and her profile: all likes in one list, or only one of the two kinds.
 */
public class LikesFragment extends Fragment {

    private ListView mLikesListView;
    private TextView emptyText;
    private RadioGroup mLikeTypeRadioGroup;
    /**
     * Null until the request finishes, and stays null if it fails; showLikes treats null as
     * nothing to show.
     */
    private GirlLikes mGirlLikes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_girl_likes, container, false);
        mLikesListView = (ListView) rootView.findViewById(R.id.girlLikesListView);
        emptyText = (TextView) rootView.findViewById(R.id.no_like_found);
        mLikeTypeRadioGroup = (RadioGroup) rootView.findViewById(R.id.likeTypeRadioGroup);
        // The empty view replaces the list while the list has no adapter or no rows, so the
        // loading text shows until a filled adapter is set.
        mLikesListView.setEmptyView(emptyText);
        emptyText.setText(R.string.loading);

        mLikeTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showLikes();
            }
        });

        getLikes();
        return rootView;
    }

    private void getLikes() {
        // The user id and token from the session fill the placeholders of the endpoint template,
        // in that order.
        final String uri = String.format(AlvaViaClient.URI_GET_GIRL_LIKES,
                Long.valueOf(AlvaViaSession.get().getUserId()), AlvaViaSession.get().getToken());

        new AsyncTask<Void, Void, GirlLikes>() {
            @Override
            protected GirlLikes doInBackground(Void... params) {
                GirlLikes likes = null;
                try {
                    Request request = AlvaViaClient.buildGetRequest(uri);
                    Response response = AlvaViaClient.getClient().newCall(request).execute();
                    String responseJson = response.body().string();
                    Log.i("AlvaVia.Girl.Likes", responseJson);
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                    likes = gson.fromJson(responseJson, GirlLikes.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return likes;
            }

            @Override
            protected void onPostExecute(GirlLikes likes) {
                mGirlLikes = likes;
                // Switches the empty text from loading to no likes whether or not the request
                // succeeded; with a null result no adapter is set, so this text is what remains.
                emptyText.setText(R.string.no_like_found);
                showLikes();
            }
        }.execute();
    }

    private void showLikes() {
        if (mGirlLikes == null || getActivity() == null) {
            return;
        }
        // With no button checked this is -1, which falls through to the combined branch below.
        int checkedId = mLikeTypeRadioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.photoLikesRadioButton) {
            mLikesListView.setAdapter(new GirlPhotoLikesAdapter(mGirlLikes.getPhotoLikes()));
        } else if (checkedId == R.id.profileLikesRadioButton) {
            mLikesListView.setAdapter(new GirlProfileLikesAdapter(mGirlLikes.getGirlLikes()));
        } else {
            // Typed as Object so both kinds of like fit in one list: photo likes first, then
            // profile likes, each part skipped when it is absent.
            List<Object> allLikes = new ArrayList<Object>();
            if (mGirlLikes.getPhotoLikes() != null) {
                allLikes.addAll(mGirlLikes.getPhotoLikes());
            }
            if (mGirlLikes.getGirlLikes() != null) {
                allLikes.addAll(mGirlLikes.getGirlLikes());
            }
            mLikesListView.setAdapter(new GirlLikesAdapter(allLikes, getActivity()));
        }
    }
}
