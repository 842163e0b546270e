/*
 * Opens the sign-in activity and checks that its form controls are visible and that the
 * application has set up the global image loader.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import br.com.alvavia.activities.SignInActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

public class StartupTest extends AppTestCase {

    @Test
    public void launcherShowsTheSignInFormAndTheImageLoaderIsReady() {
        SignInActivity activity = start(SignInActivity.class, null);

        // Covers both text fields, the keep-connected box, the three sign-in buttons, the sign-up
        // button and the logo.
        for (int id : new int[]{R.id.signInUsernameEditText, R.id.signInPasswordEditText, R.id.keepConnectionCheckBox,
                R.id.signInButton, R.id.signInGoogle, R.id.signInMicrosoft, R.id.signInSignUpButton, R.id.signInAlvaViaLogoImageView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(activity.getApplication() instanceof AlvaViaApplication);
        // isInited is true only after ImageLoader.init has run, so the application configured the
        // loader at startup.
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
