/*
 * Persists the five PlaytimeParams strings in PreferenceStore under fixed keys and reads them
 * back. saveParams writes each field whatever its value, and loadParams builds a params object
 * from the same keys. toMap falls back to the stored params when it is given null or empty params,
 * and it puts only non-null fields into the map, under snake_case names.
 */
package app.playtime;

import android.content.Context;

import io.privonor.sdk.PlaytimeParams;

import java.util.HashMap;

public abstract class PlaytimeParamsStore {

    public static PlaytimeParams loadParams(final Context context) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        return new PlaytimeParams.Builder()
                .setUaNetwork((String) preferenceStore.getValue("ah", String.class, null))
                .setUaChannel((String) preferenceStore.getValue("ai", String.class, null))
                .setUaSubPublisherCleartext((String) preferenceStore.getValue("auspc", String.class, null))
                .setUaSubPublisherEncrypted((String) preferenceStore.getValue("auspe", String.class, null))
                .setPlacement((String) preferenceStore.getValue("aop", String.class, null))
                .build();
    }

    public static void saveParams(Context context, PlaytimeParams params) {
        // A null context or params does nothing, and earlier stored values stay in place.
        if (context == null || params == null) {
            return;
        }

        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        preferenceStore.putValue(params.uaNetwork, "ah");
        preferenceStore.putValue(params.uaChannel, "ai");
        preferenceStore.putValue(params.uaSubPublisherCleartext, "auspc");
        preferenceStore.putValue(params.uaSubPublisherEncrypted, "auspe");
        preferenceStore.putValue(params.placement, "aop");
    }

    /**
     * For example, empty params with only "ah" stored as "n" give {ua_network=n}. Passed params
     * that are not empty are used as they are, and storage is not read.
     */
    public static HashMap toMap(Context context, PlaytimeParams playtimeParams) {
        if (playtimeParams == null) {
            playtimeParams = loadParams(context);
        } else {
            if (playtimeParams.isEmpty()) {
                playtimeParams = loadParams(context);
            }
        }
        HashMap<String, String> stringStringMap = new HashMap<>();
        // Guards against loadParams returning null. The caller then gets an empty map, never null.
        if (playtimeParams == null) {
            SdkLogger.logInfo("AlexMorgan", "Privonor Params is null");
            return stringStringMap;
        }
        if (playtimeParams.uaNetwork != null) {
            stringStringMap.put("ua_network", playtimeParams.uaNetwork);
        }
        if (playtimeParams.uaChannel != null) {
            stringStringMap.put("ua_channel", playtimeParams.uaChannel);
        }
        if (playtimeParams.uaSubPublisherCleartext != null) {
            stringStringMap.put("ua_subpublisher_cleartext", playtimeParams.uaSubPublisherCleartext);
        }
        if (playtimeParams.uaSubPublisherEncrypted != null) {
            stringStringMap.put("ua_subpublisher_encrypted", playtimeParams.uaSubPublisherEncrypted);
        }
        if (playtimeParams.placement != null) {
            stringStringMap.put("placement", playtimeParams.placement);
        }
        return stringStringMap;

    }
}
