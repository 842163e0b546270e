/*
 * Feeds a photo grid with square thumbnails, one per photo, and opens the full screen viewer for
 * the photo tapped. Rows are recycled: a new row is inflated and its ImageView found only once,
 * then kept in a ViewCache tag, while the image and click listener are bound again on every
 * getView call. A tap starts FullScreenViewActivity for a result, passing the tapped position, the
 * whole photo list, girlId and a view type. The context must be an Activity, since the constructor
 * and the click handler both cast it.
 */
package br.com.alvavia.imageslider.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.alvavia.R;
import br.com.alvavia.imageslider.FullScreenViewActivity;
import br.com.alvavia.model.Photo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter for the photo gallery grid; opens the full screen view when a photo is clicked.
 */
public class GridViewImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<Photo> mPhotos;
    private Display mDisplay;
    private Point mPhotoSize;
    private int imageWidth;
    private Long girlId;

    /**
     * context must be an Activity; the screen size is read once into mPhotoSize. imageWidth sets
     * both sides of every thumbnail.
     */
    public GridViewImageAdapter(Context context, List<Photo> photos, int imageWidth, Long girlId) {
        this.mContext = context;
        this.mPhotos = photos;
        mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        mPhotoSize = new Point();
        mDisplay.getSize(mPhotoSize);

        this.imageWidth = imageWidth;
        this.girlId = girlId;
    }

    @Override
    public int getCount() {
        return this.mPhotos.size();
    }

    @Override
    public Object getItem(int i) {
        return this.mPhotos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position.
        return i;
    }


    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewCache viewCache;
        // Inflation, sizing and tagging happen only for new rows; a recycled row brings its
        // ViewCache with it.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.gallery_row,
                    parent, false);
            viewCache = new ViewCache();
            viewCache.photoImageView = (ImageView) rowView.findViewById(R.id.photo_galley_view);
            viewCache.photoImageView.setTag(R.id.TAG_IMAGE_BITMAP_LOADED, false);

            viewCache.photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Equal width and height make each tile square, and CENTER_CROP fills it without
            // distortion.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            viewCache.photoImageView.setLayoutParams(param);

            rowView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) rowView.getTag();
        }
        // Bound on every call because a recycled row may have shown another position.
        setUpListeners(position, viewCache);
        setUpPostRow(position, viewCache);
        return rowView;
    }

    private void setUpPostRow(int position, final ViewCache viewCache) {
        Photo photo = (Photo) getItem(position);
        String photoUrl = photo.getThumbImageUrl();

        // Grey is shown both while loading and when loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.darker_gray)
                .showImageOnLoading(android.R.color.darker_gray)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .cacheInMemory(true)
                .build();
        ImageLoader.getInstance().displayImage(photoUrl,viewCache.photoImageView, options);
    }


    private void setUpListeners(final int position, ViewCache viewCache) {
        viewCache.photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("POSITION",String.valueOf(position));
                // The result arrives with request code 1 in the starting activity.
                Intent i = new Intent(mContext, FullScreenViewActivity.class);
                i.putExtra("currentPosition", position);
                // The list is cast to Serializable, so it must be a serializable list or this
                // throws.
                i.putExtra("photoArray",(Serializable) mPhotos);
                i.putExtra("girlId",girlId);
                i.putExtra("viewType","fromGallery");
                ((Activity)mContext).startActivityForResult(i, 1);
            }
        });
    }

    /**
     * Stored as the row's tag so findViewById runs once per row rather than per bind.
     */
    static class ViewCache {
        ImageView photoImageView;
    }


}
