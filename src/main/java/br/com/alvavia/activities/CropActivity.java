/*
 * Loads an image from the file path in the intent's data, lets the user crop it to a square, and
 * saves the crop as a full-quality JPEG in a alvavia_images folder on external storage. The
 * activity always reports RESULT_OK. The caller tells a save from a cancel by whether the
 * croppedImagePath extra holds a path or null. After a successful save the screen stays open until
 * the media scanner finishes, and only then closes with the scanned path.
 */
package br.com.alvavia.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import br.com.alvavia.R;
import br.com.alvavia.utils.AlvaViaUtils;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropActivity extends Activity {

    public static final String TAG = "CropActivity";
    private ImageCropView imageCropView;
    private Button cropButton;
    private Button returnButton;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop);

        imageCropView = (ImageCropView) findViewById(R.id.image);
        returnButton = (Button) findViewById(R.id.return_btn);
        cropButton = (Button) findViewById(R.id.crop_btn);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // getData() must not return null here, or uri.getPath() throws before the screen is
        // usable.
        imageCropView.setImageFilePath(uri.getPath());
        // A 1:1 ratio keeps every crop square.
        imageCropView.setAspectRatio(1, 1);


        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CropActivity.this.finish(null);

            }
        });
        cropButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A crop is taken only when no zoom gesture is in progress. Pressing crop in the
                // middle of a gesture closes the screen as a cancel.
                if (!imageCropView.isChangingScale()) {
                    Bitmap restoreBitmap = imageCropView.getCroppedImage();
                    bitmapConvertToFile(restoreBitmap);

                } else {
                    CropActivity.this.finish(null);
                }
            }
        });
    }

    private void showProgressDialog() {
        mProgressDialog = AlvaViaUtils.showProgressDialog(this,
                getString(R.string.saving_image),
                getString(R.string.wait));
        mProgressDialog.setCancelable(false);
    }

    private boolean isPossibleCrop(int stdWidth, int stdHeight) {

        int width = imageCropView.getViewBitmap().getWidth();
        int height = imageCropView.getViewBitmap().getHeight();
        if (width >= stdWidth || height >= stdHeight) {
            return true;
        } else {
            return false;
        }
    }

    /*
         * 크롭된 이미지를 bitmap 을 file 로 바꾸는 저장하는 함수
         * */
    public File bitmapConvertToFile(Bitmap bm) {
        FileOutputStream fos = null;
        File file = null;
        try {

            // The folder is created on the first save and reused after that.
            File cacheDir = new File(Environment.getExternalStorageDirectory() + "/alvavia_images");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date currentTimestamp = new Date();
            // Names are precise only to the second, in the form IMG_yyyyMMdd_HHmmss.jpg, so two
            // saves in the same second get the same name.
            String photoFileName = "IMG_" + formatter.format(currentTimestamp) + ".jpg";
            file = new File(cacheDir, photoFileName);

            fos = new FileOutputStream(file);
            //*** 파일로 변환하는 코드

            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // Finishing waits for onScanCompleted, so the caller gets the path only after the
            // image is indexed. If anything above throws, the exception is printed and the
            // activity stays open.
            MediaScannerConnection.scanFile(CropActivity.this, new String[]{
                            file.getAbsolutePath()}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {

                        public void onMediaScannerConnected() {
                        }

                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("path", path);
                            Log.i("uri", String.valueOf(uri));
                            CropActivity.this.finish(path);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed whether or not the write succeeded, and errors
            // while closing are ignored.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return file;
    }

    public void onBackPressed() {
        finish(null);
    }

    /**
     * A null path is the cancel signal. Back, return and a crop pressed during scaling all pass
     * null, yet the result code is still RESULT_OK.
     */
    public void finish(String croppedImagePath) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("croppedImagePath", croppedImagePath);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }
}
