/*
 * Static front door of the SDK. init delegates to AppHelper, whose initialized flag gates the
 * catalog intent and user events, both of which throw until it is set. getCatalogIntent stores the
 * params before returning an intent for PrivonorActivity. sendUserEvent wraps the publisher's data
 * in an AnalyticsEvent and sends it through a SdkBackend built on PlaytimeManager's backend. The
 * catalog listener is a single static slot.
 */
package io.privonor.sdk;

import android.content.Context;
import android.content.Intent;

import app.playtime.AnalyticsEvent;
import app.playtime.AppHelper;
import app.playtime.PlaytimeManager;
import app.playtime.PlaytimeParamsStore;
import app.playtime.SdkBackend;
import app.sentry.EventSource;

import io.privonor.sdk.internal.PrivonorActivity;

import java.util.Collections;
import java.util.Map;

/**
 * The SDK's public entry points: init, the catalog (offerwall) screen and publisher events.
 */
public final class Playtime {
    /**
     * A single listener; setting a new one replaces the old, and it is null until set.
     */
    private static PlaytimeCatalogListener catalogListener;

    public enum CampaignType { ORGANIC, AFFILIATE, INCENT, NETWORK }

    public static void init(Context context, String hash, PlaytimeOptions options, PlaytimeInitialisationListener listener) {
        AppHelper.init(context, hash, options, listener);
    }

    public static boolean isInitialized() {
        return AppHelper.initialized.get();
    }

    /** The params are stored, so the catalog and later requests use them. */
    public static Intent getCatalogIntent(Context context, PlaytimeParams params) throws PlaytimeException {
        if (!isInitialized()) {
            throw new PlaytimeNotInitializedException();
        }
        // The params are saved before the intent exists, so the activity started from it can read
        // them.
        PlaytimeParamsStore.saveParams(context, params);
        return new Intent(context, PrivonorActivity.class);
    }

    public static void sendUserEvent(Context context, int type, Map<String, Object> extras, PlaytimeParams params) throws PlaytimeNotInitializedException {
        if (!isInitialized()) {
            throw new PlaytimeNotInitializedException();
        }
        AnalyticsEvent event = new AnalyticsEvent("user_event", EventSource.PUBLISHER,
                Collections.singletonMap("type", type), extras == null ? Collections.emptyMap() : extras, params);
        // A new SdkBackend is made for each call around the backend that PlaytimeManager returns.
        new SdkBackend(PlaytimeManager.getBackend()).sendEvent(context, event);
    }

    public static PlaytimeCatalogListener getCatalogListener() {
        return catalogListener;
    }

    public static void setCatalogListener(PlaytimeCatalogListener listener) {
        catalogListener = listener;
    }

    public static int getVersion() {
        return 301010;
    }

    /**
     * SdkVersion splits this name into "3", "1" and "1".
     */
    public static String getVersionName() {
        return "3.1.1";
    }
}
