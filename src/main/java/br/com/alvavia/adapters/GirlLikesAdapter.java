/*
 * Feeds a list view with one row per like, where each item is either a photo like or a profile
 * like, both held in one untyped list. getView inflates or recycles a row, keeps its three child
 * views in a ViewCache tag, and hands the cache to setUpLikeRow, which fills it according to the
 * item type. Both branches turn the stored time text into the locale date pattern from resources
 * and load an image through the shared ImageLoader. The photo branch shows the photo thumbnail,
 * and the profile branch shows the liker's avatar.
 */
package br.com.alvavia.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.model.GirlLike;
import br.com.alvavia.model.PhotoLike;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GirlLikesAdapter extends BaseAdapter {
	/**
	 * Holds PhotoLike entries and, for everything else, GirlLike entries. A null list from the
	 * caller is replaced by an empty one, so getCount never sees null.
	 */
	private List<Object> 	mAllLikes;
	private Context 		mContext;
	
	public GirlLikesAdapter(List<Object> photoLikes, Context ctx) {
	    if (photoLikes == null) {
	        photoLikes = new ArrayList<>();
	      }
        mContext = ctx;
	    mAllLikes = photoLikes;
	
	}

	@Override
	public int getCount() {
		return mAllLikes.size();
	}

	@Override
	public Object getItem(int i) {
		return mAllLikes.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so an id follows the row position, not the like itself.
		return i;
	}

    class ViewCache {
    	ImageView  avatarImageView;
    	TextView 	 nameTextView;
    	TextView   headlineTextView;
    }
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
	    View rowView = view;
	    ViewCache viewCache;
	    
	    // Only a fresh row is inflated and searched with findViewById. A recycled row gets its
	    // cache back from the tag set below.
	    if (rowView == null) {
	        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
	        rowView = inflater.inflate(R.layout.girl_likes_row, viewGroup, false);
	        
	        viewCache = new ViewCache();
	        viewCache.avatarImageView = (ImageView) rowView.findViewById(R.id.userLikePhotoImageView);
	        viewCache.nameTextView 		= (TextView) rowView.findViewById(R.id.userLikeNameTextView);
	        viewCache.headlineTextView = (TextView) rowView.findViewById(R.id.userLikeHeadlineTextView);		
	        rowView.setTag(viewCache);
	    } else {
	        viewCache = (ViewCache) rowView.getTag();
	    }
	    
	    setUpLikeRow(position, viewCache);
	    
	    return rowView;
	}
	
	private Activity getActivity() {
		if (mContext instanceof Activity) {
			return (Activity) mContext;
		}
		
		return null;
	}
	
	private void setUpLikeRow(int position, ViewCache viewCache) {
		// The options are rebuilt on every bind. The placeholder logo shows while the image loads
		// and when loading fails, the image is scaled exactly to the view, and decoded images stay
		// in the memory cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		  .showImageOnFail(R.drawable.avatar_missing_logo)
		  .showImageOnLoading(R.drawable.avatar_missing_logo)
		  .imageScaleType(ImageScaleType.EXACTLY)
		  .cacheInMemory(true)
		  .build();

		
		// Any item that is not a PhotoLike goes to the profile branch and is cast to GirlLike.
		Object objLike = this.getItem(position);
		
		if(objLike instanceof PhotoLike){
			    // Photo!
				PhotoLike photoLike = (PhotoLike) objLike;

				// The target pattern comes from a string resource read through getActivity, so
				// this branch expects the adapter's context to be an Activity.
				String NEW_FORMAT = getActivity().getString(R.string.country_date_format);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm");
				Date d = null;
				try {
					d = sdf.parse(photoLike.getWhen());
					// The pattern is only switched after a successful parse. If parsing fails, d
					// stays null and the time is shown as it came.
					sdf.applyPattern(NEW_FORMAT);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				viewCache.headlineTextView.setText(mContext.getString(R.string.liked_photo) + " " + (d != null ? sdf.format(d) : photoLike.getWhen()));
				viewCache.nameTextView.setText(photoLike.getUser().getName());
				ImageLoader.getInstance().displayImage(photoLike.getPhoto().getThumbImageUrl(), viewCache.avatarImageView, options);
		}
		else{
			    // Profile!
				GirlLike girlLike = (GirlLike) objLike;
				
				String NEW_FORMAT = getActivity().getString(R.string.country_date_format);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm");
				Date d = null;
				try {
					d = sdf.parse(girlLike.getWhen());
					sdf.applyPattern(NEW_FORMAT);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				viewCache.headlineTextView.setText(mContext.getString(R.string.liked_profile) + " " + (d != null ? sdf.format(d) : girlLike.getWhen()));
				viewCache.nameTextView.setText(girlLike.getUser().getName());
				// A female user's avatar loads only when getApproved is 1. Any other value keeps
				// the placeholder logo and makes no request, while users of any other gender
				// always get their avatar loaded.
				if(girlLike.getUser().getGender().equals("F")){
					if(girlLike.getUser().getApproved() == 1)
						ImageLoader.getInstance().displayImage(girlLike.getUser().getAvatar(), viewCache.avatarImageView, options);
					else
						viewCache.avatarImageView.setImageResource(R.drawable.avatar_missing_logo);
				}
				else{
					ImageLoader.getInstance().displayImage(girlLike.getUser().getAvatar(), viewCache.avatarImageView, options);
				}
		}
		
	}

}
