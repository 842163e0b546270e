/*
 * Sets up a list with an empty view and an adapter that starts empty, then loads the feed from a
 * background task. refreshPosts is public and can be called again; each call clears the adapter,
 * builds the filtered URL and appends the new posts when the call succeeds. onActivityResult
 * applies like changes straight to the posts the adapter holds instead of loading again, unless a
 * photo was deleted.
 */
package br.com.alvavia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.adapters.PostsAdapter;
import br.com.alvavia.model.Post;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed of the latest approved photos, narrowed by the age and distance filters saved in the
 * preferences. Likes made in the photo viewer or on a profile come back through onActivityResult.
 */
public class PostsFragment extends Fragment {

    private ListView mPostsListView;
    /**
     * Also serves as the status line: it shows the loading text while a request runs and the
     * no-post message after.
     */
    private TextView emptyText;
    private PostsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_posts, container, false);
        mPostsListView = (ListView) rootView.findViewById(R.id.postsListView);
        emptyText = (TextView) rootView.findViewById(R.id.no_post_found);
        // The list shows emptyText whenever the adapter has no posts, so the loading text appears
        // during each refresh.
        mPostsListView.setEmptyView(emptyText);

        adapter = new PostsAdapter(getActivity(), new ArrayList<Post>());
        mPostsListView.setAdapter(adapter);

        refreshPosts();
        return rootView;
    }

    /**
     * Loads the feed again with the filters saved now. 55 years and 200 km are the open top ends;
     * the location goes along only when the distance range is narrowed.
     */
    public void refreshPosts() {
        emptyText.setText(R.string.loading);
        // Old posts are cleared before the new request, so a failed load leaves the list empty.
        adapter.clearAllPosts();

        SharedPreferences preferences = getActivity().getSharedPreferences("br.com.alvavia", Context.MODE_PRIVATE);
        // With no saved filter, the defaults are the open range: 0 to 200 km and 18 to 55 years.
        int minDistance = preferences.getInt("minDistance", 0);
        int maxDistance = preferences.getInt("maxDistance", 200);
        // With the defaults this appends &min_age=18&max_age=55&min_distance=0&max_distance=200
        // after the token path.
        String uri = String.format(AlvaViaClient.URI_GET_LATEST_POSTS, AlvaViaSession.get().getToken())
                + String.format("&min_age=%d&max_age=%d&min_distance=%d&max_distance=%d",
                preferences.getInt("minAge", 18), preferences.getInt("maxAge", 55), minDistance, maxDistance);

        // The default 0..200 range sends no location, while e.g. 0..50 does; if no last location
        // is known, the distances go without coordinates.
        if (minDistance != 0 || maxDistance != 200) {
            Location location = getLastLocation();
            if (location != null) {
                uri += String.format("&latitude=%s&longitude=%s", location.getLatitude(), location.getLongitude());
            }
        }

        final Request request = AlvaViaClient.buildGetRequest(uri);
        // The token is masked before the URL is logged.
        Log.i("URI", request.urlString().replaceAll("token=[^&]*", "token=..."));

        new AsyncTask<Void, Void, List<Post>>() {
            @Override
            protected List<Post> doInBackground(Void... params) {
                // null marks a failed call or a reply Gson could not read; the list then stays
                // empty.
                List<Post> posts = null;
                try {
                    Response response = AlvaViaClient.getClient().newCall(request).execute();
                    String responseJson = response.body().string();
                    Log.i("AlvaVia.Posts", responseJson);
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                    posts = Arrays.asList(gson.fromJson(responseJson, Post[].class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return posts;
            }

            @Override
            protected void onPostExecute(List<Post> posts) {
                if (posts != null) {
                    adapter.addPosts(posts);
                }
                // Whatever the outcome, the status text becomes the no-post message, which is seen
                // only when the list is empty.
                emptyText.setText(R.string.no_post_found);
            }
        }.execute();
    }

    private Location getLastLocation() {
        // The GPS fix is tried first, then the network one; the result is null when neither
        // provider has one.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Request 1 comes back from the photo viewer or a girl's profile: a deleted photo reloads the
     * feed, otherwise each liked or disliked photo in the feed gets its count and icon changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (data.getBooleanExtra("wasPostDeleted", false)) {
            refreshPosts();
            return;
        }
        // Liked ids add one and disliked ids take one away; the casts rely on the extras being
        // ArrayLists of Long.
        changeLikes((ArrayList<Long>) data.getSerializableExtra("likedPhotosIdArray"), 1);
        changeLikes((ArrayList<Long>) data.getSerializableExtra("dislikedPhotosIdArray"), -1);
        // One redraw after both lists are applied.
        adapter.notifyDataSetChanged();
    }

    private void changeLikes(ArrayList<Long> photoIds, int change) {
        if (photoIds == null) {
            return;
        }
        for (Long photoId : photoIds) {
            // Ids that are not in the feed give -1 and are skipped.
            int position = adapter.getItemPositionById(photoId);
            if (position != -1) {
                Post post = adapter.getItem(position);
                post.setLikes(post.getLikes() + change);
                // The sign of change sets the liked flag: +1 marks the post liked and -1 unliked,
                // e.g. a post with 10 likes that gets a like shows 11.
                post.setUserLiked(change > 0);
            }
        }
    }
}
