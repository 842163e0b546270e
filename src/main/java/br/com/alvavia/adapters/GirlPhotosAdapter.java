/*
 * Lists the user's own photos with their send time, approval status, like count and a delete
 * button, and deletes a photo on the server on request. Rows are split into three view types by
 * approval status, so the faded image and pink status set when a row is inflated stay with rows of
 * that status. Deleting goes from the button through a confirmation dialog to deletePhoto, which
 * sends an asynchronous DELETE and posts the result back to the main thread. There the photo
 * leaves the shared list, and the fragment's rejected-photo notice is hidden once none is left.
 */
package br.com.alvavia.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.fragments.girls.PhotosFragment;
import br.com.alvavia.model.Photo;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GirlPhotosAdapter extends BaseAdapter {
	/**
	 * mPhotos may be null, in which case getCount reports zero rows. The list is changed in place
	 * when a delete succeeds.
	 */
	private Context 	mContext;
	private List<Photo> mPhotos;
	/**
	 * This field is optional. When it is null, the rejected-photo notice is neither shown nor
	 * hidden.
	 */
	private PhotosFragment mFragment;

	public GirlPhotosAdapter(Context ctx, List<Photo> photos, PhotosFragment fragment) {
		mContext = ctx;
		mPhotos = photos;
		mFragment = fragment;
	}
	
	@Override
	public int getCount() {
		return (mPhotos != null) ? mPhotos.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return mPhotos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
    class ViewCache {
    	ImageView photoImageView;
    	Button    deleteButton;
    	TextView  sentAtTextView;
    	TextView  likesCountTextView;
    	TextView	statusTextView;
    }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	    View rowView = view;
	    ViewCache viewCache;
	    
	    if (rowView == null) {
	        LayoutInflater inflater = LayoutInflater.from(mContext);
	        rowView = inflater.inflate(R.layout.photos_row, parent, false);
	        
	        viewCache = new ViewCache();
	        viewCache.photoImageView = (ImageView) rowView.findViewById(R.id.girlPhotosPhotoImageView);
	        // A keyed tag, kept apart from the row tag that holds the ViewCache, starts as false
	        // on each new image view.
	        viewCache.photoImageView.setTag(R.id.TAG_IMAGE_BITMAP_LOADED, false);
	        viewCache.deleteButton 			= (Button) rowView.findViewById(R.id.girlPhotosDeleteButton);
	        viewCache.sentAtTextView 		= (TextView) rowView.findViewById(R.id.girlPhotosSentAtTextView);
	        viewCache.likesCountTextView = (TextView) rowView.findViewById(R.id.girlPhotosLikesCountTextView);
	        viewCache.statusTextView		= (TextView) rowView.findViewById(R.id.girlPhotosStatusTextView);
	        
	        // Styling happens only at inflation, and it stays right on reuse because the list
	        // recycles a row only into a position with the same view type. For example, a pending
	        // photo (0) gets alpha 0.3, while an approved one (1) stays opaque.
	        if (getItemViewType(position) != 1) {
	        	viewCache.photoImageView.setAlpha(0.3f);
	        }
	        
	        // Photo was rejected: show the notice and set the status text color to pink
	        if(getItemViewType(position) == 2){
				if (mFragment != null) {
					mFragment.showReprovedPhotoMessage();
				}

	        	viewCache.statusTextView.setTextColor(getActivity().getResources().getColor(R.color.alvavia_pink));
	        }
	        
	        rowView.setTag(viewCache);
	    } else {
	        viewCache = (ViewCache) rowView.getTag();
	    }
	    
	    setUpPhotoRow(position, viewCache);
	    
	    return rowView;
	}
	
	// The view type is the photo's approval status (0 pending, 1 approved, 2 rejected)
	@Override
	public int getItemViewType(int position) {
	    Photo p = (Photo) this.getItem(position);
	    
	    return p.getApproved();
	    
	}
	
	@Override
	public int getViewTypeCount() {
		// This count must cover every status that getItemViewType returns, since view types have
		// to lie from 0 up to this count minus one.
		return 3;
	}
	
	private Activity getActivity() {
		if (mContext instanceof Activity) {
			return (Activity) mContext;
		}
		
		return null;
	}

	private void setUpPhotoRow(int position, final ViewCache viewCache) {
	    final Photo p = (Photo) getItem(position);
		// The date pattern and every resource string in this method are read through getActivity,
		// so the context must be an Activity.
		String NEW_FORMAT = getActivity().getString(R.string.country_date_format);
		// Same parse-then-reformat step as the likes adapter. A parse failure leaves d null, and the
		// time is shown as it came.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm");
		Date d = null;
		
		try {
			d = sdf.parse(p.getWhen());
			sdf.applyPattern(NEW_FORMAT);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	    viewCache.sentAtTextView.setText(getActivity().getString(R.string.sent_at) + " " + (d != null ? sdf.format(d) : p.getWhen()));
	    
	    // The full camera-roll image is loaded here, not the thumbnail.
	    String photoUrl = p.getCameraRollImageUrl();
	    
        ImageLoader.getInstance().displayImage(photoUrl, viewCache.photoImageView);

        // TODO: Localize message
        String statusText = "Status: ";
        
        // Status 1 reads approved and 2 reads disapproved. Any other value, including 0, reads
        // pending approval.
        if(p.getApproved() == 1)
        	statusText += getActivity().getString(R.string.approved);
        else
        	if(p.getApproved() == 2)
        		statusText += getActivity().getString(R.string.disapproved);
        	else
        		statusText += getActivity().getString(R.string.pending_approval);
        
        String likesCountText;
        
        // The singular text is used only for exactly one like: 1 gives "1 " plus person_liked,
        // while 0 or 5 use people_liked.
        if(p.getLikes() == 1)
        	likesCountText = String.format("%d %s", p.getLikes(), getActivity().getString(R.string.person_liked));
        else
        	likesCountText = String.format("%d %s", p.getLikes(), getActivity().getString(R.string.people_liked));
        
        viewCache.likesCountTextView.setText(likesCountText);
        viewCache.statusTextView.setText(statusText);
        
        // The row position is stored on the button for the delete log. Recycling overwrites it on
        // each bind.
        viewCache.deleteButton.setTag(position);
        // A new listener is set on each bind, so the dialog acts on the photo p from the latest
        // bind, not on one captured when the row was first created.
        viewCache.deleteButton.setOnClickListener(new View.OnClickListener() {
			
            @Override
			public void onClick(final View view) {
				new AlertDialog.Builder(view.getContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_photo_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                	    deletePhoto(view, viewCache, p);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
            }
		});
	}
	
	private void deletePhoto(final View view, final ViewCache viewCache, final Photo photo) {
		// The tag holds the row position set in setUpPhotoRow, not the photo id.
		Log.d("Photos.Delete.Clicked", String.format("Delete button for photo.id %d clicked", view.getTag()));
		Long photoId = photo.getId();
		  OkHttpClient client = AlvaViaClient.getClient();
		  String token = AlvaViaSession.get().getToken();
		  // The photo id and the session token fill the placeholders of the delete URI template,
		  // which getFullURL then completes.
		  String uri = String.format(AlvaViaClient.URI_DELETE_PHOTO, photoId, token);
		  
		  Request request = new Request.Builder()
		    .url(AlvaViaClient.getFullURL(uri))
		    .delete()
		    .build();
		  
		  // The button stays disabled and the progress dialog stays up until one of the callbacks
		  // posts back.
		  viewCache.deleteButton.setEnabled(false);
		  final ProgressDialog progressDialog = AlvaViaUtils.showProgressDialog(view.getContext(), view.getContext().getString(R.string.delete), view.getContext().getString(R.string.deleting_photo));
		  // enqueue runs the call off the main thread, and both callbacks arrive there too, so all
		  // view and list work is posted through mHandler to the main looper.
		  client.newCall(request).enqueue(new Callback() {
			  Context context = view.getContext();
			  // The handler is bound to the main looper of the button's context, so the runnables
			  // it posts may touch views.
			  Handler mHandler = new Handler(context.getMainLooper());

			  @Override 
			  public void onFailure(Request request, IOException e) {
				  // A network failure re-enables the button, closes the dialog and shows the
				  // unable-to-delete toast. The list is left untouched.
				  e.printStackTrace();

				  mHandler.post(new Runnable() { 
					  @Override 
					  public void run() {
						  viewCache.deleteButton.setEnabled(true);
						  AlvaViaUtils.dismissProgressDialog(progressDialog);
						  Toast.makeText(view.getContext(),
								  		 view.getContext().getString(R.string.unable_delete_photo),
								  		 Toast.LENGTH_SHORT).show();
					  }
				  }); 
			  }
			
			  @Override
			  public void onResponse(final Response response) throws IOException {
				  // Only a success status removes the photo. The body is read before posting to the
				  // main thread.
				  Log.d("Photo.Delete", response.body().string());
				  mHandler.post(new Runnable() { 
					  @Override 
					  public void run() {
						  viewCache.deleteButton.setEnabled(true);
						  AlvaViaUtils.dismissProgressDialog(progressDialog);
						  if (!response.isSuccessful()) {
							  Toast.makeText(view.getContext(), view.getContext().getString(R.string.unable_delete_photo), Toast.LENGTH_SHORT).show();
							  return;
						  }
						  // The photo itself is removed, even if this row now shows another one.
						  mPhotos.remove(photo);
						  // This refreshes the list after the removal. The loop below then rescans
						  // every remaining photo for status 2.
						  notifyDataSetChanged();
						  boolean rejectedLeft = false;
						  for (int i = 0; i < getCount(); i++) {
							  rejectedLeft |= getItemViewType(i) == 2;
						  }
						  if (mFragment != null && !rejectedLeft) {
							  // The notice is hidden once no rejected photo is left.
							  mFragment.hideReprovedPhotoMessage();
						  }
						  Toast.makeText(view.getContext(), view.getContext().getString(R.string.deleted_photo), Toast.LENGTH_SHORT).show();
					  }
				  }); 
			  }
		  });
	}
}
