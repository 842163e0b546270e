/*
 * Shows the photos of one list full screen, one per page of a vertical pager, and lets the viewer
 * like, unlike or delete them through asynchronous OkHttp requests. Each page is built in
 * instantiateItem, whose click handlers post server replies back to the main looper with a Handler
 * before they touch views or data. On success they change the shared photo list (like count, liked
 * flag or removal) and call notifyDataSetChanged, which rebuilds the pages. Two id lists record
 * the net like and unlike changes made while the adapter lives, and both go to the activity's
 * finish when the page is closed or a photo is deleted.
 */
package br.com.alvavia.imageslider.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.imageslider.FullScreenViewActivity;
import br.com.alvavia.imageslider.helper.TouchImageView;
import br.com.alvavia.imageslider.verticalviewerpager.VerticalPagerAdapter;
import br.com.alvavia.imageslider.verticalviewerpager.VerticalViewPager;
import br.com.alvavia.model.Photo;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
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

/**
 * Pages come from VerticalPagerAdapter; each page object is the inflated layout view itself.
 */
public class FullScreenImageAdapter extends VerticalPagerAdapter {

    private FullScreenViewActivity _activity;
    /**
     * The list passed in, not a copy, so likes and removals done here also change the caller's
     * list.
     */
    private List<Photo> mPhotos;
    private Context mContext;

    private LayoutInflater inflater;

    /**
     * Reassigned on every instantiateItem call, so these hold the views of the most recently built
     * page only.
     */
    private TouchImageView imgDisplay;
    private Button btnClose;
    private Button btnDelete;
    private TextView photoLikeCountTextView;
    private ImageButton btnLike;
    private ProgressBar progressBar;
    /**
     * When it equals the signed-in user's id, pages offer delete instead of like.
     */
    private String girlId;
    /**
     * Ids liked during this adapter's life that did not cancel an earlier unlike; an id sits in at
     * most one of the two lists after each successful reply.
     */
    private ArrayList<Long> likedPhotosIdArray;
    /**
     * Ids unliked during this adapter's life that did not cancel an earlier like; handed to the
     * activity with likedPhotosIdArray.
     */
    private ArrayList<Long> dislikedPhotosIdArray;


    public FullScreenImageAdapter(FullScreenViewActivity activity,
                                  ArrayList<Photo> photos, Context context, String girlId) {
        this._activity = activity;
        this.mPhotos = photos;
        this.mContext = context;
        this.girlId = girlId;
        likedPhotosIdArray = new ArrayList<Long>();
        dislikedPhotosIdArray = new ArrayList<Long>();
    }

    @Override
    public int getCount() {
        return this.mPhotos.size();
    }

    /**
     * Always reports the item position as changed (POSITION_NONE), so every page
     * is recreated when notifyDataSetChanged() is called.
     */
    @Override
    public int getItemPosition(Object object) {
        // Every like or unlike call to notifyDataSetChanged() rebuilds the visible pages, which
        // refreshes the icon and the count.
        return POSITION_NONE;
    }

    /**
     * Reads the shared list directly, so an out-of-range position throws from ArrayList.get.
     */
    public Photo getItem(int position) {
        return this.mPhotos.get(position);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Pages are created one after another, so these view fields always point at the newest
        // page. The click handlers below capture this page's button and progress bar as locals.
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View viewLayout = inflater.inflate(R.layout.gallery_layout_fullscreen_image, container,
                false);
        imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        btnClose = (Button) viewLayout.findViewById(R.id.btnClose);
        btnDelete = (Button) viewLayout.findViewById(R.id.btnDelete);
        btnLike = (ImageButton) viewLayout.findViewById(R.id.btnFullImageLike);
        photoLikeCountTextView = (TextView) viewLayout.findViewById(R.id.photoLikeCountTextView);
        progressBar = (ProgressBar) viewLayout.findViewById(R.id.imageLoadingProgressBar);
        // A null liked flag becomes false here, so unboxing it below and in the like handler
        // cannot throw.
        if(mPhotos.get(position).getUserLiked() == null) {
            mPhotos.get(position).setUserLiked(false);
        }

        // if the photo is liked already set it as liked, otherwise it will be displayed
        // as unliked
        if (mPhotos.get(position).getUserLiked()) {
            btnLike.setBackgroundResource(R.drawable.liked_icon);
        }
        // The page owner sees only the delete button; anyone else sees the like button and the
        // count. The count text is still set below even when hidden.
        if (AlvaViaSession.get().getUserId().equals(girlId)){
            btnDelete.setVisibility(View.VISIBLE);
            btnLike.setVisibility(View.GONE);
            photoLikeCountTextView.setVisibility(View.GONE);
        } else {
            btnDelete.setVisibility(View.GONE);
            btnLike.setVisibility(View.VISIBLE);
            photoLikeCountTextView.setVisibility(View.VISIBLE);
        }
        photoLikeCountTextView.setText(String.valueOf(mPhotos.get(position).getLikes()));
        // The listener gets this page's progress bar, so it is tied to this page's image load.
        ImageLoadingListener listener = new AlvaViaUtils.ProgressImageLoadingListener(progressBar);

        // Black while loading, scaled exactly to the view, EXIF orientation applied, kept in the
        // memory cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.black)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .cacheInMemory(true)
                .build();

        ImageLoader.getInstance().displayImage(
                mPhotos.get(position).getOriginalImageUrl(),
                imgDisplay, options, listener);

        // Without these locals the callbacks would read the fields, which a later page may already
        // have reassigned, and would enable or hide another page's views.
        final ImageButton btnLike = this.btnLike;
        final ProgressBar progressBar = this.progressBar;
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stays disabled until the reply or the failure arrives; both paths enable it
                // again, so one photo cannot have two requests in flight from this button.
                btnLike.setEnabled(false);
                Photo objPhoto = mPhotos.get(position);
                Long photoId = objPhoto.getId();
                // The branch follows the photo's liked flag, not the icon, so a like and an unlike
                // are never both sent for the same state.
                if (!objPhoto.getUserLiked()) {
                    final OkHttpClient client = AlvaViaClient.getClient();
                    RequestBody body = new FormEncodingBuilder()
                            .add("token", AlvaViaSession.get().getToken())
                            .build();
                    // The photo id fills the template; the token travels in the form body.
                    String uri = String.format(AlvaViaClient.URI_LIKE_PHOTO, photoId);
                    Request request = new Request.Builder()
                            .url(AlvaViaClient.getFullURL(uri))
                            .post(body)
                            .build();
                    AlvaViaUtils.showProgressBar(progressBar);
                    // enqueue returns at once and OkHttp calls back on a background thread, hence
                    // the Handler below.
                    client.newCall(request).enqueue(new Callback() {
                        // Built when the callback object is created, inside onClick on the main
                        // thread, and bound to the main looper so its posts run there.
                        Handler mHandler = new Handler(mContext.getMainLooper());

                        @Override
                        public void onFailure(Request request, IOException e) {
                            // A network failure only restores the button and progress bar; no
                            // photo state or id list changes and no message is shown.
                            e.printStackTrace();
                            mHandler.post(new Runnable() {
                                public void run() {
                                    btnLike.setEnabled(true);
                                    AlvaViaUtils.dismissProgressBar(progressBar);
                                }
                            });
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                            // The body can be read only once and is read here on the background
                            // thread; the posted runnable only checks the status code.
                            Log.d("Post.Like", response.body().string());
                            mHandler.post(new Runnable() {
                                public void run() {
                                    btnLike.setEnabled(true);
                                    AlvaViaUtils.dismissProgressBar(progressBar);
                                    // A non-2xx reply shows the error toast and leaves the count,
                                    // the flag and both id lists as they were.
                                    if (response.isSuccessful()) {
                                        // Liking after an unlike in the same session just cancels
                                        // the pending unlike. Otherwise it is recorded as a new
                                        // like.
                                        int likedPhotoPosition = dislikedPhotosIdArray.indexOf(mPhotos.get(position).getId());
                                        Log.i("liked Photo Position", String.valueOf(likedPhotoPosition));
                                        // Example: photo 7 is unliked, so 7 goes into the dislike
                                        // list; liking it again finds 7 at index 0 and removes it,
                                        // leaving 7 in neither list, which matches no net change.
                                        if (likedPhotoPosition != -1) {
                                            // indexOf returned an int, so this calls remove by
                                            // index rather than remove by Long value.
                                            dislikedPhotosIdArray.remove(likedPhotoPosition);
                                        } else {
                                            likedPhotosIdArray.add(mPhotos.get(position).getId());
                                        }
                                        // The count shown is adjusted locally by one rather than
                                        // read back from the server.
                                        mPhotos.get(position).setLikes(mPhotos.get(position).getLikes() + 1);
                                        mPhotos.get(position).setUserLiked(true);
                                        notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(mContext, R.string.error_like, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Mirror of the like branch, with the unlike template and the opposite list
                    // updates.
                    final OkHttpClient client = AlvaViaClient.getClient();
                    RequestBody body = new FormEncodingBuilder()
                            .add("token", AlvaViaSession.get().getToken())
                            .build();
                    String uri = String.format(AlvaViaClient.URI_UNLIKE_PHOTO, photoId);
                    Request request = new Request.Builder()
                            .url(AlvaViaClient.getFullURL(uri))
                            .post(body)
                            .build();
                    AlvaViaUtils.showProgressBar(progressBar);
                    client.newCall(request).enqueue(new Callback() {
                        Handler mHandler = new Handler(mContext.getMainLooper());

                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                            mHandler.post(new Runnable() {
                                public void run() {
                                    btnLike.setEnabled(true);
                                    AlvaViaUtils.dismissProgressBar(progressBar);
                                }
                            });
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                            Log.d("Post.Unlike", response.body().string());
                            mHandler.post(new Runnable() {
                                public void run() {
                                    // Same restore as the like reply, in the other order; both run
                                    // before the status check, so the button comes back on errors
                                    // too.
                                    AlvaViaUtils.dismissProgressBar(progressBar);
                                    btnLike.setEnabled(true);
                                    if (response.isSuccessful()) {
                                        // Example: photo 7 liked earlier sits in the like list, so
                                        // unliking removes it there instead of adding 7 to the
                                        // dislike list.
                                        int dislikedPhotoPosition = likedPhotosIdArray.indexOf(mPhotos.get(position).getId());
                                        Log.i("Disliked Photo Position", String.valueOf(dislikedPhotoPosition));
                                        // Photo id is not found the already liked list, add the photo id to the dislike list
                                        if (dislikedPhotoPosition == -1) {
                                            dislikedPhotosIdArray.add(mPhotos.get(position).getId());
                                        } else {
                                            // Photo id is already in the like list, remove it from there
                                            likedPhotosIdArray.remove(dislikedPhotoPosition);
                                        }
                                        // Decrements locally, so a like followed by an unlike
                                        // returns the shown count to its start.
                                        mPhotos.get(position).setLikes(mPhotos.get(position).getLikes() - 1);
                                        mPhotos.get(position).setUserLiked(false);
                                        notifyDataSetChanged();
                                    } else {
                                        // Unlike failures reuse the like error text.
                                        Toast.makeText(mContext, R.string.error_like, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        // Deletion needs confirmation; choosing no just closes the dialog.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(viewLayout.getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_photo_confirmation)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the position this page was created for to find the photo to
                                // delete.
                                Photo objPhoto = mPhotos.get(position);
                                Log.i("Delete Photo", "Id: " + objPhoto.getId() + "Position: " + position);
                                deletePhoto(objPhoto.getId(), position);
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });

        // close button click event
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // false tells the activity no photo was deleted; deletePhoto passes true instead.
                _activity.finish(false, likedPhotosIdArray, dislikedPhotosIdArray);
            }
        });

        ((VerticalViewPager) container).addView(viewLayout);

        // This view is the key that isViewFromObject compares against.
        return viewLayout;
    }

    /**
     * Sends a DELETE with the token placed in the URI template instead of a body. On a 2xx reply
     * it removes the photo at position, refreshes the pager and finishes the activity with true
     * and both id lists; on failure or any other status it shows a toast and changes nothing.
     */
    private void deletePhoto(Long photoId, final int position) {
        final OkHttpClient client = AlvaViaClient.getClient();
        String token = AlvaViaSession.get().getToken();
        String uri = String.format(AlvaViaClient.URI_DELETE_PHOTO, photoId, token);
        Request request = new Request.Builder()
                .url(AlvaViaClient.getFullURL(uri))
                .delete()
                .build();
        client.newCall(request).enqueue(new Callback() {
            Handler mHandler = new Handler(mContext.getMainLooper());
            @Override
            public void onFailure(Request request, IOException e) {
                // Nothing in the list changes on a network failure, so the page stays as it was.
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, R.string.unable_delete_photo, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                Log.d("Photo.Delete", response.body().string());
                // The pager may only see its list change on the main thread, and told of it
                mHandler.post(new Runnable() {
                    public void run() {
                        if (!response.isSuccessful()) {
                            Toast.makeText(mContext, R.string.unable_delete_photo, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // position is an int, so this removes by index from the shared list.
                        mPhotos.remove(position);
                        notifyDataSetChanged();
                        // Closes right after a delete, so the rebuilt pager is not browsed
                        // further.
                        _activity.finish(true, likedPhotosIdArray, dislikedPhotosIdArray);
                    }
                });
            }
        });
    }

    /**
     * Removal is posted to the main looper rather than done at once, so the view leaves the
     * container after the pager's current work. The cast needs the page layout's root to be a
     * RelativeLayout.
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                ((VerticalViewPager) container).removeView((RelativeLayout) object);
            }
        });
    }
}
