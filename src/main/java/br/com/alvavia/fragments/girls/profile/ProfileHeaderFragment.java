/*
 * Shows a profile header for one Girl: name, phone, likes count, avatar, and like, locate and call
 * buttons. onCreateView only finds the views. onGirlDataReceived fills them and wires the buttons,
 * so it must come after onCreateView. The like button posts a like or unlike request through the
 * shared OkHttp client and session token. The Girl object's liked flag and like count are the
 * local state; they change only when the server answers with success. OkHttp callbacks come off
 * the main thread, so every view change is posted back through a main-looper Handler.
 */
package br.com.alvavia.fragments.girls.profile;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.activities.girls.HomeActivity;
import br.com.alvavia.model.AccountType;
import br.com.alvavia.model.Girl;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ProfileHeaderFragment extends Fragment {

    private Girl mGirl;

    private TextView mGirlNameTextView;
    private TextView mGirlHeadlineTextView;
    private TextView mGirlInfoTextView;
    private ImageView mGirlAvatarImageView;
    private Button mCallButton;
    private ImageButton mLikeGirlButton;
    private ImageButton mLocateGirlButton;
    private TextView mLikesCountTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_girl_profile_header, container, false);

        mGirlNameTextView = (TextView) rootView.findViewById(R.id.girlProfileHeaderNameTextView);
        mGirlHeadlineTextView = (TextView) rootView.findViewById(R.id.girlProfileHeaderHeadlineTextView);
        mGirlInfoTextView = (TextView) rootView.findViewById(R.id.girlProfileHeaderInfoTextView);
        mGirlAvatarImageView = (ImageView) rootView.findViewById(R.id.girlProfileHeaderAvatarImageView);
        mLikesCountTextView = (TextView) rootView.findViewById(R.id.postLikeCountTextView);
        mLikeGirlButton = (ImageButton) rootView.findViewById(R.id.girlProfileHeaderLikeButton);
        mLocateGirlButton = (ImageButton) rootView.findViewById(R.id.girlProfileHeaderLocateButton);
        mCallButton = (Button) rootView.findViewById(R.id.postCallButton);

        return rootView;
    }

    private void setGirl(final Girl girl) {

        mGirl = girl;
    }

    /**
     * Girl must be non-null, because toString is called before anything else, and getLikes must be
     * non-null for the count text.
     */
    public void onGirlDataReceived(final Girl girl) {

        Log.d("onGirlDataReceived", girl.toString());

        setGirl(girl);

        // The headline shows the phone, for example "+55 " followed by the formatted number when a
        // country code exists; with no country code it shows just the formatted number.
        String completePhone = "";

        if (mGirl.getCountryCode() != null) {

            completePhone += "+" + AlvaViaUtils.GetCountryDdi(getActivity(), mGirl.getCountryCode()) + " ";
        }

        completePhone += mGirl.getFormatedPhoneNumber();

        mGirlNameTextView.setText(mGirl.getName());

        mGirlHeadlineTextView.setText(completePhone);

        //Prepare to dial the girl
        mCallButton.setTag(mGirl.getPhoneToDial());

        mLikesCountTextView.setText(mGirl.getLikes().toString());

        mGirlInfoTextView.setText(AlvaViaUtils.getHeadlineFromGirl(getActivity(), mGirl));

        //Approved ?
        if (mGirl.getApproved() == 1) {

            ImageLoader.getInstance().displayImage(mGirl.getAvatar(), mGirlAvatarImageView);
        } else {
            mGirlAvatarImageView.setImageResource(R.drawable.avatar_missing_logo);
        }


        // The id is turned into a string because the session keeps the user id as a string.
        final String strGirlId = String.valueOf(girl.getId());

        //If the profile is my own, simply disable the like button
        //And make it look like it is liked

        if (strGirlId.equals(AlvaViaSession.get().getUserId()))
        {
            //Disable button, it is me
            mLikeGirlButton.setEnabled(false);
            // On your own profile the button is disabled and shown half-transparent with the liked
            // icon. The locate button is hidden but still takes up its space.
            mLikeGirlButton.setBackgroundResource(R.drawable.liked_icon);
            mLikeGirlButton.setAlpha(0.5f);
            mLocateGirlButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            //If I already liked this girl
            if (girl.getUserLiked() == true) {

                mLikeGirlButton.setBackgroundResource(R.drawable.liked_icon);
            } else {
                mLikeGirlButton.setBackgroundResource(R.drawable.like_icon);
            }
        }

        // The listener is still attached on your own profile, but a disabled button gets no
        // clicks.
        mLikeGirlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                //Disable button when started doing request
                mLikeGirlButton.setEnabled(false);

                final Long girlId = girl.getId();

                // The choice between like and unlike reads girl.getUserLiked at click time, and
                // this flag is updated only after a successful response.
                if (girl.getUserLiked() == false) {

                    Log.d("Girl.LikeButton.Clicked", String.format("Like button for girl.id %d clicked", girlId));

                    OkHttpClient client = AlvaViaClient.getClient();

                    // Both requests send the same form body, the user id and the session token;
                    // only the URI template differs.
                    RequestBody body = new FormEncodingBuilder().add("girl_like[user_id]", AlvaViaSession.get().getUserId()).add("token", AlvaViaSession.get().getToken()).build();

                    // The URI template takes the girl id through String.format, and getFullURL
                    // builds the complete address from it.
                    String uri = String.format(AlvaViaClient.URI_LIKE_GIRL, girlId);

                    Request request = new Request.Builder().url(AlvaViaClient.getFullURL(uri)).post(body).build();

                    // The dialog is shown before the request is queued. Each callback dismisses it
                    // on the main thread.
                    final ProgressDialog progressDialog = AlvaViaUtils.showProgressDialog(v.getContext(), getActivity().getString(R.string.wait), getActivity().getString(R.string.liking_profile));

                    client.newCall(request).enqueue(new Callback() {

                        // Built on the main looper so Runnables posted from OkHttp's worker thread
                        // run where views may be touched.
                        Handler mHandler = new Handler(v.getContext().getMainLooper());

                        @Override
                        public void onFailure(Request request, IOException e) {

                            e.printStackTrace();

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLikeGirlButton.setEnabled(true);
                                    // A network failure puts back the not-liked icon, because the
                                    // count and flag were never changed.
                                    mLikeGirlButton.setBackgroundResource(R.drawable.like_icon);
                                    AlvaViaUtils.dismissProgressDialog(progressDialog);
                                }
                            });
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {

                            // The body is read here on the worker thread before posting. Only the
                            // Response object goes to the Runnable, and the Runnable uses only
                            // isSuccessful.
                            Log.d("Girl.Like", response.body().string());

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    AlvaViaUtils.dismissProgressDialog(progressDialog);

                                    mLikeGirlButton.setEnabled(true);

                                    // Any non-2xx status counts as failure. On success the count
                                    // is raised by one locally, for example 5 to 6, with no fresh
                                    // read from the server.
                                    if (response.isSuccessful()) {

                                        mLikeGirlButton.setBackgroundResource(R.drawable.liked_icon);
                                        girl.setLikes(girl.getLikes() + 1);
                                        mLikesCountTextView.setText(String.valueOf(girl.getLikes()));
                                        girl.setUserLiked(true);

                                    } else {
                                        // On failure the icon was never changed, so only a toast
                                        // is shown.
                                        Toast.makeText(getActivity(), getString(R.string.error_like), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                } else {

                    Log.i("unlike", "unlike girl profile");

                    OkHttpClient client = AlvaViaClient.getClient();

                    RequestBody body = new FormEncodingBuilder().add("girl_like[user_id]", AlvaViaSession.get().getUserId()).add("token", AlvaViaSession.get().getToken()).build();

                    String uri = String.format(AlvaViaClient.URI_UNLIKE_GIRL, girlId);

                    Request request = new Request.Builder().url(AlvaViaClient.getFullURL(uri)).post(body).build();

                    // For unlike the icon changes before the request is sent. A network failure
                    // or a non-success status puts the liked icon back.
                    mLikeGirlButton.setBackgroundResource(R.drawable.like_icon);

                    // The same waiting text is shown for unlike as for like.
                    final ProgressDialog progressDialog = AlvaViaUtils.showProgressDialog(v.getContext(), getActivity().getString(R.string.wait), getActivity().getString(R.string.liking_profile));

                    client.newCall(request).enqueue(new Callback() {

                        Handler mHandler = new Handler(v.getContext().getMainLooper());

                        @Override
                        public void onFailure(Request request, IOException e) {

                            e.printStackTrace();

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLikeGirlButton.setEnabled(true);
                                    // A failed unlike undoes the early icon change and leaves the
                                    // count and flag alone.
                                    mLikeGirlButton.setBackgroundResource(R.drawable.liked_icon);
                                    AlvaViaUtils.dismissProgressDialog(progressDialog);
                                }
                            });
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {

                            Log.d("Girl.Like", response.body().string());

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    AlvaViaUtils.dismissProgressDialog(progressDialog);

                                    mLikeGirlButton.setEnabled(true);

                                    if (response.isSuccessful()) {

                                        mLikeGirlButton.setBackgroundResource(R.drawable.like_icon);
                                        // On success the count drops by one, for example 6 to 5,
                                        // and the flag turns false so the next click sends a like.
                                        girl.setLikes(girl.getLikes() - 1);
                                        mLikesCountTextView.setText(String.valueOf(girl.getLikes()));
                                        girl.setUserLiked(false);

                                    } else {
                                        mLikeGirlButton.setBackgroundResource(R.drawable.liked_icon);
                                        Toast.makeText(getActivity(), getString(R.string.error_like), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        mLocateGirlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                Long girlId = girl.getId();

                // The map screen is chosen by account type. A GIRL account goes to the girls'
                // HomeActivity; any other type goes to the users' one.
                AccountType accountType = AlvaViaSession.get().getAccountType();

                Intent goToGirlMap;

                if (accountType.equals(AccountType.GIRL)) {
                    goToGirlMap = new Intent(getActivity(), HomeActivity.class);
                } else {
                    goToGirlMap = new Intent(getActivity(), br.com.alvavia.activities.users.HomeActivity.class);
                }

                // The target activity receives the id as a Long under "mapGirlId".
                goToGirlMap.putExtra("mapGirlId", girlId);

                startActivity(goToGirlMap);
            }
        });

        mCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Dial the number stored in the button tag
                Log.d("Post.CallButton.Clicked", String.format("Call button touched: %s", v.getTag()));
                // v.getTag() holds the dial number set in onGirlDataReceived; if it were null,
                // toString would throw.
                AlvaViaUtils.callPhoneNumber(v.getContext(), v.getTag().toString());
            }
        });
    }
}
