/*
 * Shows a list of photo likes, one row each, with the liker's name, the like time as the raw text
 * it came with, and the liked photo's thumbnail. getView reuses a row through its ViewCache tag
 * and binds all three views again on every call.
 */
package br.com.alvavia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.model.PhotoLike;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GirlPhotoLikesAdapter extends BaseAdapter {
	private List<PhotoLike> mPhotoLikes;
	
	public GirlPhotoLikesAdapter(List<PhotoLike> photoLikes) {
	    // A null list becomes an empty one, so the adapter reports zero rows instead of failing.
	    if (photoLikes == null) {
	        photoLikes = new ArrayList<PhotoLike>();
	      }
	    mPhotoLikes = photoLikes;
	}

	@Override
	public int getCount() {
		return mPhotoLikes.size();
	}

	@Override
	public Object getItem(int i) {
		return mPhotoLikes.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

    class ViewCache {
    	ImageView avatarImageView;
    	TextView nameTextView;
    	TextView headlineTextView;
    }
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
	    View rowView = view;
	    ViewCache viewCache;
	    
	    // user_likes_row is inflated only for a new row. A recycled row reads its ViewCache back
	    // from the tag.
	    if (rowView == null) {
	        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
	        rowView = inflater.inflate(R.layout.user_likes_row, viewGroup, false);
	        
	        viewCache = new ViewCache();
	        viewCache.avatarImageView = (ImageView) rowView.findViewById(R.id.userLikePhotoImageView);
	        viewCache.nameTextView 		= (TextView) rowView.findViewById(R.id.userLikeNameTextView);
	        viewCache.headlineTextView = (TextView) rowView.findViewById(R.id.userLikeHeadlineTextView);		
	        rowView.setTag(viewCache);
	    } else {
	        viewCache = (ViewCache) rowView.getTag();
	    }
		PhotoLike p = (PhotoLike) this.getItem(i);
		
		viewCache.nameTextView.setText(p.getUser().getName());
		viewCache.headlineTextView.setText(p.getWhen());
		// No display options are passed here, so the thumbnail loads with whatever defaults the
		// shared loader was configured with.
		ImageLoader.getInstance().displayImage(p.getPhoto().getThumbImageUrl(), viewCache.avatarImageView);

		return rowView;
	}

}
