/*
 * Runs a text search for girls, lists the results, and opens a profile when a row is tapped. A
 * search arrives as an ACTION_SEARCH intent, either when the activity is created or later through
 * onNewIntent. handleIntent URL-encodes the query and fetches and parses the results in an
 * AsyncTask, then installs a new adapter on the UI thread. The empty-view text also works as a
 * status line: it reads loading until a search completes, then says no girl was found.
 */
package br.com.alvavia.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.R;
import br.com.alvavia.adapters.SearchResultsAdapter;
import br.com.alvavia.model.Girl;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class SearchResultsActivity extends BaseActivity {
    private ListView mSearchResultsListView;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the session holds no user data, this starts sign-in and calls finish(). onCreate
        // still carries on below, so the views are set up and a search intent is still handled.
        checkSession();
        emptyText = (TextView) findViewById(R.id.no_girl_found);
        emptyText.setText(R.string.loading);

        mSearchResultsListView = (ListView) findViewById(R.id.searchResultsListView);
        // Until an adapter is set, the list shows emptyText, which holds the loading message.
        mSearchResultsListView.setEmptyView(emptyText);
        mSearchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                final Intent goToGirlProfile = new Intent(SearchResultsActivity.this,
                        GirlProfileActivity.class);
                // GirlProfileActivity reads this id with getLongExtra and a fallback of -1.
                goToGirlProfile.putExtra("girlId", ((Girl) parent.getItemAtPosition(position)).getId());
                startActivity(goToGirlProfile);
            }
        });

        handleIntent(getIntent());
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_search_results;
    }

    public boolean checkSession() {
        boolean isUserAutenticated = true;

        if (AlvaViaSession.get().getUserDataJson() == null) {
            AlvaViaSession.get().destroy();
            final Intent goToSignInActivity = new Intent(SearchResultsActivity.this,
                    SignInActivity.class);
            // NEW_TASK together with CLEAR_TASK clears every activity from the task, so pressing
            // back on sign-in cannot return here.
            goToSignInActivity.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            startActivity(goToSignInActivity);
            finish();
            isUserAutenticated = false;
        }

        return isUserAutenticated;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new search installs a new adapter, so results from the previous query are not kept.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Other actions are ignored, which leaves the list empty with the loading text.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String token = AlvaViaSession.get().getToken();
            String searchQuery = intent.getStringExtra(SearchManager.QUERY);

            try {
                // Encoding turns spaces into + and reserved characters into %XX, so "red dress"
                // becomes red+dress and the query cannot break the URL. UTF-8 is always available
                // in Java, so the catch is never reached.
                searchQuery = URLEncoder.encode(searchQuery, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 should be supported
            }
            // The query is copied into a final local so the anonymous AsyncTask can capture it.
            final String formattedQuery = searchQuery;
            Log.d("AlvaVia.Search", searchQuery);

            new AsyncTask<Void, Void, List<Girl>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected List<Girl> doInBackground(Void... args) {
                    List<Girl> girls = null;
                    try {
                        final OkHttpClient client = AlvaViaClient.getClient();

                        final String uri = String.format(AlvaViaClient.URI_SEARCH_GIRLS,
                                formattedQuery,
                                token);

                        // The session token is left out of the log
                        Log.i("URI", String.format("/search/results.json?q=%s", formattedQuery));
                        final Request searchRequest = AlvaViaClient.buildGetRequest(uri);
                        // execute() blocks until the reply arrives, which is why the call runs in
                        // doInBackground.
                        Response response = client.newCall(searchRequest).execute();
                        String responseJson = response.body().string();
                        Log.i("AlvaVia.SearchResults", responseJson);

                        final Gson gson = new GsonBuilder()
                                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                .create();

                        // The reply must be a top-level JSON array, and the naming policy maps its
                        // snake_case keys onto Girl fields.
                        Girl[] searchResults = gson.fromJson(responseJson, Girl[].class);

                        girls = Arrays.asList(searchResults);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return girls;
                }

                @Override
                protected void onPostExecute(List<Girl> girls) {
                    super.onPostExecute(girls);

                    // girls is null here when the request failed, and the adapter receives it
                    // unchanged.
                    final SearchResultsAdapter adapter = new SearchResultsAdapter(girls);
                    mSearchResultsListView.setAdapter(adapter);
                    // The text changes only once the adapter is set, so an empty result now reads
                    // as no girl found instead of loading, and a failed request as a failure.
                    emptyText.setText(girls != null ? R.string.no_girl_found : R.string.connection_error_message);

                }
            }.execute();
        }
    }
}
