/*
 * Login screen that registers this phone with the server. submitForm checks the form, fetches the
 * Firebase messaging token, then posts token, email, password and a device description to the
 * "login" endpoint through api. The reply comes back through the ActivityRequestInterface
 * callbacks: a numeric reply is the phone id, which is stored in the session together with the
 * email and token before opening the main screen; "wrong" and "blocked" show their messages. The
 * token and email are kept in fields between the request and the reply.
 */
package com.evrevik.views;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.evrevik.BuildConfig;
import com.evrevik.R;
import com.evrevik.api.ActivityRequest;
import com.evrevik.api.ActivityRequestInterface;
import com.evrevik.helpers.Logger;
import com.evrevik.helpers.Permissions;

import mehdi.sakout.fancybuttons.FancyButton;

import okhttp3.FormBody;
import okhttp3.Request;

public class LoginActivity extends BaseActivity
                            implements ActivityRequestInterface, View.OnClickListener {

    EditText txtUsername, txtPassword;
    FancyButton btnLogin;
    TextView tv;
    /**
     * Set by submitForm and read later in onRequestSuccess, which needs both to create the login
     * session.
     */
    String email, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Retrieve views by their ids
        tv = findViewById(R.id.tv_result);
        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
        btnLogin = findViewById(R.id.btnLogin);

        boolean is_connected = session.isLoggedIn();
        // Shows whether a session is already stored; onResume then moves on to the main screen in
        // that case.
        Toast.makeText(this, (is_connected)?R.string.connected:R.string.not_connected, Toast.LENGTH_LONG).show();

        btnLogin.setOnClickListener(this);
    }

    /**
     * Override methods
     */

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            submitForm();
        }
    }

    /**
     * Public methods
     */

    public void submitForm(){
        email = txtUsername.getText().toString();
        String password = txtPassword.getText().toString();

        // Trimming is only used for this check; the email and password are sent exactly as typed.
        if(email.trim().length() == 0 || password.trim().length() == 0){
            alert.showAlertDialog(this, null, getString(R.string.validation));
            return;
        }

        // The token arrives asynchronously; the login request is built inside the listener because
        // it needs the token. On failure nothing is sent and only the error text is shown.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Logger.e(TAG, task.getException());
                        tv.setText(getString(R.string.error) + " No token");
                        return;
                    }
                    // Get new FCM registration token
                    token = task.getResult();

                    // info joins the app version and device data with '|', in this order: version
                    // name, SDK level, Android release, brand, device, manufacturer, model; for
                    // example "1.5|33|13|brand|device|maker|model".
                    FormBody formBody = new FormBody.Builder()
                        .add("token", token)
                        .add("email", email)
                        .add("password", password)
                        .add("info", BuildConfig.VERSION_NAME + "|" +
                            Build.VERSION.SDK_INT + "|" +
                            Build.VERSION.RELEASE + "|" +
                            Build.BRAND + '|' +
                            Build.DEVICE + '|' +
                            Build.MANUFACTURER + '|' +
                            Build.MODEL
                        )
                        .build();
                    // Unlike the confirmation request, this one has no Authorization header, since
                    // no bearer token exists before login.
                    Request r = new Request.Builder()
                        .url(ActivityRequest.getBaseUrl() + "login")
                        .post(formBody)
                        .build();
                    // This activity is passed as the listener, so the reply arrives in
                    // onRequestStart, onRequestSuccess and onRequestFailed.
                    api.send("POST", "login", this, r);
                });
    }

    @Override
    public void onRequestStart(String method, String endpoint) {
        tv.setText(R.string.connecting);
    }

    @Override
    public void onRequestSuccess(String method, String endpoint, String result) {
        // a numeric result is the phone id, anything else is an error code
        if(isNumeric(result)){
            session.createLoginSession(email, result, token);
            tv.setText(R.string.connexion_successful);
            startMainActivity();
        }else {
            // A non-numeric reply other than "wrong" or "blocked" leaves the text unchanged, so it
            // still shows the connecting message.
            switch (result) {
                case "wrong":
                    tv.setText(R.string.wrong);
                    break;
                case "blocked":
                    tv.setText(R.string.blocked);
                    break;
                default:
            }
        }
    }

    @Override
    public void onRequestEnd(String method, String endpoint, String result) {}

    @Override
    public void onRequestFailed(String method, String endpoint, String error) {
        tv.setText(error);
    }

    /**
     * For example "17" is numeric and becomes the phone id, while "wrong" or "" fall to the error
     * branch of onRequestSuccess.
     */
    public static boolean isNumeric(String str)
    {
        // isDigitsOnly is true for an empty string, so an empty reply is ruled out first. A sign or
        // spaces make it false.
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A non-null result is a string resource id describing the permission outcome, shown in
        // the status text.
        Integer showMessageId = Permissions.getMessageIdOnRequestPermissionsResult(this, requestCode, grantResults, permissions);
        if(showMessageId != null) {
            tv.setText(showMessageId);
        }
    }
}
