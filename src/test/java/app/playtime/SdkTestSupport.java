package app.playtime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Tasks;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeInitialisationListener;
import io.privonor.sdk.PlaytimeOptions;
import io.privonor.sdk.internal.DatabaseContentProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Stands in for the device's Play services (advertising id, App Set id) and starts the SDK as the app does. */
public final class SdkTestSupport {
    public static final String GAID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    @Implements(AdvertisingIdClient.class)
    public static class ShadowAdvertisingIdClient {
        public static RuntimeException error;

        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            if (error != null) throw error;
            return new AdvertisingIdClient.Info(GAID, false);
        }
    }

    @Implements(AppSet.class)
    public static class ShadowAppSet {
        @Implementation
        public static AppSetIdClient getClient(Context context) {
            return () -> Tasks.forResult(new AppSetIdInfo("app-set-id", AppSetIdInfo.SCOPE_APP));
        }
    }

    /** The SDK keeps process-wide state; each test starts from a fresh process, whose providers start as on a device. */
    public static void resetSdk() {
        Context ctx = RuntimeEnvironment.getApplication();
        // As on a device, the app's process is named after its package (Robolectric leaves it unset).
        ctx.getApplicationInfo().processName = ctx.getPackageName();
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        PlaytimeManager.appContext = null;
        ApiBackend.instance = null;
        SdkLogger.listener.set(null);
        AppHelper.initialized.set(false);
        AppHelper.Companion.getInitializing().set(false);
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        Playtime.setCatalogListener(null);
        ShadowAdvertisingIdClient.error = null;
        Robolectric.setupContentProvider(InitializationProvider.class, ctx.getPackageName() + ".androidx-startup");
        Robolectric.setupContentProvider(DatabaseContentProvider.class, ctx.getPackageName() + ".io.privonor.sdk.contentprovider.database.AUTHORITY");
    }

    /** Playtime.init as sdkoffers.privonor calls it; returns the error, or null once init finished. */
    public static Exception initSdk(Context context, String hash) {
        Exception[] result = new Exception[1];
        boolean[] done = new boolean[1];
        Playtime.init(context, hash, new PlaytimeOptions().setUserId("user-7"), new PlaytimeInitialisationListener() {
            @Override
            public void onInitialisationFinished() {
                done[0] = true;
            }

            @Override
            public void onInitialisationError(Exception exception) {
                result[0] = exception;
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        return result[0];
    }

    /** Runs the main looper while background tasks work, until the condition holds (at most 10 s). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
