/*
 * Shows a girl's photos in a vertical pager, with up and down buttons that move one page and hide
 * at the ends. onCreate reads girlId and viewType. For "fromGallery" the photo list and start page
 * come straight from the intent. Any other value fetches the girl's JSON with OkHttp, then binds
 * the adapter on the main thread at the page whose id equals photoId. setButtonsVisibility reads
 * mPhotos, so it is called only once that list exists. finish(boolean, lists) returns a RESULT_OK
 * intent carrying the deletion flag and the liked and disliked id lists.
 */
package br.com.alvavia.imageslider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.imageslider.adapter.FullScreenImageAdapter;
import br.com.alvavia.imageslider.verticalviewerpager.VerticalViewPager;
import br.com.alvavia.model.Girl;
import br.com.alvavia.model.Photo;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity que é responsável pro exibir um ViewPager vertical
 * rolável para que seja possível visualizar a galeria de permo de uma menina.
 */
public class FullScreenViewActivity extends Activity {
    private FullScreenImageAdapter adapter;
    private VerticalViewPager viewPager;
    private ArrayList<Photo> mPhotos;
    /**
     * Index of the page shown on open; it stays 0, the first page, when the fetched photos contain
     * no id equal to photoId.
     */
    private int currentPosition;
    private Button btnUp;
    private Button btnDown;
    private Long girlId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_fullscreen_view);
        viewPager = (VerticalViewPager) findViewById(R.id.pager);
        btnUp = (Button) findViewById(R.id.btnUp);
        btnDown = (Button) findViewById(R.id.btnDown);

        Intent intent = getIntent();
        // -1 is the default when the caller passed no id.
        girlId = intent.getLongExtra("girlId", -1);
        String viewType = intent.getStringExtra("viewType");
        viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the buttons in step with swipes as well as button presses.
                setButtonsVisibility(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page back; the page-change listener then updates the buttons.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });


        if (viewType.equals("fromGallery")) {
            currentPosition = intent.getIntExtra("currentPosition", 0);
            // The caller must put an ArrayList of Photo under this key; the unchecked cast relies
            // on it.
            mPhotos = (ArrayList<Photo>) intent.getSerializableExtra("photoArray");
            adapter = new FullScreenImageAdapter(FullScreenViewActivity.this, mPhotos, this, String.valueOf(girlId));
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentPosition);
            setButtonsVisibility(currentPosition);

        } else {
            requestGirlPhotosData();

        }
    }

    /**
     * Worked example with three photos: position 0 hides up and shows down, position 1 shows both,
     * and position 2 shows up and hides down. With one photo, position 0 hides both.
     */
    private void setButtonsVisibility(int position) {
        if (position + 1 == mPhotos.size()) {
            if (position + 1 == 1) {
                btnUp.setVisibility(View.GONE);
                btnDown.setVisibility(View.GONE);
            } else {
                btnUp.setVisibility(View.VISIBLE);
                btnDown.setVisibility(View.GONE);
            }
        } else {
            if (position + 1 == 1) {
                btnUp.setVisibility(View.GONE);
                btnDown.setVisibility(View.VISIBLE);
            } else {
                btnUp.setVisibility(View.VISIBLE);
                btnDown.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestGirlPhotosData() {
        Intent intent = getIntent();
        girlId = intent.getLongExtra("girlId", -1);

        OkHttpClient client = AlvaViaClient.getClient();

        // The id is formatted as an int; for example, girlId 7 gives "/girls/7.json?token="
        // followed by the session token.
        String girlPhotosUrl = String.format(AlvaViaClient.URI_GET_GIRL, girlId.intValue(), AlvaViaSession.get().getToken());
        Request girlPhotosRequest = AlvaViaClient.buildGetRequest(girlPhotosUrl);
        // Log the URL without its query, which holds the token
        Log.i("Photo URL", girlPhotosRequest.urlString().split("\\?")[0]);
        // enqueue returns at once and calls back on a background thread, so view work goes through
        // mHandler, which is bound to the main looper.
        client.newCall(girlPhotosRequest).enqueue(new Callback() {
            Handler mHandler = new Handler(getMainLooper());
            Runnable mLoadError = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FullScreenViewActivity.this, R.string.error_load_photos, Toast.LENGTH_SHORT).show();
                }
            };

            @Override
            public void onFailure(Request request, IOException e) {
                // A failure is printed and told; the pager gets no adapter.
                e.printStackTrace();
                mHandler.post(mLoadError);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                String json = response.body().string();
                // An error reply, such as an expired token, has no photos to show
                if (!response.isSuccessful()) {
                    mHandler.post(mLoadError);
                    return;
                }

                JsonParser parser = new JsonParser();
                JsonObject responseObject = parser.parse(json).getAsJsonObject();
                // The response must be an object with a "photos" array; both the girl and the
                // photo list are read from that object.
                JsonArray photosArray = responseObject.get("photos").getAsJsonArray();

                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

                Girl girl = gson.fromJson(responseObject, Girl.class);
                Photo[] photos = gson.fromJson(photosArray, Photo[].class);

                mPhotos = new ArrayList<>(Arrays.asList(photos));
                Intent intent = getIntent();
                Long photoId = intent.getLongExtra("photoId", -1);
                currentPosition = 0;
                // -1 means no photo was requested; if several photos share the id, the last match
                // wins.
                if (photoId != -1) {
                    for (int i = 0; i < mPhotos.size(); i++) {
                        Photo objPhoto = mPhotos.get(i);
                        if (objPhoto.getId().equals(photoId)) {
                            currentPosition = i;
                        }
                    }
                }
                // The adapter and pager can only be changed on the main thread, so this work is
                // posted there from the OkHttp callback thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new FullScreenImageAdapter(FullScreenViewActivity.this, mPhotos, getApplicationContext(), String.valueOf(girlId));
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(currentPosition);
                        setButtonsVisibility(currentPosition);
                    }
                });
            }
        });
    }


    /**
     * setResult must come before super.finish so the caller receives these extras along with
     * RESULT_OK.
     */
    public void finish(boolean wasPostDeleted, ArrayList<Long> likePhotosIdArray, ArrayList<Long> dislikedphotosIdArray) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("wasPostDeleted", wasPostDeleted);
        resultIntent.putExtra("likedPhotosIdArray", likePhotosIdArray);
        resultIntent.putExtra("dislikedPhotosIdArray", dislikedphotosIdArray);
        setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
    }

}
