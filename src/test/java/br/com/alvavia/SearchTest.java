/*
 * Checks the search flow: a query submitted from the users' home search view starts the results
 * screen, whose list shows each matching girl's name and headline, and tapping a result opens her
 * profile. search starts the results screen directly with an ACTION_SEARCH intent.
 * searchableInfoOf builds the searchable set-up the search view needs before it can send that
 * intent.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.activities.GirlProfileActivity;
import br.com.alvavia.activities.SearchResultsActivity;
import br.com.alvavia.activities.users.HomeActivity;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;

public class SearchTest extends AppTestCase {

    private SearchResultsActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return start(SearchResultsActivity.class, intent);
    }

    /**
     * What the system's search service answers for the results screen's searchable set-up, which
     * Robolectric's search service leaves out.
     */
    private static SearchableInfo searchableInfoOf(Context context) throws Exception {
        ActivityInfo info = context.getPackageManager().getActivityInfo(
                new ComponentName(context, SearchResultsActivity.class), PackageManager.GET_META_DATA);
        // getActivityMetaData is a hidden static method, so it is reached by reflection; null is
        // the receiver for a static call and the last argument is the user id, 0 for the primary
        // user.
        Method read = SearchableInfo.class.getMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class);
        return (SearchableInfo) read.invoke(null, context, info, 0);
    }

    @Test
    public void submittedQueryListsMatchingGirlsAndOpensHerProfile() throws Exception {
        signInAs("paulo@example.com", "secret123");
        HomeActivity home = start(HomeActivity.class, null);
        Toolbar actionBar = (Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar);
        SearchView searchView = (SearchView) actionBar.getMenu().findItem(R.id.search).getActionView();
        // Without searchable info the search view has no target activity, so submitting would
        // start nothing.
        searchView.setSearchableInfo(searchableInfoOf(home));
        // Passing true submits the query at once, which queues the ACTION_SEARCH intent read next.
        searchView.setQuery("AN", true);
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, sent.getAction());
        assertEquals(SearchResultsActivity.class.getName(), sent.getComponent().getClassName());

        // The queued intent is passed to a new results screen by hand, since Robolectric does not
        // start it.
        SearchResultsActivity results = start(SearchResultsActivity.class, sent);
        ListView list = (ListView) results.findViewById(R.id.searchResultsListView);
        waitForList(list, 2);
        View ana = list.getAdapter().getView(0, null, list);
        assertEquals("Ana Clara", ((TextView) ana.findViewById(R.id.searchResultGirlNameTextView)).getText().toString());
        // The age is computed at run time from the birth date, so the headline check keeps passing
        // as years go by.
        int age = Period.between(LocalDate.of(1998, 3, 15), LocalDate.now()).getYears();
        assertEquals("Woman, " + age + " years",
                ((TextView) ana.findViewById(R.id.searchResultGirlHeadlineTextView)).getText().toString());

        // performItemClick with position 1 and id 1 fires the list's click listener for the second
        // result, which must open the profile of girl 11.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent profile = shadowOf(results).getNextStartedActivity();
        assertEquals(GirlProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(11L, profile.getLongExtra("girlId", 0));
    }

    @Test
    public void unapprovedAvatarIsHiddenAndNoMatchSaysSo() throws Exception {
        signInAs("paulo@example.com", "secret123");
        SearchResultsActivity results = search("carla");
        ListView list = (ListView) results.findViewById(R.id.searchResultsListView);
        waitForList(list, 1);
        // The single match has an avatar not yet approved, so the placeholder resource is shown in
        // its place.
        ImageView avatar = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.searchResultGirlPhotoImageView);
        assertEquals(R.drawable.avatar_missing_logo, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // A query with no match shows the no_girl_found text and leaves the adapter empty.
        final SearchResultsActivity none = search("zzz");
        waitUntil(() -> ((TextView) none.findViewById(R.id.no_girl_found)).getText().toString()
                .equals(none.getString(R.string.no_girl_found)));
        assertEquals(0, ((ListView) none.findViewById(R.id.searchResultsListView)).getAdapter().getCount());
    }
}
