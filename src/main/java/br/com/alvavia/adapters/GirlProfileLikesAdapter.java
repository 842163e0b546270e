/*
 * Shows a list of profile likes, one row each, with the liker's name, the like time as raw text
 * and the liker's avatar. getView reuses a row through its ViewCache tag and binds all three views
 * again on every call, so no content from the previous row carries over.
 */
package br.com.alvavia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.model.GirlLike;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GirlProfileLikesAdapter extends BaseAdapter {
	private List<GirlLike> mGirlLikes;
	
	public GirlProfileLikesAdapter(List<GirlLike> girlLikes) {
	    // A null list becomes an empty one, so getCount returns zero instead of failing.
	    if (girlLikes == null) {
	    	girlLikes = new ArrayList<GirlLike>();
	      }
	    mGirlLikes = girlLikes;
	}

	@Override
	public int getCount() {
		return mGirlLikes.size();
	}

	@Override
	public Object getItem(int i) {
		return mGirlLikes.get(i);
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
	    
	    if (rowView == null) {
	        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
	        // This uses the same user_likes_row layout and view ids as the photo-likes adapter.
	        rowView = inflater.inflate(R.layout.user_likes_row, viewGroup, false);
	        
	        viewCache = new ViewCache();
	        viewCache.avatarImageView 		= (ImageView) rowView.findViewById(R.id.userLikePhotoImageView);
	        viewCache.nameTextView 		= (TextView) rowView.findViewById(R.id.userLikeNameTextView);
	        viewCache.headlineTextView = (TextView) rowView.findViewById(R.id.userLikeHeadlineTextView);		
	        rowView.setTag(viewCache);
	    } else {
	        viewCache = (ViewCache) rowView.getTag();
	    }
	    
		GirlLike p = (GirlLike) this.getItem(i);
		
		viewCache.nameTextView.setText(p.getUser().getName());
		viewCache.headlineTextView.setText(p.getWhen());
		// Every avatar is loaded with the loader's configured defaults. Unlike GirlLikesAdapter,
		// no gender or approval check keeps any of them hidden.
		ImageLoader.getInstance().displayImage(p.getUser().getAvatar(), viewCache.avatarImageView);

		return rowView;
	}

}
