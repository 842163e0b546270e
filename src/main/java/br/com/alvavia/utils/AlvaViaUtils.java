/*
 * Static helpers for Android screens. They show and hide progress bars, build and show alert and
 * progress dialogs, and start phone calls. They also format a headline for a Girl, check
 * connectivity, look up a country's dialing code in a string-array resource and check required
 * text fields. ProgressImageLoadingListener ties an image load to a ProgressBar: it shows the bar
 * when loading starts and hides it when the load completes, fails or is cancelled.
 */
package br.com.alvavia.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.com.alvavia.R;
import br.com.alvavia.model.Girl;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Locale;

public class AlvaViaUtils {

    public static void showProgressBar(final ProgressBar progressBar) {
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, while hideProgressBar uses GONE to release
     * that space.
     */
    public static void dismissProgressBar(final ProgressBar progressBar) {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public static void hideProgressBar(final ProgressBar progressBar) {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds and shows the dialog in one call. Its single Close button only dismisses it. The
     * returned dialog lets the caller dismiss it earlier.
     */
    public static AlertDialog showAlertDialog(Context ctx, final String title, final String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ctx.getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();

        return alertDialog;
    }

    /**
     * The spinner is shown at once. The caller keeps the returned dialog and closes it later with
     * dismissProgressDialog.
     */
    public static ProgressDialog showProgressDialog(Context ctx, final String title, final String message) {
        ProgressDialog progressDialog = new ProgressDialog(ctx);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        return progressDialog;
    }

    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        progressDialog.dismiss();
    }

    /**
     * ACTION_CALL places the call without a confirmation screen, so the app needs the CALL_PHONE
     * permission. The number goes after "tel:" unchanged; for example, getPhoneToDial's
     * "01199990000" becomes tel:01199990000.
     */
    public static void callPhoneNumber(Context ctx, String phone) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(String.format("tel:%s", phone)));
        ctx.startActivity(callIntent);
    }

    public static String getHeadlineFromGirl(Context ctx, Girl girl) {
        // Only a gender equal to "M" gives the man label, and any other value gives the woman
        // label. getGender() must not return null, because equals is called on its result.
        String  gender  = girl.getGender().equals("M") ? ctx.getResources().getString(R.string.man) : ctx.getResources().getString(R.string.woman);
        // The years string is joined into the pattern itself, so a % inside it would be read as a
        // format specifier. With a label "Woman", age 25 and years " years", the result is "Woman,
        // 25 years".
        return String.format(Locale.getDefault(), "%s, %d " + ctx.getResources().getString(R.string.years), gender, girl.getAge());
    }

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. A connection still being
        // set up also counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Each CountryCodes entry is split on commas, and its second field, once trimmed, is compared
     * with countryId. The first field is returned untrimmed, so an entry "55, BR" with "BR" gives
     * "55". With no match, or with a null countryId, the result is "". Every entry needs a comma,
     * or fields[1] throws.
     */
    public static String GetCountryDdi(Context context, String countryId) {
        String countryDdi = "";
        String [] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);

        for (int i = 0; i < countryCodes.length; i++) {
            String [] fields = countryCodes[i].split(",");
            if (fields[1].trim().equals(countryId)) {
                countryDdi = fields[0];
                break;
            }
        }
        return countryDdi;
    }

    /**
     * Marks an empty or blank field with the required error, as the feedback form does; true when
     * the field has text.
     */
    public static boolean validateEmptiness(EditText editText) {
        boolean valid = !"".equals(editText.getText().toString().trim());
        if (!valid) {
            editText.setError(editText.getContext().getString(R.string.required));
        }
        return valid;
    }

    public static class ProgressImageLoadingListener extends SimpleImageLoadingListener {

        private ProgressBar mProgressBar;

        public ProgressImageLoadingListener(ProgressBar progressBar) {
            mProgressBar = progressBar;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            AlvaViaUtils.showProgressBar(mProgressBar);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // Uses dismissProgressBar, so after loading ends the bar becomes INVISIBLE and keeps
            // its layout space instead of becoming GONE.
            AlvaViaUtils.dismissProgressBar(mProgressBar);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            AlvaViaUtils.dismissProgressBar(mProgressBar);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
            AlvaViaUtils.dismissProgressBar(mProgressBar);
        }
    }
}
