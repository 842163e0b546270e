/*
 * Backs a swipeable list of the current user's likes, showing either liked profiles or liked
 * photos depending on the type string given at construction. The swipe adapter calls generateView
 * once for each new row and fillValues each time a row is bound. fillValues stamps the row's
 * position on its delete icon, and the delete listener set up in generateView reads that position
 * back to find the like. Deleting posts an unlike request through the shared HTTP client. Then, on
 * the main thread, it removes the like from the UserLikes lists this adapter shares with its
 * creator and refreshes the list.
 */
package br.com.alvavia.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.model.GirlLike;
import br.com.alvavia.model.PhotoLike;
import br.com.alvavia.model.UserLikes;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

	public class UserLikesAdapter extends BaseSwipeAdapter {
	
		private Context mContext;
		private UserLikes mLikes;
		/**
		 * Selects which list of mLikes the adapter reads: "profile" uses the girl likes and any
		 * other value the photo likes. getCount, getItem, fillValues and the delete handler all
		 * branch on it.
		 */
		private String mType;
		
		/**
		 * Holds a row's child views; fillValues builds a new one on each bind and replaces the
		 * row's tag with it.
		 */
		static class ViewCache{
			ImageView girlAvatarImageView;
			TextView girlNameTextView;
			TextView girlHeadlineTextView;
			ImageView deleteLikeImageView;
			SwipeLayout swipeLayout;
		}
		
		public UserLikesAdapter (Context ctx, UserLikes likes, String type){
			mContext = ctx;
			mLikes = likes;
			mType = type;
		}
		
		@Override
		public int getCount() {
			int count = 0;
			if (mType == "profile"){
				if(mLikes != null && mLikes.getGirlLikes() != null){
					count = mLikes.getGirlLikes().size();	
				}
			}
			else {
				if(mLikes != null && mLikes.getPhotoLikes() != null){
					count = mLikes.getPhotoLikes().size();
				}
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			return (mType == "profile" ? mLikes.getGirlLikes().get(position) : mLikes.getPhotoLikes().get(position));
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}
		
		@Override
		public View generateView(int position, ViewGroup parent) {
			// Each generated row gets its own view cache in its tag and its own delete listener,
			// which reads the position that fillValues last bound to the row.
			View v = LayoutInflater.from(mContext).inflate(R.layout.user_likes_row, parent, false);
			ViewCache viewCache = new ViewCache();
			viewCache.girlAvatarImageView = (ImageView) v.findViewById(R.id.userLikePhotoImageView);
			viewCache.girlNameTextView = (TextView) v.findViewById(R.id.userLikeNameTextView);
			viewCache.girlHeadlineTextView = (TextView) v.findViewById(R.id.userLikeHeadlineTextView);
			viewCache.deleteLikeImageView = (ImageView) v.findViewById(R.id.deleteLikeImageView);
			viewCache.swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			v.setTag(viewCache);
			setUpListeners(position, viewCache);
			return v;
		}
		
		@Override
		public void fillValues(int position, View v) {
			ViewCache viewCache = new ViewCache();
			viewCache.girlAvatarImageView = (ImageView) v.findViewById(R.id.userLikePhotoImageView);
			viewCache.girlNameTextView = (TextView) v.findViewById(R.id.userLikeNameTextView);
			viewCache.girlHeadlineTextView = (TextView) v.findViewById(R.id.userLikeHeadlineTextView);
			viewCache.deleteLikeImageView = (ImageView) v.findViewById(R.id.deleteLikeImageView);
			// The delete listener reads this tag at click time, so it is refreshed on every bind;
			// a reused row would otherwise point at the position it held before.
			viewCache.deleteLikeImageView.setTag(position);
			v.setTag(viewCache);
			if (mType == "profile"){
				GirlLike like = (GirlLike) getItem(position);
				viewCache.girlNameTextView.setText(like.getGirl().getName());
				viewCache.girlHeadlineTextView.setText(AlvaViaUtils.getHeadlineFromGirl(mContext, like.getGirl()));
				// Only a girl whose approved value is 1 shows her avatar; any other value shows
				// the placeholder logo.
				if (like.getGirl().getApproved() == 1){	
					ImageLoader.getInstance().displayImage(like.getGirl().getAvatar(), viewCache.girlAvatarImageView);
				}
				else {
					viewCache.girlAvatarImageView.setImageResource(R.drawable.avatar_missing_logo);
				}
			}
			else {
				PhotoLike like = (PhotoLike) getItem(position);
				viewCache.girlNameTextView.setText(like.getPhoto().getGirl().getName());
				viewCache.girlHeadlineTextView.setText(AlvaViaUtils.getHeadlineFromGirl(mContext, like.getPhoto().getGirl()));
				// Photo rows show the liked photo's original image, not the girl's avatar, and
				// skip the approval check.
				ImageLoader.getInstance().displayImage(like.getPhoto().getOriginalImageUrl(), viewCache.girlAvatarImageView);	
			}
		}
		
		/**
		 * Attaches the delete handler once per row view; the handler looks up its like from the
		 * icon's tag, which fillValues keeps current.
		 */
		private void setUpListeners(final int position, final ViewCache viewCache){
			viewCache.deleteLikeImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A girl like unlikes her profile; a photo like, in photo mode, the photo.
					final Object like = getItem((Integer) v.getTag());
					Log.i("unlike", "unlike girl profile"+v.getTag());
					OkHttpClient client = AlvaViaClient.getClient();
					// The form carries the session's user id under the girl_like key plus the
					// session token for both kinds of unlike; only the URL differs.
					RequestBody formBody = new FormEncodingBuilder()
											.add("girl_like[user_id]", AlvaViaSession.get().getUserId())
											.add("token", AlvaViaSession.get().getToken())
											.build();
					// The URI templates take the liked object's id: the girl's for a girl like,
					// the photo's for a photo like.
					String resource = like instanceof GirlLike
							? String.format(AlvaViaClient.URI_UNLIKE_GIRL, ((GirlLike) like).getGirl().getId())
							: String.format(AlvaViaClient.URI_UNLIKE_PHOTO, ((PhotoLike) like).getPhoto().getId());
					Request unlikeRequest = new Request.Builder()
								.url(AlvaViaClient.getFullURL(resource))
								.post(formBody)
								.build();
					// enqueue runs the request off the main thread and calls back on a worker
					// thread, so every UI change below is posted to mHandler.
					client.newCall(unlikeRequest).enqueue(new Callback() {
						// Bound to the main looper of mContext, so the posted toasts and list
						// changes run on the UI thread.
						Handler mHandler = new Handler(mContext.getMainLooper());

						@Override
						public void onFailure(Request request, final IOException e) {
							// A network failure leaves the list untouched and only shows an error
							// toast.
							e.printStackTrace();
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(mContext, R.string.error_delete_like, Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onResponse(final Response response) throws IOException {
							// Reading the body as a string consumes it; it is only logged, and
							// success is judged by the status code alone.
							Log.d("Girl.Like", response.body().string());
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if(response.isSuccessful()) {
										Toast.makeText(mContext, R.string.deleted_like, Toast.LENGTH_SHORT).show();
										// The like itself is removed, wherever earlier removals
										// have moved it.
										(mType == "profile" ? mLikes.getGirlLikes() : mLikes.getPhotoLikes()).remove(like);
										// Makes the list recount through getCount and rebind its
										// rows, which gives each row its new position tag.
										notifyDataSetChanged();
									}
									else {
										Toast.makeText(mContext, R.string.error_delete_like, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					});
					
				}
			});
		}
	}
