/*
 * Runs Playtime.init through SdkTestSupport with shadowed advertising-id and App Set clients, and
 * resets the SDK's process-wide state before each test. One case checks the ids, hash and user id
 * saved in PreferenceStore and the unpacked offerwall bundle. The other cases check that a user in
 * ApiBackend.unservedUsers, or an empty hash, reaches the listener as an error and leaves the SDK
 * uninitialised.
 */
package app.playtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.privonor.sdk.Playtime;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Playtime.init -> AppHelper -> ids, startPlaytime, protection -> the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkTestSupport.ShadowAdvertisingIdClient.class, SdkTestSupport.ShadowAppSet.class})
public class PlaytimeInitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void initStoresTheIdsAndDeliversTheOfferwallBundle() {
        // initSdk returns null only when the listener reported that initialisation finished.
        assertNull(SdkTestSupport.initSdk(app, "sdk-hash"));

        assertTrue(Playtime.isInitialized());
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        assertEquals(SdkTestSupport.GAID, prefs.getValue("c", String.class, null));
        assertEquals("app-set-id", prefs.getValue("PRIVONOR_APP_SET_IO", String.class, null));
        assertEquals("sdk-hash", prefs.getValue("h", String.class, null));
        assertEquals("user-7", prefs.getValue("g", String.class, null));
        // The bundle counts as delivered once index.html exists in the bundle directory.
        assertTrue(new File(BackendUtils.getBundleDirectory(app), "index.html").exists());
    }

    @Test
    public void initForAUserTheBackendDoesNotServeReportsNotAvailable() {
        // unservedUsers is static, so the finally block empties it again to keep the other tests
        // unaffected.
        ApiBackend.unservedUsers.add("user-7");
        try {
            assertEquals("not available for this user", SdkTestSupport.initSdk(app, "sdk-hash").getMessage());
            assertFalse(Playtime.isInitialized());
        } finally {
            ApiBackend.unservedUsers.clear();
        }
    }

    @Test
    public void initWithoutHashReportsTheError() {
        // The empty hash is rejected and reported through the listener's error callback, not
        // thrown.
        assertEquals("sdk hash is empty", SdkTestSupport.initSdk(app, "").getMessage());
        assertFalse(Playtime.isInitialized());
    }
}
