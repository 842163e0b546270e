/*
 * Shows a person's photos as a grid and opens a full preview when one is tapped. onCreateView
 * inflates the layout and keeps the GridView. A later call to onGirlPhotosDataReceived fills the
 * grid, so it needs onCreateView to have run first, or mGalleryGridView is still null. A null list
 * is ignored and leaves the grid as it was.
 */
package br.com.alvavia.fragments.girls.profile;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import br.com.alvavia.R;
import br.com.alvavia.activities.PhotoPreviewActivity;
import br.com.alvavia.adapters.PhotoGalleryImageAdapter;
import br.com.alvavia.model.Photo;

import java.util.List;

public class PhotoGalleryFragment extends Fragment {

    private List<Photo> mPhotos;

    private GridView mGalleryGridView;


    public PhotoGalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_girl_profile_photo_gallery, container, false);

        mGalleryGridView = (GridView) rootView.findViewById(R.id.galleryGridView);

        return rootView;
    }

    /**
     * The same list goes to the adapter and to the click handler, so a grid position indexes
     * straight into mPhotos.
     */
    public void onGirlPhotosDataReceived(List<Photo> photos) {

        if (photos != null) {

            mPhotos = photos;

            mGalleryGridView.setAdapter(new PhotoGalleryImageAdapter(getActivity(), mPhotos));

            mGalleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    Intent goToPhotoPreview = new Intent(getActivity(), PhotoPreviewActivity.class);
                    // Only the original image URL is passed on, under the "photoUrl" extra.
                    goToPhotoPreview.putExtra("photoUrl", mPhotos.get(position).getOriginalImageUrl());
                    getActivity().startActivity(goToPhotoPreview);
                }
            });
        }
    }


}
