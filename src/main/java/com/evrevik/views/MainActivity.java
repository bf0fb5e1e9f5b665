/*
 * Screen for a logged-in phone: it shows the account email and the phone id from the session, and
 * lets the user remove the phone by confirming the password. submitForm posts the password to the
 * "logout" endpoint through api, and the reply comes back through the ActivityRequestInterface
 * callbacks. Only an "ok" reply calls session.logoutUser; "wrong" and "blocked" show their
 * messages and any other reply shows a generic error. A failed request shows the error text it
 * gets.
 */
package com.evrevik.views;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evrevik.R;
import com.evrevik.api.ActivityRequestInterface;
import com.evrevik.helpers.HtmlCompat;
import com.evrevik.helpers.Permissions;

import mehdi.sakout.fancybuttons.FancyButton;

import okhttp3.FormBody;

public class MainActivity extends BaseActivity
                            implements View.OnClickListener, ActivityRequestInterface {
    EditText txtPassword;
    FancyButton btnLogout;
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        txtPassword = findViewById(R.id.txtPassword);
        btnLogout = findViewById(R.id.btnLogout);
        tv =  findViewById(R.id.tv_result);
        // Both labels are filled only when the layout contains both views; otherwise they are left
        // as they are.
        TextView tvUserName = findViewById(R.id.tvUserName), tvPhoneName = findViewById(R.id.tvNomTel);

        String uname = session.getName();
        String pname = session.getId();
        if(tvUserName != null && tvPhoneName != null) {
            // The value is wrapped in <b> and parsed as HTML, so the email and the id show in bold
            // after their labels.
            tvUserName.setText(HtmlCompat.fromHtml(getString(R.string.email)+" : <b>"+uname+"</b>"));
            tvPhoneName.setText(HtmlCompat.fromHtml(getString(R.string.id)+" : <b>"+pname+"</b>"));
        }
        // The status text starts with a warning, since this form removes the phone from the
        // server.
        tv.setText(R.string.warning_before_deletion);

        btnLogout.setOnClickListener(this);
    }

    /**
     * Override Methods
     */

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnLogout){
            submitForm();
        }
    }

    public void submitForm(){
        String password = txtPassword.getText().toString();

        // A password of only spaces is refused, but a non-blank one is sent untrimmed.
        if(password.trim().length() == 0){
            alert.showAlertDialog(this, null, getString(R.string.password_required));
            return;
        }

        FormBody formBody = new FormBody.Builder()
            .add("password", password)
            .build();

        // The session's bearer token is not added here; whatever api.post sends with the request
        // is decided inside it.
        api.post(this, "logout", formBody);
    }

    @Override
    public void onRequestStart(String method, String endpoint){

        tv.setText(R.string.connecting);
    }

    @Override
    public void onRequestSuccess(String method, String endpoint, String result){
        switch (result) {
            case "ok":
                // The success message is set before session.logoutUser runs, which onResume relies
                // on when it next checks the login.
                tv.setText(R.string.phone_remove_success);
                session.logoutUser();
                break;
            case "wrong":
                tv.setText(R.string.wrong);
                break;
            case "blocked":
                tv.setText(R.string.blocked);
                break;
            default:
                // Any reply other than the three known codes, including an empty one, gets the
                // generic error message.
                tv.setText(getString(R.string.error));
        }
    }

    @Override
    public void onRequestEnd(String method, String endpoint, String result){}

    @Override
    public void onRequestFailed(String method, String endpoint, String error){
        tv.setText(error);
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
