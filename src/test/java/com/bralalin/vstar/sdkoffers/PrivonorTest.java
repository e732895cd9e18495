/*
 * Tests the Playtime offerwall screen. start() launches privonor with user "u1" and an info map
 * holding the SDK hash and placement "main". Each test then waits until the SDK init has either
 * opened PrivonorActivity or finished the screen. The @Config shadows take the place of the
 * advertising-id and app-set lookups. The success case checks what ApiBackend's init reply leaves
 * on the device: the installed bundle, preference "n" and the stored app list.
 */
package com.bralalin.vstar.sdkoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import app.playtime.BackendUtils;
import app.playtime.PreferenceStore;
import app.playtime.SdkTestSupport;

import io.privonor.sdk.internal.DatabaseContentProvider;
import io.privonor.sdk.internal.PrivonorActivity;

import java.io.File;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Playtime offerwall button: the screen initialises the embedded SDK and opens its catalog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkTestSupport.ShadowAdvertisingIdClient.class, SdkTestSupport.ShadowAppSet.class})
public class PrivonorTest {

    @Before
    public void freshSdk() {
        // Runs before each test so every init starts from a reset SDK.
        SdkTestSupport.resetSdk();
    }

    private privonor start(String hash) {
        HashMap<String, String> info = new HashMap<>();
        info.put("sdk_hash", hash);
        info.put("placement", "main");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), privonor.class).putExtra("user", "u1").putExtra("info", info);
        return Robolectric.buildActivity(privonor.class, intent).setup().get();
    }

    @Test
    public void opensTheCatalogOnceTheSdkIsInitialised() {
        privonor activity = start("sdk-hash");
        // A one-element array lets the lambda keep the started intent, since a captured local must
        // be effectively final.
        Intent[] catalog = new Intent[1];
        // The catalog opens only after init, so the test idles until a started activity appears.
        SdkTestSupport.idleUntil(() -> (catalog[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PrivonorActivity.class.getName(), catalog[0].getComponent().getClassName());
        assertNotNull(activity.params);
        // The init reply named the bundle; SdkInitCallback installed it and stored the installed apps.
        assertEquals(1, PreferenceStore.getInstance(activity).getValue("n", Integer.class, 0));
        // ApiBackend serves a zip holding one index.html, so finding it in the bundle directory
        // shows the download passed its checksum and was installed.
        assertTrue(new File(BackendUtils.getBundleDirectory(activity), "index.html").exists());
        // The AppList row shows the installed-app sync ran; try-with-resources closes the cursor.
        try (Cursor apps = activity.getContentResolver().query(DatabaseContentProvider.buildUri(activity, "AppList"), null, null, null, null)) {
            assertTrue(apps.moveToFirst());
            assertEquals(activity.getPackageName(), apps.getString(apps.getColumnIndexOrThrow("package_name")));
        }
    }

    @Test
    public void anInitErrorShowsItsToastAndFinishes() {
        // An empty hash must make init fail with the message checked below.
        privonor activity = start("");
        // The error arrives after init, so the test idles until the screen finishes.
        SdkTestSupport.idleUntil(activity::isFinishing);
        assertEquals("InitialisationError: sdk hash is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
