/*
 * Creates the map view, forwards the fragment's resume, pause and destroy calls to it, and loads
 * the check-ins once in a background task. The reply is a JSON array whose entries each hold a
 * girl object plus latitude and longitude. Each entry becomes a marker, and the marker-to-id map
 * is what the info-window click reads to open the right profile.
 */
package br.com.alvavia.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.alvavia.R;
import br.com.alvavia.activities.GirlProfileActivity;
import br.com.alvavia.model.Girl;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Map of the girls' live check-ins, one marker each. With the mapGirlId argument the map centres
 * on that girl and shows her info; tapping a marker's info opens her profile.
 */
public class MapFragment extends Fragment {

    private MapView mMapView;
    private GoogleMap mMap;
    /**
     * Filled as markers are added; the info-window listener reads the tapped marker's girl id from
     * here.
     */
    private final Map<Marker, Long> mGirlIdByMarker = new HashMap<Marker, Long>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        // The map view needs its onCreate before getMap, and the lifecycle methods below keep it
        // in step with the fragment.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent goToGirlProfile = new Intent(getActivity(), GirlProfileActivity.class);
                // The id goes as a Long extra under girlId.
                goToGirlProfile.putExtra("girlId", mGirlIdByMarker.get(marker));
                startActivity(goToGirlProfile);
            }
        });

        requestGirlLocations();
        return rootView;
    }

    private void requestGirlLocations() {
        // 0 when the fragment has no arguments or no mapGirlId.
        final long mapGirlId = (getArguments() != null) ? getArguments().getLong("mapGirlId", 0) : 0;
        // The session token is put into the request path through the URI template.
        final Request request = AlvaViaClient.buildGetRequest(
                String.format(AlvaViaClient.URI_GET_GIRL_LOCATIONS, AlvaViaSession.get().getToken()));

        new AsyncTask<Void, Void, JsonArray>() {
            @Override
            protected JsonArray doInBackground(Void... params) {
                // Any failure, from the call or from a body that is not a JSON array, is caught
                // and gives null.
                JsonArray locations = null;
                try {
                    Response response = AlvaViaClient.getClient().newCall(request).execute();
                    String responseJson = response.body().string();
                    Log.i("AlvaVia.Geo", responseJson);
                    locations = new JsonParser().parse(responseJson).getAsJsonArray();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return locations;
            }

            @Override
            protected void onPostExecute(JsonArray locations) {
                // Nothing is added when the load failed or the fragment is no longer attached,
                // since the headline needs the activity.
                if (locations == null || getActivity() == null) {
                    return;
                }
                // Maps snake_case keys in each girl object onto the Girl fields' camelCase names.
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                for (JsonElement element : locations) {
                    JsonObject location = element.getAsJsonObject();
                    Girl girl = gson.fromJson(location.get("girl"), Girl.class);
                    LatLng position = new LatLng(location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble());
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(position)
                            .title(girl.getName())
                            .snippet(AlvaViaUtils.getHeadlineFromGirl(getActivity(), girl)));
                    mGirlIdByMarker.put(marker, girl.getId());

                    // The matching girl's marker gets the camera at zoom 15 and its info window
                    // opened.
                    if (girl.getId() == mapGirlId) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                        marker.showInfoWindow();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map view is paused and destroyed before the fragment itself, the reverse of the
        // order used in onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
