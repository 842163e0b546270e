/*
 * Checks that both logout routes, the menu item on the girls' home and the sign-out button on the
 * users' profile tab, end the session the same way. Each test signs in, starts the matching home
 * screen, triggers logout and passes the screen to one shared check.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.alvavia.activities.SignInActivity;
import br.com.alvavia.utils.AlvaViaSession;

import org.junit.Test;

public class LogoutTest extends AppTestCase {

    /**
     * Logout must start sign-in with blnForgetSession set, finish the home screen and leave the
     * session with no token.
     */
    private static void assertSignInForgetsTheSession(Activity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("blnForgetSession", false));
        assertTrue(home.isFinishing());
        assertNull(AlvaViaSession.get().getToken());
    }

    @Test
    public void girlMenuLogoutEndsTheSession() throws Exception {
        signInAs("ana@example.com", "ana12345");
        br.com.alvavia.activities.girls.HomeActivity home = start(br.com.alvavia.activities.girls.HomeActivity.class, null);
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertSignInForgetsTheSession(home);
    }

    @Test
    public void userProfileSignOutEndsTheSession() throws Exception {
        signInAs("paulo@example.com", "secret123");
        br.com.alvavia.activities.users.HomeActivity home = start(br.com.alvavia.activities.users.HomeActivity.class, null);
        click(home.findViewById(R.id.bottom_action_profile));
        // Runs the main looper's queued work so the profile tab's views are in place before the
        // sign-out button is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(home.findViewById(R.id.userProfileSignOutButton));
        assertSignInForgetsTheSession(home);
    }
}
