package br.com.alvavia.fragments.girls.profile;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import br.com.alvavia.R;
import br.com.alvavia.imageslider.adapter.GridViewImageAdapter;
import br.com.alvavia.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * A girl's photos on her profile as a grid of three square columns; a tap opens the full screen
 * viewer at that photo.
 */
public class NewPhotoGalleryFragment extends Fragment {

    private GridView mGalleryGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_girl_profile_photo_gallery, container, false);
        mGalleryGridView = (GridView) rootView.findViewById(R.id.galleryGridView);
        return rootView;
    }

    public void onGirlPhotosDataReceived(List<Photo> photos, Long girlId) {
        Point displaySize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
        // Three columns with 4px spacing around them
        int imageWidth = (displaySize.x - 4 * 4) / 3;
        // The viewer receives the list as an ArrayList extra
        mGalleryGridView.setAdapter(new GridViewImageAdapter(getActivity(), new ArrayList<Photo>(photos), imageWidth, girlId));
    }
}
