/*
 * Collects two free-text answers from a user who is leaving and posts them as a multipart form to
 * the feedback endpoint. It then deletes the user's account and opens the sign-in screen. The send
 * button validates first and submits only when both fields have text. OkHttp calls back on a
 * worker thread, so the account delete runs there as a blocking call, and every toast goes through
 * showMessage to reach the UI thread. The session's user id and token are read for both requests,
 * and the session is destroyed only after the delete succeeds.
 */
package br.com.alvavia.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.alvavia.R;
import br.com.alvavia.rest.AlvaViaClient;
import br.com.alvavia.utils.AlvaViaSession;
import br.com.alvavia.utils.AlvaViaUtils;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class FeedbackActivity extends BaseActivity {
    protected SharedPreferences mSharedPreferences;
    protected EditText mWhyLeavingEditText;
    protected EditText mCanImproveEditText;
    protected Button mSendButton;
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWhyLeavingEditText = (EditText) findViewById(R.id.whyLeavingEditText);
        mCanImproveEditText = (EditText) findViewById(R.id.canImproveEditText);
        mSendButton = (Button) findViewById(R.id.sendFeedbackSaveButton);
        mSharedPreferences = getSharedPreferences("br.com.alvavia", MODE_PRIVATE);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeedbackActivity.this.validateCommonFormData()) {
                    onFormSubmitted();
                }
            }
        });
    }


    @Override
    public int getLayoutResource() {
        return R.layout.activity_feedback;
    }


    /**
     * Validates that both feedback fields are filled. Each empty field
     * shows the respective error warning to the user.
     */
    public boolean validateCommonFormData() {

        // The non-short-circuit & validates both fields even after the first one fails, so two
        // empty fields both show their error. For example, an empty field and "ok" give false &
        // true = false, with one error shown.
        boolean validForm = true;
        validForm = validForm & validateEmptiness(mWhyLeavingEditText);
        validForm = validForm & validateEmptiness(mCanImproveEditText);

        return validForm;
    }

    /**
     * Verifies if the editText is neither null nor an empty string. Else it
     * warns the user about the required field.
     */
    protected boolean validateEmptiness(EditText editText) {
        String text = editText.getText().toString();
        // trim() makes whitespace-only input count as empty, so "   " fails.
        boolean valid = (text != null && !"".equals(text.trim()));

        if (!valid) {
            editText.setError(getString(R.string.required));
        }

        return valid;
    }

    /**
     * Sends the feedback form to the remote Web server. Once the server
     * answers, the user account is deleted, the session is destroyed and the
     * user is taken to the sign in screen.
     */
    protected void onFormSubmitted() {
        progressDialog = AlvaViaUtils.showProgressDialog(this,
                        getString(R.string.wait),
                        getString(R.string.sending) + "..."
                );
        progressDialog.setCancelable(false);

        final OkHttpClient client = AlvaViaClient.getClient();
        final String url = AlvaViaClient.URI_SEND_FEEDBACK;
        Log.i("url", url);

        // The bracket-nested names group the user id and both answers under feedback, while the
        // token travels as its own form part.
        final MultipartBuilder buildFormRequest = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("feedback[user_id]", AlvaViaSession
                        .get().getUserId())
                .addFormDataPart("feedback[question_1]",
                        mWhyLeavingEditText.getText().toString())
                .addFormDataPart("feedback[question_2]",
                        mCanImproveEditText.getText().toString())
                .addFormDataPart("token", AlvaViaSession.get().getToken());

        RequestBody formRequestBody = buildFormRequest.build();

        final Request request = new Request.Builder().url(AlvaViaClient.getFullURL(url)).post(formRequestBody).build();

        // enqueue returns at once. The dialog, which cannot be cancelled, stays up until one of
        // the callbacks dismisses it.
        client.newCall(request)
                .enqueue(
                        new com.squareup.okhttp.Callback() {
                            @Override
                            public void onFailure(Request failedRequest, IOException e) {
                                Log.i("error", "error");

                                showMessage(getString(R.string.error_del_account));
                                AlvaViaUtils.dismissProgressDialog(progressDialog);
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                AlvaViaUtils.dismissProgressDialog(progressDialog);

                                // The feedback reply is only logged. A reply with any HTTP status
                                // goes on to account deletion.
                                String result = response.body().string();
                                Log.i("response", result);

                                // deleteAccount blocks on the network, which this callback can do
                                // because OkHttp runs it off the main thread.
                                if (deleteAccount()) {
                                    showMessage(getString(R.string.success_del_acc));
                                    // Once the session is destroyed, nothing after this point can
                                    // read the old user id or token.
                                    AlvaViaSession.get().destroy();
                                    goToSignUp();
                                } else {
                                    showMessage(getString(R.string.error_del_account));
                                }
                            }

                        });
    }

    protected void goToSignUp() {
        Intent goToSignInActivity = new Intent(
                getApplicationContext(), SignInActivity.class);
        // SignInActivity receives blnForgetSession set to true. This screen itself is not finished
        // here.
        goToSignInActivity.putExtra("blnForgetSession", true);
        goToSignInActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.i("teste", "goToSignUp");
        startActivity(goToSignInActivity);
    }

    protected boolean deleteAccount() {
        // Long.valueOf throws NumberFormatException if the stored id is not numeric. For example,
        // "42" builds /users/42.json?token=....
        final Long userId = Long.valueOf(AlvaViaSession.get().getUserId());
        final String token = AlvaViaSession.get().getToken();
        final String url = AlvaViaClient.BASE_URL + String.format(AlvaViaClient.URI_DELETE_ACCOUNT, userId, token);

        // This request uses a new client and BASE_URL instead of AlvaViaClient.getClient() and
        // getFullURL, so settings on the shared client do not reach it.
        OkHttpClient client = new OkHttpClient();

        Request delete = new Request.Builder()
                .url(url)
                .delete()
                .build();

        // Success means a non-null reply with a 2xx status. Any IOException counts as a failure.
        boolean isSuccess = true;
        try {
            Response response = client.newCall(delete).execute();
            Log.i("response", response.body().string());
            if (response == null || !response.isSuccessful()) {
                isSuccess = false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    public void showMessage(final String msg) {
        // Toasts must be shown on the UI thread, and this method is called from OkHttp callbacks.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(FeedbackActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
