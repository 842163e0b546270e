/*
 * Covers the girl's phone edit end to end: after sign-in it opens the edit screen from the home
 * menu and checks that the phone fields start with her stored country and area code. It then
 * changes the country, area code and number and saves. Finally it checks both the server record
 * and the headline shown on the profile tab.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.alvavia.activities.girls.EditProfileActivity;
import br.com.alvavia.activities.girls.HomeActivity;
import br.com.alvavia.model.CountryData;

import org.json.JSONObject;
import org.junit.Test;

public class GirlEditProfileTest extends AppTestCase {

    @Test
    public void girlChangesHerPhoneAndHerProfileShowsIt() throws Exception {
        signInAs("ana@example.com", "ana12345");
        final HomeActivity home = start(HomeActivity.class, null);
        shadowOf(home).clickMenuItem(R.id.action_edit_profile);
        final EditProfileActivity edit = openNext(home, EditProfileActivity.class);

        Spinner countries = (Spinner) edit.findViewById(R.id.phoneCountrySpinner);
        // The spinner holds CountryData items, so the preselected country is compared by its tag,
        // not by the shown text.
        assertEquals("BR", ((CountryData) countries.getSelectedItem()).getCountryTag());
        assertEquals("21", ((EditText) edit.findViewById(R.id.phoneDddEditText)).getText().toString());
        // Every entry is scanned for the AR tag instead of relying on its position; if none
        // matched, the selection would stay on BR and the server check would fail.
        for (int i = 0; i < countries.getCount(); i++) {
            if (((CountryData) countries.getItemAtPosition(i)).getCountryTag().equals("AR")) {
                countries.setSelection(i);
            }
        }
        ((EditText) edit.findViewById(R.id.phoneDddEditText)).setText("11");
        ((EditText) edit.findViewById(R.id.phoneNumberEditText)).setText("4444-5555");
        click(edit.findViewById(R.id.editProfileSaveButton));
        // The edit screen finishing is what the test waits on before it reads the server record.
        waitUntil(edit::isFinishing);

        JSONObject girl = serverGet("/girls/10.json");
        assertEquals("AR", girl.getString("country_code"));
        assertEquals("4444-5555", girl.getString("phone"));

        click(home.findViewById(R.id.bottom_action_profile));
        // The header view may not exist yet and may start empty, so the wait needs both a view and
        // non-empty text.
        waitUntil(() -> home.findViewById(R.id.girlProfileHeaderHeadlineTextView) != null
                && ((TextView) home.findViewById(R.id.girlProfileHeaderHeadlineTextView)).getText().length() > 0);
        // The headline joins the chosen country's dialling code, the area code in parentheses and
        // the number.
        assertEquals("+54 (11) 4444-5555",
                ((TextView) home.findViewById(R.id.girlProfileHeaderHeadlineTextView)).getText().toString());
    }
}
