/*
 * Shows the signed-in user's name and avatar from the session data, with four actions: open the
 * likes list, edit the account, sign out, and recommend the app through WhatsApp. onCreateView
 * wires the buttons and then calls checkSession. The views are filled by setUserData only when
 * session data exists; otherwise the user is sent to sign-in and this activity is finished. When
 * the edit screen returns with request code 2, setUserData reads the session again so the changes
 * show.
 */
package br.com.alvavia.fragments.users;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.activities.SignInActivity;
import br.com.alvavia.activities.users.EditProfileActivity;
import br.com.alvavia.utils.AlvaViaSession;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private SharedPreferences mSharedPreferences;
    private TextView mNameTextView;
    private ImageView mAvatarImageView;
    private Button mLikesButton;
    private Button mMyAccountButton;
    private Button mSignOutButton;
    private Button mRecommendViaWhatsapp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        mAvatarImageView = (ImageView) rootView.findViewById(R.id.userProfileAvatarImageView);
        mNameTextView = (TextView) rootView.findViewById(R.id.userProfileNameTextView);
        mLikesButton = (Button) rootView.findViewById(R.id.userProfileLikesButton);
        mMyAccountButton = (Button) rootView.findViewById(R.id.userProfileMyAccountButton);
        mSignOutButton = (Button) rootView.findViewById(R.id.userProfileSignOutButton);
        mRecommendViaWhatsapp = (Button) rootView.findViewById(R.id.recommendViaWhatsapp);

        mSharedPreferences = getActivity().getSharedPreferences("br.com.alvavia", Context.MODE_PRIVATE);

        mLikesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The likes list replaces this fragment in R.id.container and is added to the back
                // stack, so back or LikesFragment's home item returns here.
                getFragmentManager().beginTransaction()
                        .addToBackStack("user_profile_to_likes")
                        .replace(R.id.container, new LikesFragment())
                        .commit();
            }
        });

        mMyAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToEditProfile = new Intent(getActivity(), EditProfileActivity.class);
                // Request code 2 is the only code onActivityResult reacts to, so it triggers the
                // refresh of name and avatar.
                startActivityForResult(goToEditProfile, 2);
            }
        });

        mSignOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session is cleared before sign-in starts, and the extra tells the sign-in
                // screen to forget the session as well.
                AlvaViaSession.get().destroy();
                getActivity().finish();
                Intent goToSignInActivity = new Intent(getActivity(), SignInActivity.class);
                goToSignInActivity.putExtra("blnForgetSession", true);
                goToSignInActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(goToSignInActivity);
            }
        });

        mRecommendViaWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pm = getActivity().getPackageManager();
                // If WhatsApp is not installed, getPackageInfo throws NameNotFoundException, the
                // catch swallows it and the click does nothing.
                try {

                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    String text = getString(R.string.recommend_whatsapp_text);

                    //Check if package exists or not. If not then code
                    //in catch block will be called
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

                    // Limiting the intent to the WhatsApp package means the chooser lists only
                    // WhatsApp's share targets.
                    waIntent.setPackage("com.whatsapp");

                    waIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(waIntent, "Share with"));

                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        });

        // checkSession may already have finished the activity; setUserData runs only when user
        // data is present, since it reads that data.
        if (checkSession()) {
            setUserData();
        }

        return rootView;
    }


    public void setUserData() {
        JSONObject userData = AlvaViaSession.get().getUserDataJson();
        try {
            // getString throws JSONException when a key is missing; because "avatar" is read
            // first, a missing avatar also leaves the name unset, while a missing name leaves the
            // avatar unloaded.
            String avatarUrl = userData.getString("avatar");
            String userName = userData.getString("name");
            Log.i("userName", userName);
            mNameTextView.setText(userName);

            // The fallback avatar shows while loading and on failure, the image is scaled exactly
            // to the view, and it is kept in the memory cache.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.avatar_missing_logo)
                    .showImageOnLoading(R.drawable.avatar_missing_logo)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true)
                    .build();

            ImageLoader.getInstance().displayImage(avatarUrl, mAvatarImageView, options);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", String.valueOf(requestCode));
        // resultCode is not checked, so even a cancelled edit reads the session again.
        switch (requestCode) {
            case 2:
                setUserData();
                break;
        }
    }

    public boolean checkSession() {
        boolean hasSession = true;
        // Missing user data counts as signed out: the session is destroyed, sign-in starts with
        // NEW_TASK and CLEAR_TASK so the old task is removed, this activity finishes, and the
        // method returns false.
        if (AlvaViaSession.get().getUserDataJson() == null) {
            hasSession = false;
            AlvaViaSession.get().destroy();
            Intent goToSignInActivity = new Intent(getActivity(), SignInActivity.class);
            goToSignInActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(goToSignInActivity);
            getActivity().finish();
        }
        return hasSession;
    }

}
