/*
 * Backs a country spinner. populateSpinner builds a sorted country list from the platform's
 * available locales, marking the device's current country, and the two index helpers find which
 * position to preselect. getView shows the name at once and sets the flag from a short AsyncTask,
 * and drop-down rows are built the same way.
 */
package br.com.alvavia.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.model.CountryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class PhoneSpinnerAdapter extends ArrayAdapter<CountryData> {
    Activity context;
    /**
     * This is the layout that getView inflates for both closed and drop-down rows. The id passed
     * to super goes only to ArrayAdapter.
     */
    int groupid;
    ArrayList<CountryData> list;
    LayoutInflater inflater;

    public PhoneSpinnerAdapter(Activity context, int groupid, int id,
	    ArrayList<CountryData> list) {
	super(context, id, list);
	this.list = list;
	this.context = context;
	this.inflater = (LayoutInflater) context
		.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	this.groupid = groupid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	  ViewCache viewCache;

	  if (convertView == null) {
		convertView = inflater.inflate(groupid, parent, false);
		  
        viewCache = new ViewCache();
	    viewCache.flag = (ImageView) convertView.findViewById(R.id.flag);
	    viewCache.flag.setDrawingCacheBackgroundColor(1);
	    viewCache.name = (TextView) convertView.findViewById(R.id.countryName);
		convertView.setTag(viewCache);
	  } else {
		viewCache = (ViewCache) convertView.getTag();
	  }
	  
	  viewCache.name.setText(list.get(position).getText());
	  // doInBackground only hands the cache back, so the flag image is set in onPostExecute on the
	  // main thread after the task runs, not during this call.
	  new AsyncTask<ViewCache, Void, ViewCache>() {
		  private ViewCache cache;
	      @Override
	      protected ViewCache doInBackground(ViewCache... params) {
	    	  cache = params[0];
		      return cache; 
		    }
	      @Override
	      protected void onPostExecute(ViewCache cache) {
		      super.onPostExecute(cache);
		      cache.flag.setImageResource(list.get(position).getImageId());
	      }

	  }.execute(viewCache);
	  return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	return getView(position, convertView, parent);
    }
    
    public static ArrayList<CountryData> populateSpinner(Context context) {
	Locale[] locales = Locale.getAvailableLocales();
	ArrayList<String> countries = new ArrayList<String>();
	ArrayList<CountryData> list = new ArrayList<CountryData>();
	Locale current = context.getResources().getConfiguration().locale;

	for (Locale locale : locales) {
	    // Names are shown in the default locale, and the current country is matched by comparing
	    // display names, not codes.
	    String countryName = locale.getDisplayCountry();
	    
	    // This skips blank names, any name already added (several locales share one country), and
	    // the three listed region codes.
	    if (countryName.trim().length() > 0 && !countries.contains(countryName) && !locale.getCountry().equals("001")
	    															&& !locale.getCountry().equals("150")
	    															&& !locale.getCountry().equals("419")) {
		countries.add(locale.getDisplayCountry());
		CountryData country = new CountryData(locale.getDisplayCountry(),
			context.getResources().getIdentifier(locale.getCountry().toLowerCase(),	"drawable", "br.com.alvavia"), locale.getCountry());
		if (current.getDisplayCountry().equals(countryName)) {
		    country.setCurrent(true);
		}
		list.add(country);
	    }		
	}

	Collections.sort(list);
	
	return list;
    }

    public static int getCurrentCountry(ArrayList<CountryData> countryList) {
	for (CountryData country : countryList) {
	    if (country.getCurrent()) {
		return countryList.indexOf(country);
	    }
	}
	// Falls back to the first entry when no country is marked current or the list is empty.
	return 0;
    }
    
    public static int getIndexByCountryCode(ArrayList<CountryData> countryList, String countryCode) {
	    for (CountryData country : countryList) {
	        // The code is compared with the tag passed as the third constructor argument in
	        // populateSpinner, which is locale.getCountry(). If nothing matches, the method
	        // returns 0.
	        if (country.getCountryTag().equals(countryCode)) {
	        return countryList.indexOf(country);
	    }
	}
	
	return 0;
    }
    
    static class ViewCache {
	ImageView flag;
	TextView name;
  }
}
