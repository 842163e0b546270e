/*
 * Shows the signed-in user's likes as a list loaded from the server in the background.
 * onCreateView builds the list with a first adapter and a "loading" text, wires tap handling, then
 * calls getLikes. getLikes fetches and parses the likes on a worker thread and swaps in a new
 * adapter on the main thread. Tapping a girl like opens her profile, and tapping a photo like
 * opens the full-screen viewer on that photo. The options menu is enabled only while the fragment
 * is attached, so the home button can step back.
 */
package br.com.alvavia.fragments.users;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.activities.GirlProfileActivity;
import br.com.alvavia.adapters.UserLikesAdapter;
import br.com.alvavia.imageslider.FullScreenViewActivity;
import br.com.alvavia.model.GirlLike;
import br.com.alvavia.model.PhotoLike;
import br.com.alvavia.model.UserLikes;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;

import com.daimajia.swipe.util.Attributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LikesFragment extends Fragment {
    private ListView mLikesListView;
    private UserLikes mUserLikes;
    private UserLikesAdapter adapter;
    private TextView emptyText;
    /**
     * True from the start of getLikes until onPostExecute delivers the result.
     */
    private boolean isLoading;
    private String likeType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this the fragment would not get onOptionsItemSelected calls, so the home item
        // would not be handled here; onDetach turns it off again.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_likes, container, false);
        mLikesListView = (ListView) rootView.findViewById(R.id.userLikesListView);
        mLikesListView.setEmptyView(emptyText);
        // Passed to the first adapter; the adapter built in onPostExecute uses the same "profile"
        // literal instead of this field.
        likeType = "profile";
        emptyText = (TextView) rootView.findViewById(R.id.no_like_found);
        // The empty-state text reads "loading" until onPostExecute either replaces it with the
        // no-like message or hides it.
        emptyText.setText(R.string.loading);
        // At this point mUserLikes holds whatever an earlier load left, which is null on first
        // creation; the adapter is replaced once the request finishes.
        adapter = new UserLikesAdapter(mLikesListView.getContext(), mUserLikes, likeType);
        mLikesListView.setAdapter(adapter);

        // Set the Adapter Mode
        adapter.setMode(Attributes.Mode.Single);

        // Item Long Click Listener
        mLikesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Disable onItemClick Behaviour
                return true;
            }
        });
        mLikesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Items come from whichever adapter is set at tap time, so the runtime type
                // decides where to go; any other item type does nothing.
                Object like = adapterView.getAdapter().getItem(position);
                Long girlId;
                if (like instanceof GirlLike) {
                    girlId = ((GirlLike) like).getGirl().getId();
                    // A girl like with no id is skipped rather than opening a profile with no id.
                    if (girlId != null) {
                        Intent goToGirlProfile = new Intent(view.getContext(), GirlProfileActivity.class);
                        goToGirlProfile.putExtra("girlId", girlId);
                        startActivity(goToGirlProfile);
                    }
                } else if (like instanceof PhotoLike) {
                    // Any value other than "fromGallery" sends the viewer down its branch that
                    // downloads the girl's photos and opens on the page whose id equals photoId.
                    girlId = ((PhotoLike) like).getPhoto().getGirl().getId();
                    Long photoId = ((PhotoLike) like).getPhoto().getId();
                    Intent goToPhotoPreview = new Intent(view.getContext(), FullScreenViewActivity.class);
                    goToPhotoPreview.putExtra("girlId", girlId);
                    goToPhotoPreview.putExtra("photoId", photoId);
                    goToPhotoPreview.putExtra("viewType", "fromPost");
                    // Started for a result because the viewer can send back liked and disliked
                    // photo ids through its three-argument finish.
                    startActivityForResult(goToPhotoPreview, 1);
                }
            }
        });
        // The load runs every time the view is created, including when the fragment comes back
        // from the back stack.
        getLikes();
        return rootView;
    }

    public void getLikes() {
        this.isLoading = true;
        AsyncTask<Void, Void, UserLikes> task = new AsyncTask<Void, Void, UserLikes>() {

            @Override
            protected UserLikes doInBackground(Void... params) {
                UserLikes likes;
                try {
                    OkHttpClient client = AlvaViaClient.getClient();
                    Long userId = Long.valueOf(AlvaViaSession.get().getUserId());
                    String token = AlvaViaSession.get().getToken();
                    // %d needs a number, so the session's id is converted first; for example, id
                    // 42 gives "/users/42/likes.json?token=" followed by the session token.
                    String uri = String.format(AlvaViaClient.URI_GET_USER_LIKES, userId, token);
                    // Log only the path, never the token
                    Log.i("URI", uri.split("\\?")[0]);
                    Request request = AlvaViaClient.buildGetRequest(uri);
                    Response response = client.newCall(request).execute();
                    String responseJson = response.body().string();
                    Log.i("RESPOSTA JSON", responseJson);
                    // With the underscore policy a JSON key such as user_id fills a field named
                    // userId.
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                    likes = gson.fromJson(responseJson, UserLikes.class);
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    // On a network, read or parse failure the task returns null, and onPostExecute
                    // builds its adapter from that null.
                    likes = null;
                }
                return likes;
            }

            @Override
            protected void onPostExecute(UserLikes likes) {
                isLoading = false;
                // onPostExecute runs on the main thread, which is why the list and text views can
                // be changed here.
                mUserLikes = likes;
                adapter = new UserLikesAdapter(mLikesListView.getContext(), mUserLikes, "profile");
                mLikesListView.setAdapter(adapter);
                // An empty result switches the text to the no-like message; otherwise the text is
                // made INVISIBLE, which keeps its layout space.
                if(adapter.getCount() == 0) {
                    emptyText.setText(R.string.no_like_found);
                }else{
                    emptyText.setVisibility(View.INVISIBLE);
                }
            }
        };
        task.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like back; when this fragment was opened from ProfileFragment, that
                // pops the back-stack entry and returns there.
                getActivity().onBackPressed();
                status = true;
                break;
            default:
                // Every other item falls back to the default handling and its return value.
                status = super.onOptionsItemSelected(item);
                break;
        }

        return status;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
