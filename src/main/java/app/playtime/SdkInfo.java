/*
 * Captures device, locale and SDK facts once in the constructor and serializes them into the JSON
 * object built by toJsonObject, together with optional consent, demographic, app-list and
 * extension data. The caller fills the mutable fields between construction and serialization.
 * Demographics are written only when hasProvidedDemographics is true, and consent fields only when
 * hasAcceptance is true. Setting those values without the matching flag therefore sends nothing.
 */
package app.playtime;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeExtensions;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkInfo
{
    public String providedGender;
    public String providedDayOfBirth;
    public String acceptanceDate;
    public int acceptanceVersion;
    public boolean accepted;
    public String apps;
    public boolean fullAppList;
    public boolean hasProvidedDemographics;
    public boolean hasAcceptance;
    public PlaytimeExtensions extensions;
    public final String sdkHash;
    public final int sdkVersion;
    public final String sdkVersionName;
    public final String appId;
    public final String productName;
    public final String deviceName;
    public final boolean isRooted;
    public final String osVersion;
    public final int apiLevel;
    public final String deviceType;
    public final String displayResolution;
    public final String country;
    public final String localeCode;
    public final String platform;
    public final String deviceIdHash;
    public final boolean usageAllowed;
    /**
     * Starts as an empty string and is sent as DeviceID; unlike deviceIdHash, it can be changed
     * after construction.
     */
    public String deviceId;
    public final String externalUserId;
    public final boolean includeApps;

    /**
     * sdkHash is the SDK hash and deviceId becomes DeviceIDHash. givenExternalUserId is the external user id, stored as
     * null when empty.
     */
    public SdkInfo(final Context context, final String sdkHash, final String displayResolution, final String deviceId, final String givenExternalUserId, final boolean includeApps) {
        this.hasProvidedDemographics = false;
        this.hasAcceptance = false;
        this.extensions = null;
        this.sdkHash = sdkHash;
        // Version, package, build and root facts are read here once, so later changes on the
        // device are not reflected in this object.
        this.sdkVersion = Playtime.getVersion();
        this.sdkVersionName = Playtime.getVersionName();
        this.appId = context.getPackageName();
        this.productName = Build.PRODUCT;
        this.deviceName = Build.DEVICE;
        this.isRooted = DeviceUtils.isRooted();
        this.osVersion = System.getProperty("os.version");
        this.apiLevel = Build.VERSION.SDK_INT;
        this.deviceType = DeviceUtils.getDeviceType(context);
        this.displayResolution = displayResolution;
        final String simCountry = DeviceUtils.getSimCountry(context);
        String country;
        // Falls back to the network country only when the SIM country is exactly "unknown"; any
        // other value, including an empty one, is used as it is.
        if ("unknown".equals(simCountry)) {
            country = DeviceUtils.getNetworkCountry(context);
        }
        else {
            country = simCountry;
        }
        this.country = country;
        this.localeCode = Locale.getDefault().toString();
        this.platform = "android";
        this.deviceIdHash = deviceId;
        // Usage-stats access is checked once here and sent as UsageAllowed.
        this.usageAllowed = DeviceUtils.hasUsageStatsAccess(context);
        this.deviceId = "";
        String externalUserId = givenExternalUserId;
        // The resulting null makes toJsonObject drop the ExternalUserID key, because org.json's
        // put removes a key when given null.
        if (TextUtils.isEmpty(givenExternalUserId)) {
            TextUtils.isEmpty(null);
            externalUserId = null;
        }
        this.externalUserId = externalUserId;
        this.includeApps = includeApps;
    }

    public final JSONObject toJsonObject() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("SDKHash", this.sdkHash);
        jsonObject.put("SDKVersion", this.sdkVersion);
        jsonObject.put("SDKVersionName", this.sdkVersionName);
        jsonObject.put("AppID", this.appId);
        jsonObject.put("ProductName", this.productName);
        jsonObject.put("DeviceName", this.deviceName);
        jsonObject.put("IsRooted", this.isRooted);
        jsonObject.put("OsVersion", this.osVersion);
        jsonObject.put("ApiLevel", this.apiLevel);
        jsonObject.put("DeviceType", this.deviceType);
        jsonObject.put("DisplayResolution", this.displayResolution);
        jsonObject.put("Country", this.country);
        jsonObject.put("LocaleCode", this.localeCode);
        jsonObject.put("Platform", this.platform);
        jsonObject.put("DeviceIDHash", this.deviceIdHash);
        jsonObject.put("UsageAllowed", this.usageAllowed);
        jsonObject.put("DeviceID", this.deviceId);
        jsonObject.put("ExternalUserID", this.externalUserId);
        jsonObject.put("Timezone", DeviceUtils.getTimeZoneId());
        String language;
        // Only the listed language codes are sent unchanged; any other, for example "nl", is
        // replaced by "en".
        if ((language = Locale.getDefault().getLanguage()) != null) {
            switch (language) {
                case "tr":
                case "pt":
                case "pl":
                case "ko":
                case "ja":
                case "it":
                case "in":
                case "fr":
                case "es":
                case "en":
                case "de": {
                    break;
                }
                default: {
                    language = "en";
                    break;
                }
            }
        }
        else {
            language = "en";
        }
        jsonObject.put("Language", language);
        if (this.hasProvidedDemographics) {
            jsonObject.put("ProvidedGender", this.providedGender);
            jsonObject.put("ProvidedDayOfBirth", this.providedDayOfBirth);
        }
        if (this.hasAcceptance) {
            jsonObject.put("AcceptanceDate", this.acceptanceDate);
            jsonObject.put("AcceptanceVersion", this.acceptanceVersion);
            jsonObject.put("Accepted", this.accepted);
            // The app list needs both includeApps and a non-empty string, while FullAppList is
            // sent whenever acceptance data is.
            if (this.includeApps && !TextUtils.isEmpty(this.apps)) {
                jsonObject.put("Apps", this.apps);
            }
            jsonObject.put("FullAppList", this.fullAppList);
        }
        final PlaytimeExtensions extensions = this.extensions;
        if (extensions != null) {
            // The extensions supply their own JSON, which is nested under the Extension key.
            jsonObject.put("Extension", extensions.toJson());
        }
        return jsonObject;
    }
}
