/*
 * Start launcher: runs the app in Robolectric (its host here) against the backend replacement.
 * It starts BackendServer on 127.0.0.1, points AlvaViaClient.BASE_URL at it, launches the launcher
 * screen SignInActivity with AlvaViaApplication from the manifest, writes a PNG of the screen to
 * target/sign-in.png and prints its path and the seeded accounts. Run it as the README says.
 */
package br.com.alvavia.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import br.com.alvavia.activities.SignInActivity;
import br.com.alvavia.rest.AlvaViaClient;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        AlvaViaClient.BASE_URL = new URL(backend.url());
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().visible().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/sign-in.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Backend replacement: " + backend.url());
        System.out.println("Sign-in screen: " + png);
        System.out.println("Seeded accounts (e-mail / password):");
        System.out.println("  user  paulo@example.com / secret123");
        System.out.println("  user  marcos@example.com / google-id-marcos (made by a social sign-in)");
        System.out.println("  girl  ana@example.com / ana12345");
        System.out.println("  girl  bianca@example.com / bianca123");
        System.out.println("  girl  carla@example.com / carla123");
        backend.stop();
    }
}
