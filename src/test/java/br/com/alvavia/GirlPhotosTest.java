/*
 * Tests the girl's photo tab and the path behind it: camera shot or gallery pick, then crop, then
 * publish. It runs with native graphics so real bitmaps and JPEG bytes can be made. Two shadows
 * replace device services: DeviceCamera returns a real JPEG for each shot and can fail on open,
 * and DeviceMediaScanner answers each scan at once, with or without a uri. Their static flags are
 * reset in openPhotosTab, which also mounts storage, signs in and opens the photos tab before each
 * test. cropAndPublish is the common tail of the camera and gallery tests.
 */
package br.com.alvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.alvavia.activities.CropActivity;
import br.com.alvavia.activities.girls.EditPhotoActivity;
import br.com.alvavia.activities.girls.HomeActivity;
import br.com.alvavia.adapters.GirlLikesAdapter;
import br.com.alvavia.adapters.GirlPhotosAdapter;
import br.com.alvavia.camera.CameraActivity;
import br.com.alvavia.camera.NoCamera;
import br.com.alvavia.camera.NoSDCard;
import br.com.alvavia.model.GirlLike;
import br.com.alvavia.model.Photo;
import br.com.alvavia.model.PhotoLike;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode lets picture() draw and compress a real bitmap instead of getting empty
 * bytes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GirlPhotosTest.DeviceCamera.class, GirlPhotosTest.DeviceMediaScanner.class})
public class GirlPhotosTest extends AppTestCase {

    /** A picture as a camera sensor would give it: a real JPEG. */
    static byte[] picture() {
        // A 320 by 240 bitmap filled with one colour is compressed to JPEG at quality 90; new
        // bytes are built on each call.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(0x3F, 0x51, 0xB5));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The host's camera: Robolectric's, but its shots hold a real picture, and it may be busy. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * When true, open fails; openPhotosTab sets it back to false before each test.
         */
        static boolean busy;

        @Implementation
        protected static Camera open() {
            // A busy camera throws the RuntimeException with which Camera.open reports a service
            // it cannot connect to; the busy-camera test expects the screen to close on it.
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Otherwise it falls back to Robolectric's default open.
            return ShadowCamera.open();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, at once and with a null Camera, so the screen gets a
            // real picture; the shutter and raw callbacks are ignored.
            jpeg.onPictureTaken(picture(), null);
        }
    }

    /** The host's media scanner: it reports each file as scanned, with no uri when the scan fails. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        /**
         * When true, every path is reported with a null uri, as a failed scan; openPhotosTab
         * resets it.
         */
        static boolean fails;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                // Each path is answered on the caller's thread inside scanFile, so the screen's
                // callback runs before scanFile returns.
                callback.onScanCompleted(path, fails ? null : Uri.fromFile(new File(path)));
            }
        }
    }

    // Set by openPhotosTab before each test; every helper and test reads the tab from it.
    private HomeActivity home;

    @Before
    public void openPhotosTab() throws Exception {
        DeviceCamera.busy = false;
        DeviceMediaScanner.fails = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signInAs("ana@example.com", "ana12345");
        home = start(HomeActivity.class, null);
        click(home.findViewById(R.id.bottom_action_photos));
        // The tab's ListView and its adapter only appear once the tab content has loaded, so both
        // are polled.
        waitUntil(() -> photoList() != null && photoList().getAdapter() != null);
    }

    private ListView photoList() {
        return (ListView) home.findViewById(R.id.girlPhotosListView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void delete(ListView list, int position) {
        // getChildAt counts laid-out rows, not adapter items, so the list must be laid out first;
        // the delete is then confirmed with the positive button of the latest dialog.
        click(list.getChildAt(position).findViewById(R.id.girlPhotosDeleteButton));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void photosShowTheirStatusAndARejectedOneCanBeDeleted() throws Exception {
        // The tab opens on the add-photo choice; she closes it
        ShadowAlertDialog.getLatestDialog().dismiss();
        ListView list = photoList();
        // After the three rows arrive, the main looper is idled so the list lays out its children
        // before getChildAt reads them.
        waitForList(list, 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View first = list.getChildAt(0);
        assertEquals("Status: approved", text(first, R.id.girlPhotosStatusTextView));
        assertEquals("Sent at 12/01/2026 10:30", text(first, R.id.girlPhotosSentAtTextView));
        assertEquals("2 people liked", text(first, R.id.girlPhotosLikesCountTextView));
        assertEquals("Status: pending approval", text(list.getChildAt(1), R.id.girlPhotosStatusTextView));
        assertEquals("Status: rejected", text(list.getChildAt(2), R.id.girlPhotosStatusTextView));
        // The rejected-photo notice shows while a rejected photo is in her list.
        assertEquals(View.VISIBLE, home.findViewById(R.id.reprovedPhotoTextView).getVisibility());

        // Refused while her session has expired: the photo stays
        expireToken();
        delete(list, 1);
        // The refusal shows as a toast with the unable_delete_photo text; the wait polls until it
        // is the latest toast, and the list still holds all three photos.
        waitUntil(() -> home.getString(R.string.unable_delete_photo).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getCount());
        // Signing in again gives her a valid session for the deletes that follow.
        signInAs("ana@example.com", "ana12345");

        // The pending one goes; the rejected one stays, and so does the notice
        delete(list, 1);
        waitForList(list, 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.reprovedPhotoTextView).getVisibility());
        // The shortened list is laid out again, so position 1 is now the rejected photo that used
        // to be third.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        delete(list, 1);
        waitForList(list, 1);
        // With the rejected photo gone, the notice is hidden, and only the approved photo is left
        // on the server.
        assertEquals(View.GONE, home.findViewById(R.id.reprovedPhotoTextView).getVisibility());
        assertEquals(1, serverGet("/girls/10/photos.json").getJSONArray("list").length());
    }

    /** Crops the photo that the editor opened with, publishes it and checks it is pending on the server. */
    private void cropAndPublish(EditPhotoActivity editor) throws Exception {
        // Robolectric records startActivityForResult in two queues; the request is taken from the
        // for-result queue and then popped from the plain one, so later peeks and openNext see
        // only what publishing starts.
        Intent cropRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).getNextStartedActivity();
        // Robolectric does not launch started activities, so the crop screen is started by hand
        // with the request.
        CropActivity crop = start(CropActivity.class, cropRequest);
        click(crop.findViewById(R.id.crop_btn));
        assertTrue(crop.isFinishing());
        // The crop's own result intent is handed back to the editor as RESULT_OK, as the system
        // would on return.
        shadowOf(editor).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        click(editor.findViewById(R.id.btnPublish));
        // Publishing is awaited by polling until the editor has started a next activity, which is
        // then taken as the home screen.
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        HomeActivity photos = openNext(editor, HomeActivity.class);
        final ListView list = (ListView) photos.findViewById(R.id.girlPhotosListView);
        waitForList(list, 4);
        // An approved value of 0 marks the new fourth photo as pending, both in the refreshed list
        // and on the server.
        assertEquals(0, ((Photo) list.getItemAtPosition(3)).getApproved());
        JSONArray onServer = serverGet("/girls/10/photos.json").getJSONArray("list");
        assertEquals(4, onServer.length());
        assertEquals(0, onServer.getJSONObject(3).getInt("approved"));
    }

    private void giveTheDeviceABackCamera() {
        // Reports a camera feature and registers a back-facing camera at id 0; without the feature
        // the camera screen goes to NoCamera, as the last test shows.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void cameraShotIsCroppedAndPublished() throws Exception {
        giveTheDeviceABackCamera();
        // Item 0 of the add-photo dialog leads to the camera screen.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        CameraActivity camera = openNext(home, CameraActivity.class);
        click(camera.findViewById(R.id.ibCapture));
        EditPhotoActivity editor = openNext(camera, EditPhotoActivity.class);
        // After a camera shot the return button stays visible; after a gallery pick it is gone.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnReturn).getVisibility());
        cropAndPublish(editor);
    }

    @Test
    public void galleryImageIsPublishedWithoutReturn() throws Exception {
        // This device's media scanner fails; the crop comes back all the same
        DeviceMediaScanner.fails = true;
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // The same two-queue pattern as in cropAndPublish: the pick request is taken from the
        // for-result queue, then popped from the plain one.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real JPEG is written to the cache dir, and its file uri comes back as the picker's
        // result data.
        File picked = new File(home.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(picture());
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        EditPhotoActivity editor = openNext(home, EditPhotoActivity.class);
        assertEquals(View.GONE, editor.findViewById(R.id.btnReturn).getVisibility());
        cropAndPublish(editor);
    }

    @Test
    public void cropClosedWithNoAnswerClosesTheEditor() {
        // The editor is started directly with only a photo path extra, and its crop request is at
        // once answered with RESULT_CANCELED and no data.
        EditPhotoActivity editor = start(EditPhotoActivity.class, new Intent().putExtra("completePhotoPath", "/sdcard/IMG_1.jpg"));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void cameraLetsGoOfItsSensorAndABusyCameraClosesTheScreen() {
        giveTheDeviceABackCamera();
        // setup runs create, start and resume; the screen must be a sensor listener while resumed
        // and must stop being one after pause.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(camera.get()));
        camera.pause();
        assertFalse(shadowOf(sensors).hasListener(camera.get()));

        // With open failing, the screen must finish at once and show the camera_unavailable toast.
        DeviceCamera.busy = true;
        CameraActivity busy = start(CameraActivity.class, null);
        assertTrue(busy.isFinishing());
        assertEquals(busy.getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timesInAnotherFormShowAsTheyCame() {
        // The models are built straight from JSON, so the adapters are tested without the server.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        ListView list = new ListView(home);
        // A timestamp in a form the row does not reformat is shown just as it came, after the
        // "Sent at" prefix.
        Photo photo = gson.fromJson("{\"when\":\"2026-12-01T10:30\",\"approved\":1,\"likes\":0}", Photo.class);
        View row = new GirlPhotosAdapter(home, new ArrayList<>(List.of(photo)), null).getView(0, null, list);
        assertEquals("Sent at 2026-12-01T10:30", text(row, R.id.girlPhotosSentAtTextView));

        List<Object> likes = new ArrayList<>();
        // The list mixes PhotoLike and GirlLike items, and the adapter picks the photo or profile
        // sentence by type; an empty date leaves the prefix alone, and a date with no time is
        // shown unchanged.
        likes.add(gson.fromJson("{\"when\":\"\",\"user\":{\"name\":\"Paulo Souza\"},\"photo\":{}}", PhotoLike.class));
        likes.add(gson.fromJson("{\"when\":\"12/09/2026\",\"user\":{\"name\":\"Marcos Lima\",\"gender\":\"M\"}}", GirlLike.class));
        GirlLikesAdapter adapter = new GirlLikesAdapter(likes, home);
        assertEquals("Liked your photo on ", text(adapter.getView(0, null, list), R.id.userLikeHeadlineTextView));
        assertEquals("Liked your profile on 12/09/2026", text(adapter.getView(1, null, list), R.id.userLikeHeadlineTextView));
    }

    @Test
    public void deviceWithoutCameraOrStorageGetsItsNotice() {
        // No camera feature is set in this test, so the camera screen forwards to NoCamera and
        // adds nothing to the preview frame.
        Activity camera = start(CameraActivity.class, null);
        assertEquals(NoCamera.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildCount());

        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // With a camera but external storage removed, the screen forwards to NoSDCard instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        camera = start(CameraActivity.class, null);
        assertEquals(NoSDCard.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        // The NoSDCard screen is started on its own to check that it opens.
        start(NoSDCard.class, null);
    }
}
