/*
 * Robolectric end-to-end tests of the login, main and permission screens and the SMS receivers.
 * Before each test, an ApiServer is started on a free local port from an accounts file, and
 * api.url is pointed at it, so ActivityRequest's real HTTP calls reach it. Tests type into fields
 * and click buttons. They then wait with await, which polls while draining the main looper so
 * Handler posts from OkHttp threads run, and finally check views, toasts, dialogs, started
 * intents, stored session and the server's recorded reports.
 */
package com.evrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrevik.receivers.SmsDeliveredReceiver;
import com.evrevik.receivers.SmsSentReceiver;
import com.evrevik.views.LoginActivity;
import com.evrevik.views.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String EMAIL = "operator@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which baseUrl reads back; the accounts path is
        // relative to the working directory.
        server = new ApiServer(0, Paths.get("stubs/server/accounts.txt"));
        // getBaseUrl reads this property on every request, so each test's new server receives the
        // traffic.
        System.setProperty("api.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 seconds), running queued main-looper tasks each
     * round, and fails the test if the condition is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String s(int stringId) {
        return app.getString(stringId);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next start;
     * filterEquals compares the component and action but not extras or flags.
     */
    private static boolean started(Activity activity, Class<?> screen) {
        return shadowOf(activity).getNextStartedActivity().filterEquals(new Intent(activity, screen));
    }

    /** Clicks the button and waits for the reply's text on the screen. */
    private String submit(Activity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits only until tv_result stops showing the connecting text, so a form rejected before
        // any request returns at once with whatever is there, such as the empty text in the
        // blank-login case.
        await(() -> !text(activity, R.id.tv_result).equals(s(R.string.connecting)));
        return text(activity, R.id.tv_result);
    }

    private LoginActivity login(String email, String password) throws InterruptedException {
        // setupActivity takes the screen through create, start and resume before anything is
        // typed.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.txtUsername, email);
        type(activity, R.id.txtPassword, password);
        submit(activity, R.id.btnLogin);
        return activity;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launcherOpensLoginScreenAndBlankFormSendsNothing() throws Exception {
        // Resolves the launcher activity from the manifest instead of naming a class, so the test
        // checks which screen the app really opens first.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.getSupportActionBar().isShowing());
        // With no stored session, the first screen toasts not_connected and requests SEND_SMS, the
        // only permission Permissions lists.
        assertEquals(s(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(activity.findViewById(R.id.txtUsername).isShown() && activity.findViewById(R.id.txtPassword).isShown());
        assertEquals(s(R.string.login), text(activity, R.id.btnLogin));

        // A username of one space counts as blank: tv_result stays empty and only the validation
        // dialog appears.
        type(activity, R.id.txtUsername, " ");
        type(activity, R.id.txtPassword, "secret1");
        assertEquals("", submit(activity, R.id.btnLogin));
        assertEquals(s(R.string.validation), dialogMessage());
    }

    @Test
    public void loginSavesSessionAndOpensMainScreen() throws Exception {
        // accounts.txt must hold EMAIL with password secret1; a fresh server numbers phones from
        // 1, hence the id "1" below.
        LoginActivity activity = login(EMAIL, "secret1");
        assertEquals(s(R.string.connexion_successful), text(activity, R.id.tv_result));
        assertTrue(started(activity, MainActivity.class));
        SessionManager session = new SessionManager(app);
        assertEquals(EMAIL, session.getName());
        assertEquals("1", session.getId());
        // The bearer token saved is the FirebaseMessaging token that the login sent.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), session.getBearerToken());
    }

    @Test
    public void loginShowsRefusalsAndFailures() throws Exception {
        assertEquals(s(R.string.wrong), text(login(EMAIL, "bad"), R.id.tv_result));
        assertEquals(s(R.string.blocked), text(login("blocked@example.com", "secret2"), R.id.tv_result));
        // With the server stopped, the connection fails, so the text starts with connexion_failed
        // and a colon, and no session is stored.
        server.stop();
        assertTrue(text(login(EMAIL, "secret1"), R.id.tv_result).startsWith(s(R.string.connexion_failed) + ": "));
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void savedSessionSkipsLogin() {
        // A stored id alone makes isLoggedIn true, so the login screen toasts connected, starts
        // MainActivity and finishes.
        new SessionManager(app).createLoginSession(EMAIL, "7", "token");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(s(R.string.connected), ShadowToast.getTextOfLatestToast());
        assertTrue(started(activity, MainActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenShowsAccountAndBoldPhoneId() {
        new SessionManager(app).createLoginSession(EMAIL, "7", "token");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(s(R.string.email) + " : " + EMAIL, text(activity, R.id.tvUserName));
        Spanned phone = (Spanned) ((TextView) activity.findViewById(R.id.tvNomTel)).getText();
        assertEquals(s(R.string.id) + " : 7", phone.toString());
        StyleSpan bold = phone.getSpans(0, phone.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // With the one-character id "7", length - 1 is where the id starts, so this checks that
        // the bold span begins at the id.
        assertEquals(phone.length() - 1, phone.getSpanStart(bold));
        assertEquals(s(R.string.warning_before_deletion), text(activity, R.id.tv_result));
    }

    @Test
    public void unregisterClearsSessionAndReturnsToLogin() throws Exception {
        login(EMAIL, "secret1");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        type(activity, R.id.txtPassword, "secret1");
        // The server answers ok only for a known token with the matching password, and then
        // forgets that token.
        assertEquals(s(R.string.phone_remove_success), submit(activity, R.id.btnLogout));
        assertFalse(new SessionManager(app).isLoggedIn());
        assertTrue(started(activity, LoginActivity.class));
    }

    @Test
    public void unregisterShowsRefusalsAndNeedsPassword() throws Exception {
        // The token "unregistered" was never sent to login, so the server finds no phone, answers
        // unknown and the screen shows error.
        new SessionManager(app).createLoginSession(EMAIL, "7", "unregistered");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        type(activity, R.id.txtPassword, "secret1");
        assertEquals(s(R.string.error), submit(activity, R.id.btnLogout));

        // Logging in stores the registered token in the same preferences that the open
        // MainActivity's next request reads.
        login(EMAIL, "secret1");
        type(activity, R.id.txtPassword, "bad");
        assertEquals(s(R.string.wrong), submit(activity, R.id.btnLogout));
        // A blank password is refused with a password_required dialog while tv_result still shows
        // the earlier wrong; neither refusal ends the session.
        type(activity, R.id.txtPassword, " ");
        assertEquals(s(R.string.wrong), submit(activity, R.id.btnLogout));
        assertEquals(s(R.string.password_required), dialogMessage());
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void mainScreenWithoutSessionGoesToLogin() {
        assertTrue(started(Robolectric.setupActivity(MainActivity.class), LoginActivity.class));
    }

    @Test
    public void permissionResultsShowTheirMessages() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Reuses the request code of the screen's own permission request so the result matches it.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] sms = {Manifest.permission.SEND_SMS};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // With a rationale, a refusal gives permission_deny; without one, the system will not ask
        // again, giving permission_deny_again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(sms[0], true);
        activity.onRequestPermissionsResult(code, sms, denied);
        assertEquals(s(R.string.permission_deny), text(activity, R.id.tv_result));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(sms[0], false);
        activity.onRequestPermissionsResult(code, sms, denied);
        assertEquals(s(R.string.permission_deny_again), text(activity, R.id.tv_result));
        // Clears tv_result so the granted case can prove nothing is written when no permission is
        // refused.
        type(activity, R.id.tv_result, "");
        activity.onRequestPermissionsResult(code, sms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("", text(activity, R.id.tv_result));
    }

    /** Reports SMS 42 to the receiver with the result code, as the SMS manager does. */
    private void report(Class<?> receiver, int resultCode, String expected) throws Exception {
        // Sending a broadcast PendingIntent with a result code hands that code to the receiver, as
        // SmsManager does for sent and delivered reports.
        PendingIntent.getBroadcast(app, 0, new Intent(app, receiver).putExtra("sms_id", "42"),
                PendingIntent.FLAG_IMMUTABLE).send(app, resultCode, null);
        // Waits until the server has logged a confirmation from phone 1 for SMS 42 with the
        // expected text.
        await(() -> server.reports.contains("1 42 " + expected));
    }

    @Test
    public void smsSentFailureIsReportedAndNotified() throws Exception {
        login(EMAIL, "secret1");
        // RESULT_ERROR_RADIO_OFF must be reported as "Radio off" and also raise notification 1 on
        // channel M_CH_ID.
        report(SmsSentReceiver.class, SmsManager.RESULT_ERROR_RADIO_OFF, "Radio off");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Radio off -> id: 42", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(manager.getNotificationChannel("M_CH_ID"));
    }

    @Test
    public void smsDeliveryIsReportedAndOnlyUnknownCodesNotify() throws Exception {
        login(EMAIL, "secret1");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A cancelled delivery is reported without posting notification 2; only an unknown code
        // such as 99 posts it.
        report(SmsDeliveredReceiver.class, Activity.RESULT_CANCELED, "SMS not delivered");
        assertNull(shadowOf(manager).getNotification(2));
        report(SmsDeliveredReceiver.class, 99, "Unknown error on delivery");
        assertNotNull(shadowOf(manager).getNotification(2));
    }
}
