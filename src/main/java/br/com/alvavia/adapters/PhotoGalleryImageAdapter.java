/*
 * Fills a three-column grid with square photo thumbnails, sized from the screen width that is read
 * once at construction.
 */
package br.com.alvavia.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.alvavia.model.Photo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoGalleryImageAdapter extends BaseAdapter{
	private Context	mContext;
	private List<Photo> mPhotos;
	private Display mDisplay;
	private Point mPhotoSize;
	
	public PhotoGalleryImageAdapter(Context c, List<Photo> photos) {
		mContext = c;
		mPhotos = photos;
		// The context is cast to Activity to reach the window manager, so it must be an Activity.
		mDisplay = ((Activity) c).getWindowManager().getDefaultDisplay();

		mPhotoSize = new Point();
		mDisplay.getSize(mPhotoSize);
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object getItem(int i) {
		return mPhotos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	// create a new ImageView for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ImageView imageView;
		
		if (convertView == null) {
			
			imageView = new ImageView(mContext);
			
			int displayWidth = mPhotoSize.x;
			// The width minus 32 pixels of spacing is split into three. For a 1080-pixel screen,
			// (1080 - 24 - 8) / 3 = 1048 / 3, which integer division cuts to 349.
			int photoWidth = (displayWidth - (6 * 4) - (2 * 4)) / 3;
			imageView.setLayoutParams(new AbsListView.LayoutParams(photoWidth, photoWidth));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			// A recycled view keeps the size and crop set when it was created, and only its image
			// changes.
			imageView = (ImageView) convertView;
		}
		Photo p = (Photo) getItem(position);
		
		ImageLoader.getInstance().displayImage(p.getThumbImageUrl(), imageView);
		return imageView;
	}
}
