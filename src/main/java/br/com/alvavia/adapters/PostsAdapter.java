/*
 * Binds a list of Post objects to ListView rows, inflating posts_row and keeping its child views
 * in a ViewCache stored as the row's tag. For each row, getView first attaches click listeners and
 * then fills the views. The filling step stores post ids, girl ids and the dial string as view
 * tags, and the listeners read them back when tapped. Like, unlike and flag actions send
 * form-encoded POST requests that carry the session token through OkHttp's asynchronous enqueue.
 * They then return to the main looper through a Handler to update the shared Post, the button
 * state and the row progress bar. The list passed to the constructor is kept by reference, so
 * addPosts and clearAllPosts also change the caller's list.
 */
package br.com.alvavia.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.activities.GirlProfileActivity;
import br.com.alvavia.activities.girls.HomeActivity;
import br.com.alvavia.imageslider.FullScreenViewActivity;
import br.com.alvavia.model.AccountType;
import br.com.alvavia.model.Post;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the posts ListView.
 */
public class PostsAdapter extends BaseAdapter {

    private static LruCache<Integer, Bitmap> sBitmapCache = new LruCache<>(4194304);

    /**
     * Backing list shared with the caller; every position given to getItem, getItemViewType and
     * the click listeners indexes into it.
     */
    private List<Post> mPosts;
    /**
     * Used to inflate rows, start activities, show toasts and build main-looper handlers. The
     * photo, profile and flag actions and the row text use it as an Activity, so the adapter needs
     * an Activity context.
     */
    private Context mContext;
    private AlertDialog.Builder mDialogBuilder;
    private AlertDialog mFlagDialog;

    public PostsAdapter(Context context, List<Post> posts) {
        mContext = context;
        mPosts = posts;
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    public Post getItem(int i) {
        return mPosts.get(i);
    }

    /**
     * Linear scan that uses equals on each post's id and stops at the first match. For example,
     * ids [5, 9, 9] searched for 9 give 1, and an id not in the list gives -1.
     */
    public int getItemPositionById(Long id){
        int position = -1;
        for (int i = 0; i < mPosts.size(); i++) {
            if (mPosts.get(i).getId().equals(id)) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the signed-in user's own posts and type 1 everyone else's.
        Post p = getItem(position);

        // The girl id is turned into text so it can be compared with the session user id. For
        // example, id 42 becomes "42".
        String strGirlId = String.valueOf(p.getGirl().getId());

        return (strGirlId.equals(AlvaViaSession.get().getUserId())) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two row kinds, matching the 0 and 1 from getItemViewType, so the ListView hands a
        // recycled own-post row only to another own-post position.
        return 2;
    }


    /**
     * Appends after the existing posts, so current positions stay the same, then asks the list to
     * redraw.
     */
    public void addPosts(List<Post> newPosts) {
        mPosts.addAll(newPosts);
        notifyDataSetChanged();
    }

    public void clearAllPosts() {
        mPosts.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, not a copy. The cast only succeeds when the constructor was
     * given an ArrayList.
     */
    public ArrayList<Post> getAllPosts() {
        return (ArrayList<Post>) mPosts;
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so it changes when posts shift. Use getItemPositionById
        // to find a post by its own id.
        return i;
    }


    /**
     * Child views of one row, found once at inflation and reused while the row is recycled.
     */
    static class ViewCache {
        TextView likesCountTextView;
        ImageView photoImageView;
        ImageButton likeButton;
        ImageButton locateButton;
        Button callButton;
        ProgressBar progressBar;
        ImageView girlAvatarImageView;
        TextView girlNameTextView;
        TextView girlPhoneTextView;
        Button flagButton;
        ViewGroup girlInfoViewGroup;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewCache viewCache;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.posts_row, parent, false);
            viewCache = new ViewCache();

            viewCache.photoImageView = (ImageView) convertView.findViewById(R.id.postPhotoImageView);
            // Marks the photo as not yet loaded under a keyed tag. This keyed tag is separate from
            // the plain tag that setUpPostRow later sets to the girl id.
            viewCache.photoImageView.setTag(R.id.TAG_IMAGE_BITMAP_LOADED, false);
            viewCache.likesCountTextView = (TextView) convertView.findViewById(R.id.postLikeCountTextView);
            viewCache.likeButton = (ImageButton) convertView.findViewById(R.id.postLikeButton);
            viewCache.locateButton = (ImageButton) convertView.findViewById(R.id.postLocateButton);
            viewCache.callButton = (Button) convertView.findViewById(R.id.postCallButton);
            viewCache.progressBar = (ProgressBar) convertView.findViewById(R.id.postLoadingProgressBar);
            viewCache.girlNameTextView = (TextView) convertView.findViewById(R.id.postGirlNameTextView);
            viewCache.girlPhoneTextView = (TextView) convertView.findViewById(R.id.postGirlPhoneTextView);
            viewCache.girlAvatarImageView = (ImageView) convertView.findViewById(R.id.postGirlAvatarImageView);
            viewCache.girlInfoViewGroup = (ViewGroup) convertView.findViewById(R.id.post_user_data);
            viewCache.flagButton = (Button) convertView.findViewById(R.id.postFlagPhotoButton);

            // Own-post rows hide the locate button and show a dimmed, disabled like button. This
            // happens only at inflation and relies on recycling by view type to keep the row kind
            // stable.
            if (getItemViewType(position) == 0) {
                viewCache.locateButton.setVisibility(View.INVISIBLE);
                viewCache.likeButton.setEnabled(false);
                viewCache.likeButton.setAlpha(0.5f);
            }

            convertView.setTag(viewCache);

        } else {
            // A recycled row reuses the ViewCache stored when it was inflated.
            viewCache = (ViewCache) convertView.getTag();
        }

        // Listeners are attached again on every bind, recycled rows included, so each one captures
        // the current position and not the one the row was first built for.
        setUpListeners(position, viewCache);
        // Runs after the listeners are set but before the row is returned, so the tags the
        // listeners read are in place before any tap.
        setUpPostRow(position, viewCache);
        return convertView;
    }

    /**
     * Every listener closes over position and viewCache. The ids are read from view tags at tap
     * time, and each network result is posted back to the main thread before any view is touched.
     */
    private void setUpListeners(final int position, final ViewCache viewCache) {
        viewCache.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled at once so a second tap cannot send another request before this one
                // answers. Each failure or response path below enables it again.
                viewCache.likeButton.setEnabled(false);

                Log.d("Post.LikeButton.Clicked", String.format("Like button for post.id %d clicked", view.getTag()));

                // Get post Id number from view tag
                final Long photoId = (Long) view.getTag();

                // Get referent post object
                final Post post = getItem(position);

                // Check if user already like it
                if (!post.getUserLiked()) {
                    // Build like client
                    final OkHttpClient client = AlvaViaClient.getClient();
                    // The token travels in the form body, and the photo id goes into the URI
                    // template below.
                    final RequestBody body = new FormEncodingBuilder()
                            .add("token", AlvaViaSession.get().getToken())
                            .build();
                    // The tag holds post.getId(), set in setUpPostRow, so this is the id of the
                    // tapped post.
                    String uri = String.format(AlvaViaClient.URI_LIKE_PHOTO, photoId);
                    final Request request = new Request.Builder()
                            .url(AlvaViaClient.getFullURL(uri))
                            .post(body)
                            .build();

                    Log.i("REQUEST", request.urlString());
                    // The row progress bar shows until the matching dismiss in onFailure or
                    // onResponse.
                    AlvaViaUtils.showProgressBar(viewCache.progressBar);

                    client.newCall(request).enqueue(new Callback() {
                        // OkHttp runs these callbacks off the UI thread. This handler on the main
                        // looper lets them change views safely through post().
                        final Handler mHandler = new Handler(mContext.getMainLooper());

                        @Override
                        public void onFailure(final Request request, IOException e) {
                            e.printStackTrace();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the plain like icon comes back, because the post
                                    // was not liked.
                                    viewCache.likeButton.setBackgroundResource(R.drawable.like_icon);
                                    viewCache.likeButton.setEnabled(true);
                                    AlvaViaUtils.dismissProgressBar(viewCache.progressBar);
                                }
                            });
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                            // The body is read here on the callback thread only for logging. The
                            // runnable checks nothing but the status.
                            Log.d("Post.Like response", response.body().string());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The count is changed locally by one instead of being read
                                    // from the response. For example, 7 likes becomes 8. The post
                                    // captured at the tap is changed, even if the list was reloaded
                                    // meanwhile.
                                    if (response.isSuccessful()) {
                                        post.setLikes(post.getLikes() + 1);
                                        post.setUserLiked(true);
                                    } else {
                                        // A non-success status leaves the post unchanged and shows
                                        // the shared like error message.
                                        Toast.makeText(mContext, R.string.error_like, Toast.LENGTH_SHORT).show();
                                    }
                                    viewCache.likeButton.setEnabled(true);
                                    // Redraws every row, so setUpPostRow reads the new count and
                                    // icon from the updated post.
                                    notifyDataSetChanged();
                                    AlvaViaUtils.dismissProgressBar(viewCache.progressBar);

                                }
                            });
                        }
                    });
                } else {// Remove like from User

                    // Build unlike client
                    final OkHttpClient client = AlvaViaClient.getClient();
                    final RequestBody body = new FormEncodingBuilder()
                            .add("token", AlvaViaSession.get().getToken())
                            .build();
                    // Same request shape as a like, sent to the unlike URI template with the same
                    // photo id.
                    String uri = String.format(AlvaViaClient.URI_UNLIKE_PHOTO, photoId);
                    final Request request = new Request.Builder()
                            .url(AlvaViaClient.getFullURL(uri))
                            .post(body)
                            .build();

                    Log.i("REQUEST", request.urlString());
                    AlvaViaUtils.showProgressBar(viewCache.progressBar);

                    client.newCall(request).enqueue(new Callback() {
                        final Handler mHandler = new Handler(mContext.getMainLooper());

                        @Override
                        public void onFailure(final Request request, IOException e) {
                            e.printStackTrace();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The post stays liked, so its icon does too.
                                    viewCache.likeButton.setBackgroundResource(R.drawable.liked_icon);
                                    viewCache.likeButton.setEnabled(true);
                                    AlvaViaUtils.dismissProgressBar(viewCache.progressBar);
                                }
                            });
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                            // The body is consumed here for logging only; the runnable checks just
                            // the status.
                            Log.d("Post.Like response", response.body().string());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (response.isSuccessful()) {
                                        // Mirrors the like branch: 8 likes becomes 7 locally, and
                                        // the liked flag is cleared.
                                        post.setLikes(post.getLikes() - 1);
                                        post.setUserLiked(false);
                                    } else {
                                        Toast.makeText(mContext, R.string.error_like, Toast.LENGTH_SHORT).show();
                                    }
                                    // The redraw sets the like icon from the post again, so a
                                    // successful unlike shows the plain icon.
                                    notifyDataSetChanged();
                                    viewCache.likeButton.setEnabled(true);
                                    AlvaViaUtils.dismissProgressBar(viewCache.progressBar);

                                }
                            });
                        }
                    });
                }
            }
        });

        // Click to show the girl on the map
        viewCache.locateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The locate button's tag is the girl id, set in setUpPostRow.
                Long girlId = (Long) view.getTag();
                Intent goToGirlMap;

                // Open the home screen that matches the account type
                AccountType accountType = AlvaViaSession.get().getAccountType();
                // The session must have an account type here, because equals is called on it. Any
                // type other than GIRL opens the users home screen.
                if (accountType.equals(AccountType.GIRL)) {
                    goToGirlMap = new Intent(mContext, br.com.alvavia.activities.girls.HomeActivity.class);

                } else {
                    goToGirlMap = new Intent(mContext, br.com.alvavia.activities.users.HomeActivity.class);

                }
                // The girl id is passed under the extra key mapGirlId.
                goToGirlMap.putExtra("mapGirlId", girlId);
                Log.i("MAP GIRL ID", String.valueOf(girlId));
                mContext.startActivity(goToGirlMap);
            }
        });

        // Click to call the Phone Number
        viewCache.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Post.CallButton.Clicked", String.format("Call button touched: %s", view.getTag()));
                // The tag holds getPhoneToDial, not the formatted number with prefix shown in the
                // row.
                AlvaViaUtils.callPhoneNumber(mContext, view.getTag().toString());
            }
        });

        // Click to open photo in full screen view
        viewCache.photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("Post.Photo.Clicked", String.format("Photo for ID %s clicked", v.getTag()));
                // Get Post reference object
                Post post = getItem(position);
                // Prepare to open full screen
                Intent goToPhotoPreview = new Intent(v.getContext(), FullScreenViewActivity.class);
                // The photo view's plain tag is the girl id, while the photo id comes from the
                // post at the captured position.
                goToPhotoPreview.putExtra("girlId", (Long) v.getTag());
                goToPhotoPreview.putExtra("photoId", post.getId());
                goToPhotoPreview.putExtra("viewType", "fromPost");
                // Open full screen
                ((Activity) mContext).startActivityForResult(goToPhotoPreview, 1);

            }
        });

        // Click to open the Girl profile who posted the photo
        viewCache.girlInfoViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the photo preview and the profile screen use request code 1, so the hosting
                // activity gets results from either one under the same code.
                Intent goToGirlProfile = new Intent(mContext, GirlProfileActivity.class);
                goToGirlProfile.putExtra("girlId", (Long) v.getTag());
                ((Activity) mContext).startActivityForResult(goToGirlProfile, 1);
            }
        });

        // Click to report an photo
        viewCache.flagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag button's tag is the post id, used both in the URI and as the id
                // recorded in the session.
                final Long photoId = (Long) v.getTag();

                // Two dialogs in a row: a yes/no confirmation, then a single-choice list of
                // reasons. Only OK in the second dialog sends the report, and neither dialog can
                // be dismissed by touching outside it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.report))
                        .setMessage(getActivity().getString(R.string.report_confirmation))
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Set up Array with reasons to show in dialog
                                final String[] flagPhotoReasonArray = getActivity().getResources().getStringArray(R.array.flag_photo_reason_array);

                                // Alert to chose reason and send it
                                AlertDialog.Builder flagDialogBuilder = new AlertDialog.Builder(getActivity());
                                // Item 0 is checked from the start and the choice listener is
                                // null. The picked position is therefore read from the dialog's
                                // ListView when OK is pressed.
                                flagDialogBuilder
                                        .setCancelable(false)
                                        .setTitle(getActivity().getString(R.string.report))
                                        .setSingleChoiceItems(flagPhotoReasonArray, 0, null)
                                        .setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        // Because item 0 is preselected, this position is
                                                        // always an index into the reasons array.
                                                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                                        Log.d("Post.Flag.Sended", String.format("Flag button for post.id %d sended. reason: %s", photoId, flagPhotoReasonArray[selectedPosition]));

                                                        final OkHttpClient client = AlvaViaClient.getClient();
                                                        // The reason is sent as the text of the chosen array
                                                        // entry, not as its index.
                                                        final RequestBody body = new FormEncodingBuilder()
                                                                .add("reason", flagPhotoReasonArray[selectedPosition])
                                                                .add("token", AlvaViaSession.get().getToken())
                                                                .build();

                                                        final String uri = String.format(AlvaViaClient.URI_FLAG_PHOTO, photoId);
                                                        final Request request = new Request.Builder()
                                                                .url(AlvaViaClient.getFullURL(uri))
                                                                .post(body)
                                                                .build();
                                                        Log.i("request", request.urlString());
                                                        // Disabled while the report is in flight. It is
                                                        // re-enabled only when the report fails.
                                                        viewCache.flagButton.setEnabled(false);
                                                        AlvaViaUtils.showProgressBar(viewCache.progressBar);

                                                        client.newCall(request).enqueue(new Callback() {
                                                            // Main-looper handler for this report, so its view
                                                            // changes run on the UI thread.
                                                            final Handler mHandler = new Handler(mContext.getMainLooper());

                                                            @Override
                                                            public void onFailure(Request request, IOException e) {
                                                                e.printStackTrace();
                                                                mHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        viewCache.flagButton.setEnabled(true);
                                                                        AlvaViaUtils.dismissProgressBar(viewCache.progressBar);
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onResponse(final Response response) throws IOException {
                                                                Log.d("Post.Flag", response.body().string());
                                                                // On success the photo id is stored in the session
                                                                // before the UI update. setUpPostRow then keeps this
                                                                // button disabled on later redraws and for recycled
                                                                // rows.
                                                                if (response.isSuccessful()) {
                                                                    AlvaViaSession.get().addUserFlaggedPhoto(photoId);
                                                                }
                                                                mHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        AlvaViaUtils.dismissProgressBar(viewCache.progressBar);
                                                                        // The progress bar is dismissed first on both paths,
                                                                        // so it never stays visible after an answer.
                                                                        if (!response.isSuccessful()) {
                                                                            // Not reported: the button takes another try
                                                                            viewCache.flagButton.setEnabled(true);
                                                                            return;
                                                                        }
                                                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.photo_flagged_text), Toast.LENGTH_LONG).show();
                                                                        viewCache.flagButton.setEnabled(false);
                                                                    }
                                                                });
                                                            }


                                                        });
                                                    }
                                                })
                                        .setNegativeButton(R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    // Cancel does nothing more, and no request is sent.
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });
                                flagDialogBuilder.show();
                            }
                        })
                        .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling the confirmation ends the flow before the reason
                                // dialog is built.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Fills one row from the post at position and sets the tags the listeners read. Because
     * recycled rows keep the previous post's state, the flag enable state and the like icon are
     * set on every branch here.
     */
    private void setUpPostRow(final int position, final ViewCache viewCache) {
        Post post = getItem(position);

        final String photoUrl = post.getCameraRollImageUrl();
        final String avatarUrl = post.getGirl().getAvatar();
        // For example, name N and age 25 give "N, 25 " followed by the localized years word. The
        // years text is added to the format pattern before formatting.
        String girlNameAndAge = String.format(Locale.getDefault(),"%s, %d " + getActivity().getString(R.string.years), post.getGirl().getName(), post.getGirl().getAge());
        String completePhone = "";

        // The dialling prefix is added only when a country code is present. For example, a lookup
        // result of 55 gives "+55 " before the formatted number; otherwise only the formatted
        // number shows.
        if (post.getGirl().getCountryCode() != null) {
            completePhone += "+" + AlvaViaUtils.GetCountryDdi(getActivity(), post.getGirl().getCountryCode()) + " ";
        }
        completePhone += post.getGirl().getFormatedPhoneNumber();


        // Fill the row views
        viewCache.likesCountTextView.setText(post.getLikes().toString());
        viewCache.girlNameTextView.setText(girlNameAndAge);
        viewCache.girlPhoneTextView.setText(completePhone);
        // This is the same post as the one above, read again by position.
        Long photoId = getItem(position).getId();
        List<Long> flaggedPhotos = AlvaViaSession.get().getUserFlags();
        // Both branches are needed: without the else, a recycled row would keep the previous
        // post's disabled flag button.
        if (flaggedPhotos.contains(photoId)) {
            viewCache.flagButton.setEnabled(false);
        } else {
            viewCache.flagButton.setEnabled(true);
        }

        // Text comparison with the session user id, the same test as getItemViewType.
        String strGirlId = String.valueOf(post.getGirl().getId());

        // Own posts always show the liked icon and can't be flagged
        if (strGirlId.equals(AlvaViaSession.get().getUserId())) {
            viewCache.likeButton.setBackgroundResource(R.drawable.liked_icon);
            // This overrides the flagged-list result above, so the user's own posts can never be
            // flagged.
            viewCache.flagButton.setEnabled(false);

        } else {
            // Show liked photos with a different icon
            if (post.getUserLiked()) {
                viewCache.likeButton.setBackgroundResource(R.drawable.liked_icon);
            } else {
                viewCache.likeButton.setBackgroundResource(R.drawable.like_icon);
            }
        }

        // These tags carry what the listeners read back: the post id for like and flag, the girl
        // id for locate, photo and profile, and the dial string for call.
        viewCache.likeButton.setTag(post.getId());
        viewCache.locateButton.setTag(post.getGirl().getId());
        viewCache.flagButton.setTag(post.getId());
        viewCache.callButton.setTag(post.getGirl().getPhoneToDial());
        viewCache.photoImageView.setTag(post.getGirl().getId());
        viewCache.girlInfoViewGroup.setTag(post.getGirl().getId());

        ImageLoadingListener imageLoadingListener;
        // The progress listener is used only for the post photo; the avatar loads without it.
        imageLoadingListener = new AlvaViaUtils.ProgressImageLoadingListener(viewCache.progressBar);

        // Check if girl avatar is approved for show or not
        if (post.getGirl().getApproved() == 1) {

            // The remote avatar loads only when the approved value is exactly 1. Any other value
            // shows the missing-avatar placeholder, which also replaces a recycled row's earlier
            // image.
            ImageLoader.getInstance().displayImage(avatarUrl, viewCache.girlAvatarImageView);
        } else {
            viewCache.girlAvatarImageView.setImageResource(R.drawable.avatar_missing_logo);
        }

        // Load the post photo
        ImageLoader.getInstance().displayImage(photoUrl, viewCache.photoImageView, imageLoadingListener);
    }

    private Activity getActivity() {
        // Returns null when the context is not an Activity. Callers in this class use the result
        // directly.
        return (mContext instanceof Activity) ? (Activity) mContext : null;
    }

    private FragmentManager getFragmentManager() {
        // Returns null under the same condition as getActivity.
        return (getActivity() == null) ? null : getActivity().getFragmentManager();
    }

}
