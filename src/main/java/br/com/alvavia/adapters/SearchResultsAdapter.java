/*
 * Shows Girl search results as rows with avatar, name and headline, reusing row views through a
 * ViewCache kept in each row's tag. A null list from the caller is replaced by an empty list, so
 * getCount returns 0. getItemViewType splits approved from unapproved entries, and getView uses
 * that split to choose between loading the avatar URL and showing a placeholder.
 */
package br.com.alvavia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.model.Girl;
import br.com.alvavia.utils.AlvaViaUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for users search result list.
 */
public class SearchResultsAdapter extends BaseAdapter {

    private List<Girl> mSearchResults;

    public SearchResultsAdapter(List<Girl> girls) {
        // A non-null list is kept by reference, so later changes by the caller show up after the
        // list redraws.
        if (girls != null)
            mSearchResults = girls;
        else
            mSearchResults = new ArrayList<Girl>();
    }

    @Override
    public int getCount() {
        return mSearchResults.size();
    }

    @Override
    public Object getItem(int i) {
        return mSearchResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position, not a Girl id.
        return i;
    }

    class ViewCache {
        ImageView girlPhotoImageView;
        TextView girlNameTextView;
        TextView girlHeadlineTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewCache vc;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.search_results_row, parent, false);

            vc = new ViewCache();

            // Setting the tag before the lookups is harmless, because the same ViewCache object is
            // filled right after.
            convertView.setTag(vc);

            vc.girlPhotoImageView = (ImageView) convertView.findViewById(R.id.searchResultGirlPhotoImageView);
            vc.girlNameTextView = (TextView) convertView.findViewById(R.id.searchResultGirlNameTextView);
            vc.girlHeadlineTextView = (TextView) convertView.findViewById(R.id.searchResultGirlHeadlineTextView);
        } else {
            vc = (ViewCache) convertView.getTag();
        }

        // The cast is needed because getItem is declared to return Object.
        Girl g = (Girl) getItem(position);

        vc.girlNameTextView.setText(g.getName());
        vc.girlHeadlineTextView.setText(AlvaViaUtils.getHeadlineFromGirl(parent.getContext(), g));


       // Type 1 means approved equals 1 and loads the avatar URL. Any other value shows the
       // placeholder, and each bind resets the image so a recycled row never keeps an earlier
       // avatar.
       if (getItemViewType(position) == 1) {
            ImageLoader.getInstance().displayImage(g.getAvatarUrl(), vc.girlPhotoImageView);
        } else {
            vc.girlPhotoImageView.setImageResource(R.drawable.avatar_missing_logo);
        }



        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        Girl g = (Girl) getItem(position);
        // Only an approved value of exactly 1 gives type 1; for example, 0 or 2 gives type 0.
        return (g.getApproved() != 1) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching getItemViewType's 0 and 1, so recycled rows go only to rows with the
        // same approval state.
        return 2;
    }
}
