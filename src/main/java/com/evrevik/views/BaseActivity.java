/*
 * Common setup for the login and main screens. onCreate checks Google Play services, creates the
 * session and api helpers that subclasses use right after super.onCreate, sets the action bar icon
 * and checks permissions. onResume routes the user: the login screen jumps to the main screen when
 * a session exists, any other screen asks the session to check the login.
 */
package com.evrevik.views;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.evrevik.R;
import com.evrevik.SessionManager;
import com.evrevik.api.ActivityRequest;
import com.evrevik.helpers.AlertDialogManager;
import com.evrevik.helpers.Logger;
import com.evrevik.helpers.Permissions;

abstract class BaseActivity extends AppCompatActivity {
    protected static final String TAG = "BaseActivity";
    protected SessionManager session;
    protected ActivityRequest api;
    protected final GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();

    AlertDialogManager alert = new AlertDialogManager();


    /**
     * Overrided methods 
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the services are missing or outdated, makeGooglePlayServicesAvailable asks the user
        // to fix them; setup continues either way.
        int statusCode = googleApi.isGooglePlayServicesAvailable(getBaseContext());
        if(statusCode != ConnectionResult.SUCCESS){
            Logger.w(TAG, "Google Service API not available. Error code : " + statusCode);
            googleApi.makeGooglePlayServicesAvailable(this);
        }

        // Created here, before a subclass's onCreate body runs, because LoginActivity and
        // MainActivity read session and use api right after calling super.onCreate.
        session = new SessionManager(this);
        api = new ActivityRequest(this);

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setIcon(R.drawable.icon);
        }

        Permissions.checkAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only at start, so returning to the login screen after logging
        // in elsewhere still moves on to the main screen.
        if(this instanceof LoginActivity) {
            if(session.isLoggedIn()){
                startMainActivity();
            }
        }else {
            session.checkLogin();
        }
    }

    /**
     * Protected methods
     */

    protected void startMainActivity(){
        // Shared by both screens: after a successful login and when the login screen resumes with
        // an active session.
        Intent i = new Intent(this, MainActivity.class);
        //Clears History of Activity
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // To clean up all activities
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // Closes the calling screen so Back does not return to it.
        finish();
    }
}
