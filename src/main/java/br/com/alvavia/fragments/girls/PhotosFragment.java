/*
 * Loads the signed-in girl's photos on a background task and gives them to a list adapter together
 * with this fragment, whose public methods show or hide the rejected-photo notice. Adding a photo
 * opens a chooser. Its first item starts the camera screen, and any other item opens the system
 * gallery picker. A picked image's file path is looked up in the media store and passed to the
 * photo editor. Arguments with shouldShowDialog set open that chooser as soon as the view is
 * created.
 */
package br.com.alvavia.fragments.girls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.activities.girls.EditPhotoActivity;
import br.com.alvavia.adapters.GirlPhotosAdapter;
import br.com.alvavia.camera.CameraActivity;
import br.com.alvavia.model.Photo;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The girl's own photos with their approval status, a notice while one of them is rejected, and the
 * add-photo choice of camera or gallery.
 */
public class PhotosFragment extends Fragment {

    /**
     * Request code that ties the gallery pick to its result in onActivityResult; a result with any
     * other code, a cancel or no data is ignored there.
     */
    private static final int PICK_PHOTO = 3;

    private ListView mPhotosListView;
    private TextView emptyText;
    private TextView mReprovedPhotoTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_girl_photos, container, false);
        mPhotosListView = (ListView) rootView.findViewById(R.id.girlPhotosListView);
        emptyText = (TextView) rootView.findViewById(R.id.no_photo_found);
        mReprovedPhotoTextView = (TextView) rootView.findViewById(R.id.reprovedPhotoTextView);
        // The empty view shows loading while the list has no adapter, then no photos once the
        // request is done and the list has no rows.
        mPhotosListView.setEmptyView(emptyText);

        rootView.findViewById(R.id.addPhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPhotoDialog();
            }
        });

        getPhotos();

        // Runs after the request has started, so the chooser opens over the loading list rather
        // than waiting for the photos.
        if (getArguments() != null && getArguments().getBoolean("shouldShowDialog", false)) {
            showAddPhotoDialog();
        }
        return rootView;
    }

    private void getPhotos() {
        // Set here, not in the layout, so each call shows loading until onPostExecute replaces it.
        emptyText.setText(R.string.loading);
        final String uri = String.format(AlvaViaClient.URI_GET_GIRL_PHOTOS,
                Long.valueOf(AlvaViaSession.get().getUserId()), AlvaViaSession.get().getToken());

        new AsyncTask<Void, Void, List<Photo>>() {
            @Override
            protected List<Photo> doInBackground(Void... params) {
                List<Photo> photos = null;
                try {
                    Request request = AlvaViaClient.buildGetRequest(uri);
                    Response response = AlvaViaClient.getClient().newCall(request).execute();
                    String responseJson = response.body().string();
                    Log.i("AlvaVia.Girl.Photos", responseJson);
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                    // The adapter removes deleted photos from this list, so it must be changeable.
                    photos = new ArrayList<Photo>(Arrays.asList(gson.fromJson(responseJson, Photo[].class)));
                } catch (Exception e) {
                    // On any failure photos stays null and is passed on as it is.
                    e.printStackTrace();
                }
                return photos;
            }

            @Override
            protected void onPostExecute(List<Photo> photos) {
                // No activity means the fragment was detached while the request ran, so there is
                // nothing to build an adapter with.
                if (getActivity() == null) {
                    return;
                }
                mPhotosListView.setAdapter(new GirlPhotosAdapter(getActivity(), photos, PhotosFragment.this));
                emptyText.setText(R.string.no_photo_found);
            }
        }.execute();
    }

    public void showReprovedPhotoMessage() {
        mReprovedPhotoTextView.setVisibility(View.VISIBLE);
    }

    public void hideReprovedPhotoMessage() {
        mReprovedPhotoTextView.setVisibility(View.GONE);
    }

    private void showAddPhotoDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_photo)
                .setItems(R.array.add_photo_source_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and every other index takes the gallery path, so
                        // add_photo_source_array must keep the camera entry first.
                        if (which == 0) {
                            startActivity(new Intent(getActivity(), CameraActivity.class));
                        } else {
                            // ACTION_PICK on the external images collection returns the chosen
                            // image's content URI in the result data.
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Started through the fragment, so the result comes back to this
                            // fragment's onActivityResult.
                            startActivityForResult(pickPhoto, PICK_PHOTO);
                        }
                    }
                })
                .show();
    }

    /**
     * A picked gallery image goes to the photo editor without its Return button, since Return
     * deletes the file it was given.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            Intent goToEditPhoto = new Intent(getActivity(), EditPhotoActivity.class);
            goToEditPhoto.putExtra("completePhotoPath", getPath(data.getData()));
            goToEditPhoto.putExtra("showReturnButton", false);
            startActivity(goToEditPhoto);
        }
    }

    private String getPath(Uri uri) {
        // Fallback for when the media store gives no row: the path part of the URI itself.
        String path = uri.getPath();
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
