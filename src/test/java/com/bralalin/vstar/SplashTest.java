/*
 * Exercises the branches of the Splash start screen: the first-start dialog with accept, reject,
 * terms and privacy, the notification-permission dialog, and the outcomes of the server version
 * check. Flags in the default preferences decide which branch a launch takes. fst stays unset
 * until the first-start dialog is accepted, nfprm records that the permission question was
 * answered, and tos lets an outdated version continue to Home. The server answer is passed
 * straight to SplashCallback type 1 as a string such as "1,0" or "999,1".
 */
package com.bralalin.vstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.SplashCallback;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.bralalin.vstar.account.Login;
import com.bralalin.vstar.helper.Surf;

import android.preference.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The same default preferences that Splash reads its flags from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void simCountry() {
        // Runs before each test; the SIM country "GB" is stored by Splash as "gb" under cc.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("GB");
    }

    private Splash launch() {
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    /** Splash after the launch that the server check would leave with its answer. */
    private Splash answered(String versionConfig) {
        // fst false and nfprm true skip both dialogs, so the answer goes straight to the version
        // branch; commit writes at once, so the launch sees the flags.
        prefs.edit().putBoolean("fst", false).putBoolean("nfprm", true).commit();
        Splash splash = launch();
        new SplashCallback(splash, 1).onResult(versionConfig);
        return splash;
    }

    @Test
    public void acceptStoresTheChoiceReferrerAndSimCountryThenReachesTheServerCheck() {
        // With empty preferences the launch shows the first-start dialog.
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_startup_accept).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("fst", true));
        // No Play Store here: the referrer lookup ends with code 2 and is not run again.
        assertEquals("", prefs.getString("ir_c", null));
        assertEquals("gb", prefs.getString("cc", null));
        // A second later the server check starts; it stops at MessagingHelper's hidden table.
        assertThrows(LinkageError.class, () -> ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS));
    }

    @Test
    public void rejectFinishes() {
        Splash splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_startup_reject).performClick();
        assertTrue(splash.isFinishing());
        // Reject leaves fst at its default of true, so a later launch would take the first-start
        // branch again.
        assertTrue(prefs.getBoolean("fst", true));
    }

    @Test
    public void termsAndPrivacyOpenSurfOnTheDomain() {
        Splash splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_startup_tos).performClick();
        Intent terms = shadowOf(splash).getNextStartedActivity();
        assertEquals(Surf.class.getName(), terms.getComponent().getClassName());
        // Terms and privacy open Surf on the same host, with the paths /terms and /privacy.
        assertEquals("https://localhost/terms", terms.getStringExtra("url"));
        dialog.findViewById(R.id.dialog_startup_privacy).performClick();
        assertEquals("https://localhost/privacy", shadowOf(splash).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void notificationPermissionAllowRequestsItAndStoresTheGrant() {
        // Only fst is set here; nfprm is absent, so the answer "1,0" brings up the permission
        // dialog.
        prefs.edit().putBoolean("fst", false).commit();
        Splash splash = launch();
        new SplashCallback(splash, 1).onResult("1,0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.permission_required), ((TextView) dialog.findViewById(R.id.dialog_permT)).getText().toString());
        dialog.findViewById(R.id.dialog_perm_allow).performClick();
        var request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // The permission is granted in the shadow before the result is delivered, so a permission
        // check in the handler also sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The result is delivered by hand, with the request code that Splash used.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("nfprm", false));
    }

    @Test
    public void notificationPermissionNoIsStoredWithoutARequest() {
        prefs.edit().putBoolean("fst", false).commit();
        Splash splash = launch();
        new SplashCallback(splash, 1).onResult("1,0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "No" also stores nfprm as true, so the question is not asked again, and no permission
        // request is made.
        dialog.findViewById(R.id.dialog_perm_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("nfprm", false));
        assertEquals(null, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void forcedUpdateShowsANoticeThatCloses() {
        // "999,1" gives a notice whose positive button finishes Splash once the looper runs.
        Splash splash = answered("999,1");
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.outdated_version_desc), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void outdatedVersionMayContinueToHomeOnceTermsAreAccepted() {
        // With tos set, "999,0" gives the outdated_version dialog, whose exit button opens Home
        // and finishes Splash.
        prefs.edit().putBoolean("tos", true).commit();
        Splash splash = answered("999,0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.outdated_version), ((TextView) dialog.findViewById(R.id.dialog_connection_title)).getText().toString());
        dialog.findViewById(R.id.dialog_connection_exit).performClick();
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void upToDateWithoutTermsShowsTheButtonToTos() {
        // With tos unset, "1,0" shows splash_btn, and clicking it opens Tos.
        Splash splash = answered("1,0");
        View button = splash.findViewById(R.id.splash_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(Tos.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedServerCheckWithoutAnAnswerGoesToLogin() {
        prefs.edit().putBoolean("fst", false).putBoolean("nfprm", true).putBoolean("tos", true).commit();
        Splash splash = launch();
        // With all three flags set, a failure with code -1 whose text is the version string "1,0"
        // still leads to Login.
        new SplashCallback(splash, 1).onFailure(-1, "1,0");
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectionErrorShowsItsTextAndRetryStartsTheCheckAgain() {
        prefs.edit().putBoolean("fst", false).commit();
        Splash splash = launch();
        // With code -9, the text after the "Er:" prefix goes into the connection dialog:
        // "Er:Server down" is shown as "Server down".
        new SplashCallback(splash, 1).onFailure(-9, "Er:Server down");
        assertEquals("Server down", ((TextView) splash.dialog.findViewById(R.id.dialog_connection_desc)).getText().toString());
        // cc is removed first, so seeing it stored again as "gb" shows that retry ran the start
        // sequence once more.
        prefs.edit().remove("cc").commit();
        splash.dialog.findViewById(R.id.dialog_connection_retry).performClick();
        assertFalse(splash.dialog.isShowing());
        assertEquals("gb", prefs.getString("cc", null));
    }
}
