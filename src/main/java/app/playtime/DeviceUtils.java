/*
 * Static helpers that read device, telephony, network and package facts, format and parse ISO 8601
 * timestamps, refresh the advertising id, start the protection library, launch other apps and
 * store reward levels. Most device readers catch every exception, log it through SdkLogger and
 * return a fixed fallback such as "unknown", 0 or false, so callers get a value instead of a
 * throw. Timestamp formatting is layered: formatDate tries the shared isoFormatter built in the
 * static initializer, then a UTC variant, then SimpleDateFormat. It rebuilds malformed java.time
 * output with padNumber, isValidIso8601 and getTimeZoneOffset and reports every repair through
 * ErrorReport. Persistent values go through PreferenceStore under short keys: refreshGaid writes
 * the advertising id and a flag, initProtection reads four stored strings and requestInstalledApps
 * reads two flags.
 */
package app.playtime;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.privonor.protection.ProtectionException;
import io.privonor.protection.ProtectionManager;
import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeException;
import io.privonor.sdk.internal.PrivonorActivity;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.callbacks.ProtectionCallback;
import app.locale.LocaleUtils;
import app.sentry.Level;

/**
 * Holds only static members, so callers use it without an instance; its two fields are static
 * final and set once during class initialization.
 */
public abstract class DeviceUtils {

    /**
     * Set once by the static initializer. It holds a java.time formatter for
     * yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ on API 26 and above, and null below that or when construction
     * throws. formatDate copies it to a local and skips both java.time steps when it is null.
     */
    @Nullable
    public static final DateTimeFormatter isoFormatter;
    public static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Tries to read the SIM country from {@see android.telephony.TelephonyManager#getSimCountryIso()},
     * which may be only available if a SIM card is installed and active.
     *
     * @param context the context to use to get the TelephonyManager
     * @return "unknown" if getting the country code failed or the country code
     */
    @NonNull
    public static String getSimCountry(@Nullable Context context) {
        // A null context cannot reach TelephonyManager, so it gets the same "unknown" sentinel as
        // every other failure and callers never receive null.
        if (context == null) {
            return "unknown";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return "unknown";
            }
            // Null and empty both map to "unknown", so the result is never blank.
            String value = manager.getSimCountryIso();
            if (value == null || value.isEmpty()) {
                return "unknown";
            }
            return value;
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
        }
        return "unknown";
    }

    @NonNull
    public static Point getScreenSize(@NonNull Context context) {
        // Starts at (0,0); if the lookup throws before any field is set, that zero size is what
        // the caller gets.
        Point size = new Point();
        try {
            WindowManager wm = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // These metrics values are only a fallback: getRealSize below overwrites both fields,
            // and they survive only if getRealSize itself throws.
            size.x = metrics.widthPixels;
            size.y = metrics.heightPixels;
            // getRealSize reports the full display including system decoration areas, so the
            // result can exceed widthPixels and heightPixels.
            wm.getDefaultDisplay().getRealSize(size);
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
        }
        return size;
    }

    /**
     * Tries to read the SIM Operator from {@see android.telephony.TelephonyManager#getSimOperator()},
     * which may be only available if a SIM card is installed and active.
     *
     * @param context the context to use to get the TelephonyManager
     * @return "unknown" if getting the operator code failed or the operator code
     */
    @NonNull
    public static String getSimOperator(@Nullable Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return "unknown";
            }
            // Same contract as getSimCountry, but the value is the numeric operator code of the
            // SIM.
            String value = manager.getSimOperator();
            if (value == null || value.isEmpty()) {
                return "unknown";
            }
            return value;
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
        }
        return "unknown";
    }

    /**
     * Reads four stored strings, maps the stored campaign type to an int and passes everything to
     * ProtectionManager.init. Only ProtectionException reaches the caller, and only after being
     * reported. Any other exception is reported and swallowed, so the caller cannot tell that init
     * was skipped.
     */
    public static void initProtection(Context context) throws ProtectionException {
        // Everything below uses the application context, including the one handed to
        // ProtectionManager.init. A null argument throws NullPointerException here, outside every
        // try.
        context = context.getApplicationContext();
        PreferenceStore prefs = PreferenceStore.factory.getInstance(context);
        // Any of these values is null when it was never stored, and they are passed on unchecked.
        String key = prefs.getTypedValue("h", String.class, null);
        String secret = prefs.getTypedValue("f", String.class, null);
        String authToken = prefs.getTypedValue("g", String.class, null);
        String campaignTypeTxt = prefs.getTypedValue("s", String.class, null);
        Playtime.CampaignType campaignType = null;
        if (campaignTypeTxt != null) {
            try {
                // valueOf is case-sensitive and throws for any name not declared in CampaignType.
                // That case is only logged, which leaves campaignType null so the mapping below
                // falls back to 5.
                campaignType = Playtime.CampaignType.valueOf(campaignTypeTxt);
            } catch (@NonNull Exception e) {
                String msg = "Unknown campaign type \"" + campaignTypeTxt + "\"";
                SdkLogger.logWarnWithCause(TAG, msg, e);
            }
        }
        // Assigned before init and outside its try, so the static token is set even when init
        // fails afterwards.
        ProtectionManager.authToken = authToken;
        try {
            String sdkVersion = Playtime.getVersionName();
            // 5 covers a missing or unparseable campaign type and any CampaignType constant not
            // listed in the switch. The four listed constants map to 1 through 4, e.g. a stored
            // "INCENT" becomes 3.
            int campaignTypeInt = 5;

            if (campaignType != null) {
                switch (campaignType) {
                    case ORGANIC:
                        campaignTypeInt = 1;
                        break;
                    case AFFILIATE:
                        campaignTypeInt = 2;
                        break;
                    case INCENT:
                        campaignTypeInt = 3;
                        break;
                    case NETWORK:
                        campaignTypeInt = 4;
                        break;
                    default:
                        break;
                }
            }

            // getVersionName runs inside the same try, so if it throws, the generic catch below
            // reports the failure and init is never called.
            ProtectionManager.init(context, key, secret, sdkVersion, campaignTypeInt, new ProtectionCallback(3));

        } catch (ProtectionException e) {
            ErrorReport report = new ErrorReport("protection-init");
            report.message = "Native Library Exception on Protection Init";
            report.throwable = e;
            report.send();
            throw e;
        } catch (@NonNull Exception e) {
            ErrorReport report = new ErrorReport("protection-init");
            report.message = "Exception on Protection Init";
            report.throwable = e;
            report.send();
        }
    }

    /**
     * True only when the device runs above API 29 and this app's targetSdkVersion is above 29. For
     * example, an app targeting 29 on an API 33 device gets false. The device check comes first,
     * so older devices never reach the PackageManager lookup.
     */
    public static boolean isTargetSdkAbove29(@NonNull Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            // Looks up the calling app's own package; a NameNotFoundException yields false.
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
            return ai.targetSdkVersion > Build.VERSION_CODES.Q;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A locked keyguard gives false regardless of power state; otherwise
     * PowerManager.isInteractive decides. Any exception, e.g. a null service, ends at the final
     * return true.
     */
    public static boolean isScreenOn(@NonNull Context context) {
        try {
            // If the screen is locked, it is not interacting, but the method returns true if
            // the keyguard is on.
            if (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                    .isKeyguardLocked()) {
                return false;
            } else {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                return pm.isInteractive();
            }
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnWithCause(TAG, "Exception while retrieving screen-on status", e);
        }
        // safe behaviour to return 'screen on'
        return true;

    }

    /**
     * Checks whether the 'usage access' setting is enabled or not
     * <p>
     * If true, the SDK can receive usage stats or usage events data
     *
     * @param context Android application context
     * @return boolean to indicate whether the SDK can receive usage data
     * or not
     */
    public static boolean hasUsageStatsAccess(@NonNull Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;

        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode;

            // The SDK level picks the call: from API 29 the compat.AppOpsCompat helper gets the
            // uid and package, and below it checkOpNoThrow is called with the usage-stats op
            // string.
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                mode = compat.AppOpsCompat
                        .unsafeCheckOpNoThrow(appOpsManager, applicationInfo.uid, applicationInfo.packageName);
            } else {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
                        applicationInfo.packageName);
            }

            // Only MODE_ALLOWED counts as access. MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
            // return false, so an op left at its default reads as no access.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Exceptions, e.g. a null AppOpsManager, are logged and give false.
            SdkLogger.logWarnException(TAG, e);
            return false;
        }

    }

    /**
     * Reads the Google advertising id and the limit-ad-tracking flag and stores them in the
     * shared-preferences. An invalid advertising id is stored as all zeros.
     *
     * @param context used to read the old value from the shared-preferences
     * @throws GooglePlayServicesNotAvailableException See AdvertisingIdClient.getAdvertisingIdInfo()
     * @throws GooglePlayServicesRepairableException   See AdvertisingIdClient.getAdvertisingIdInfo()
     * @throws IOException                             See AdvertisingIdClient.getAdvertisingIdInfo()
     * @throws IllegalStateException                   See AdvertisingIdClient.getAdvertisingIdInfo()
     */
    public static void refreshGaid(@NonNull Context context) throws GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException, IOException {
        String msg;
        // Obtained before the try so the catch block can read the cached id from the same store.
        PreferenceStore prefs = PreferenceStore.factory.getInstance(context);

        try {
            // This call blocks while it talks to the Play services process and throws
            // IllegalStateException on the main thread, so refreshGaid has to run on a background
            // thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient
                    .getAdvertisingIdInfo(context.getApplicationContext());

            String gaid = info.getId();
            boolean isLAT = info.isLimitAdTrackingEnabled();

            // The limit-ad-tracking flag is stored under "ilate" before any validation. It is
            // updated even when the id turns out invalid or a later step throws.
            prefs.putValue(isLAT, "ilate");
            // Read before the new id is written below, so the check compares against the value
            // from an earlier refresh.
            String oldGaid = prefs.getTypedValue("c", String.class,
                    null);
            // Only logged: an earlier non-zero id combined with limit ad tracking now on produces
            // an error log, but the refresh continues and the cached id is still replaced below.
            if (oldGaid != null && !PatternUtil.isNullOrZeroId(oldGaid) && isLAT) {
                SdkLogger.logErrorThrowable(TAG,
                        "OldGaid exist but AdTracking is limited",
                        new PlaytimeException("Old Gaid exist"));
            }

            // An id counts as valid only when it is non-empty, matches PatternUtil.uuidPattern
            // and is not rejected by isNullOrZeroId. Anything else replaces the value cached under
            // "c", including a previously valid one.
            boolean gaidIsValid = gaid != null && !gaid.isEmpty();
            gaidIsValid = gaidIsValid && PatternUtil.uuidPattern.matcher(gaid).matches()
                    && !PatternUtil.isNullOrZeroId(gaid);

            if (gaidIsValid) {
                prefs.putValue(gaid, "c");

                msg = "GAID is valid and is saved";
                SdkLogger.logInfo(TAG, msg);
            } else {
                //If LAT the GAID must be 00000000-0000-0000-0000-00000000000, and if is not LAT this means
                //that we are in a abnormal behavior
                prefs.putValue("00000000-0000-0000-0000-000000000000", "c");

                msg = "GAID is invalid. Setting it manually to all 0s";
                SdkLogger.logInfo(TAG, msg);
            }

            // Tested on the raw id with isNullOrZeroId alone, independent of the pattern check
            // above. It only logs and does not change what was stored.
            if (!isLAT && PatternUtil.isNullOrZeroId(gaid)) {
                msg = "Non opt-out device has zero/null Google advertising id with gaid " + gaid;
                SdkLogger.logErrorThrowable(TAG, msg,
                        new IllegalStateException("Non opt-out device has zero/null Google advertising gaid"));
            }
        } catch (Exception e) {
            String cachedGaid = prefs.getTypedValue("c",
                    String.class,
                    null);
            if (cachedGaid != null) {
                msg = "Unsuccessful refresh of GAID, while the shared-preferences contains value from previous calls";
                SdkLogger.logWarnWithCause(TAG, msg,
                        new IllegalStateException("Unsuccessful refresh of GAID"));
            }
            // Rethrowing the caught Exception compiles because Java's precise rethrow limits it to
            // the declared checked exceptions plus unchecked ones.
            throw e;
        }
    }

    public static String getIntegrationType(@Nullable Context context) {
        // A null context returns the empty string, while every other failure path returns "basic".
        if (context == null) {
            return "";
        }

        // Stays "basic" when the application has no meta-data bundle or lacks the key; only a
        // stored string value replaces it.
        String type = "basic";
        try {
            BaseBundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                type = metaData.getString("privonor_integration_type", "basic");
            }
        } catch (Exception e) {
            // A read failure is reported at FATAL level, yet the method still returns "basic", so
            // callers proceed with the default type.
            ErrorReport report = new ErrorReport("custom-integration");
            report.message = "unable to read manifest meta data";
            report.level = Level.FATAL;
            report.throwable = e;
            report.send();
        }

        return type;
    }

    public static void requestInstalledApps(@NonNull Context context) {
        PreferenceStore prefs = PreferenceStore.factory.getInstance(context);
        // Either stored flag being true skips the request; both default to false when absent.
        if (prefs.getTypedValue("am", Boolean.class, false)
                || prefs.getTypedValue("an", Boolean.class, false)) {
            return;
        }

        SdkLogger.logDebug(TAG, "Requesting data for previously installed apps");
        // AsyncTask requires executeOnExecutor to be invoked on the main thread, so this method
        // has the same requirement. THREAD_POOL_EXECUTOR lets the task run in parallel instead of
        // queuing on the serial default executor. The method returns without waiting for the
        // fetch.
        new AppDataFetchTask(prefs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    @Nullable
    public static Context getAppContext(@Nullable Context context) {
        // A null argument throws NullPointerException inside the try, which is logged and turned
        // into null, so callers must check the result.
        try {
            return context.getApplicationContext();
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnWithCause(TAG, "Exception while retrieving App Context.", e);
        }
        return null;
    }

    /**
     * Adds missing Zeros to incomplete date-formatting numbers
     *
     * @param length required length of the number
     * @param number number to be checked
     * @return number with missing zero's
     */
    public static String padNumber(int length, @Nullable String number) {
        try {
            // The trimmed string is used only for the emptiness test, and Integer.parseInt gets
            // the untrimmed one. So " 7" throws and falls through to all zeros.
            if (number != null && !number.trim().isEmpty()) {
                int num = Integer.parseInt(number);
                // %0<length>d pads with leading zeros but never truncates. padNumber(2, "7") gives
                // "07", padNumber(2, "123") stays "123", and "-5" at width 2 stays "-5" because
                // the sign counts toward the width.
                String format = "%0" + length + "d";
                return String.format(Locale.US, format, num);
            }
        } catch (Exception e) {
            SdkLogger.logWarnWithCause(TAG, "Trying to add the missing zeros to the number failed.", e);
        }
        // Reached for null, blank or unparseable input and for a failed format; it returns length
        // zeros, e.g. "000" for length 3.
        StringBuilder numberBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            numberBuilder.append("0");
        }
        return numberBuilder.toString();
    }


    /**
     * formats an UNIX timestamp into ISO8601 format
     * it first tries to use java 8 datetime API, and if it does not work
     * it will use dateformat objects.
     *
     * @param timestamp UNIX timestamp
     * @return date in ISO8601 format if successful, null otherwise
     */
    @Nullable
    public static String formatDate(long timestamp) {

        // Local copy of the static formatter; when it is null, both java.time attempts below are
        // skipped.
        DateTimeFormatter dateFormatter = isoFormatter;
        String dateString = null;


        // Epoch zero under the Africa/Monrovia zone id returns this fixed literal immediately,
        // bypassing formatting, validation and reporting.
        if (timestamp == 0
                && Objects.equals(getTimeZoneId(), "Africa/Monrovia")) {
            return "1970-01-01T01:00:00.000+00:00";
        }

        Date date = new Date(timestamp);
        try {
            // Resolved in its own try, so a failure to read the system zone is logged as an error
            // and moves on to the UTC attempt instead of aborting.
            ZoneId systemDefaultZoneid = null;
            try {
                systemDefaultZoneid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ZoneId.systemDefault() : null;
            } catch (Exception e) {
                String msg = "Exception while retrieving system default TZ.";
                SdkLogger.logErrorThrowable(TAG, msg, e);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && dateFormatter != null && systemDefaultZoneid != null) {
                // First choice: the instant in the device zone. For example, epoch 0 in a
                // UTC+01:00 zone gives 1970-01-01T01:00:00.000+01:00.
                dateString = dateFormatter.format(date.toInstant().atZone(systemDefaultZoneid));
            }
        } catch (Exception e) {
            SdkLogger.logWarnWithCause(TAG, "Error while formatting Date as ISO8601-Zone String", e);
        }

        // errorcode records the stage: 1 when the zoned java.time formatter produced the string, 2
        // once that attempt yielded nothing. It rises by one more if the repaired string is still
        // invalid, and it appears only in the malformed-timestamp report.
        int errorcode = 1;
        if (dateString == null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && dateFormatter != null) {
                    // Second choice: the same pattern pinned to UTC, where a zero offset prints as
                    // Z. For example, epoch 0 gives 1970-01-01T00:00:00.000Z.
                    dateString = dateFormatter.withZone(ZoneId.from(ZoneOffset.UTC))
                            .format(date.toInstant());
                }
            } catch (Exception e) {
                SdkLogger.logWarnWithCause(TAG, "Error while formatting Date as ISO8601 UTC String", e);
            }
            errorcode = 2;
        }
        // Third choice, used below API 26 or when both java.time attempts failed: SimpleDateFormat
        // in the device zone, then a literal-Z pattern in UTC. A string produced here never
        // reaches the validation and repair in the else branch.
        if (dateString == null) {
            try {
                String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
                SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
                dateString = df.format(new Date(timestamp));
            } catch (@NonNull Exception e) {
                String msg = "Could not serialize using fallback zoned date formatter";
                SdkLogger.logError(TAG, msg);
                try {
                    String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                    SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    dateString = df.format(new Date(timestamp));
                } catch (@NonNull Exception e1) {
                    msg = "Could not serialize using fallback date formatter";
                    SdkLogger.logError(TAG, msg);
                }
            }

        } else {
            // Only java.time output is checked here. A malformed result is rebuilt field by field,
            // reported, and replaced by the rebuilt string even if that string is still invalid.
            if (!isValidIso8601(dateString)) {

                String fixedDateString = dateString;
                try {

                    /*
                                 This will match something like YYYY(-)MM(-)DD(?)HH(:)MM(:)SS(.)MS(Z|+_|-_)(ZZ)(?)(:)?(ZZ)?
                                 matcher.group(1) ==> YYYY e.g. 2018
                                 matcher.group(2) ==> MM e.g 03
                                 matcher.group(3) ==> DD e.g. 08
                                 matcher.group(4) ==> HH e.g. 04
                                 matcher.group(5) ==> MM e.g. 02
                                 matcher.group(6) ==> SS e.g. 02
                                 matcher.group(7) ==> MS e.g. 491
                                 matcher.group(8) ==> Zone conversion e.g. Z or +
                                 matcher.group(9) ==> Zone conversion in Hour e.g. 00
                                 matcher.group(10) ==> Zone conversion in Minutes e.g. 00

                                 Example:        2017-03-19T10:24:56.660Z              for UTC

                                 */
                    String pattern = "^(\\d{4})-*(\\d{1,2})-*(\\d{1,2})T+(\\d{1,2}):*(\\d{1,2}):*(\\d{1,2})\\.+(\\d{1,3})?([+-]*|Z)?(\\d{0,2})?[+-]*:?[+-]*(\\d{0,2})?$";
                    // The pattern is compiled anew for each malformed timestamp. A string it does
                    // not match leaves fixedDateString equal to the original.
                    Matcher matcher = Pattern.compile(pattern).matcher(dateString);
                    if (matcher.matches()) {

                        // Each component falls back to its epoch value when its group is absent
                        // and is otherwise zero-padded through padNumber, e.g. a month "3" becomes
                        // "03".
                        String YYYY = "1970";
                        if (matcher.group(1) != null && matcher.group(1).length() == 4) {
                            YYYY = matcher.group(1);
                        }

                        String MM = "01";
                        if (matcher.group(2) != null) {
                            MM = padNumber(2, matcher.group(2));
                        }

                        String DD = "01";
                        if ((matcher.group(3)) != null) {
                            DD = padNumber(2, matcher.group(3));
                        }

                        String HH = "00";
                        if (matcher.group(4) != null) {
                            HH = padNumber(2, matcher.group(4));
                        }

                        String MI = "00";
                        if (matcher.group(5) != null) {
                            MI = padNumber(2, matcher.group(5));
                        }

                        String SS = "00";
                        if (matcher.group(6) != null) {
                            SS = padNumber(2, matcher.group(6));
                        }

                        String MS;
                        if (matcher.group(7) != null) {
                            MS = padNumber(3, matcher.group(7));
                        } else {
                            MS = "000";
                        }


                        // A literal Z is kept. A run of only + or only - signs followed by
                        // non-empty hour and minute digits becomes the first sign plus HH:MM, e.g.
                        // "+0530" yields "+05:30". Anything else leaves zone empty.
                        String zone = "";
                        if (matcher.group(8) != null && "Z".equals(matcher.group(8))) {
                            zone = "Z";
                        } else {
                            boolean isZoneTriple0 = TextUtils.isEmpty(matcher.group(8))
                                    && TextUtils.isEmpty(matcher.group(9))
                                    && TextUtils.isEmpty(matcher.group(10));

                            String zoneWithSign = TextUtils.isEmpty(matcher.group(8)) ? "" : matcher.group(8);
                            int zoneWithSign_length = (zoneWithSign == null) ? 0 : zoneWithSign.length();
                            if (!isZoneTriple0
                                    && zoneWithSign_length >= 1
                                    && (zoneWithSign.matches("^\\++$")
                                    || zoneWithSign.matches("^-+$"))
                                    && !TextUtils.isEmpty(matcher.group(9))
                                    && !TextUtils.isEmpty(matcher.group(10))) {
                                zone = zoneWithSign.substring(0, 1)
                                        + padNumber(2, matcher.group(9))
                                        + ":"
                                        + padNumber(2, matcher.group(10));
                            }
                        }

                        // A zone that is Z or exactly six characters (sign, two digits, colon, two
                        // digits) is used; otherwise the device's raw offset from
                        // getTimeZoneOffset is appended. Traced: "2018-3-8T4:2:2.491+0530" becomes
                        // "2018-03-08T04:02:02.491+05:30".
                        fixedDateString = YYYY + "-" + MM + "-" + DD + "T" + HH + ":" + MI + ":" + SS + "." + MS +
                                (("Z".equals(zone) || zone.length() == 6) ? zone : DeviceUtils.getTimeZoneOffset());

                    }
                } catch (@NonNull Exception e) {
                    // A failure while rebuilding is only logged. fixedDateString is assigned only
                    // at the end of the rebuild, so it still holds the original string.
                    String msg = "The ISO 8601 Timestamp is wrong and couldn't be corrected.";
                    SdkLogger.logWarnWithCause(TAG, msg, e);
                }


                // errorcode goes up by one only when the repair did not produce a valid string,
                // e.g. from 1 to 2 or from 2 to 3.
                if (!isValidIso8601(fixedDateString)) {
                    errorcode++;
                }

                // The report below is sent for every malformed java.time result, whether or not
                // the repair succeeded.
                Exception cause = new PlaytimeException("Malformed Timestamp");

                JSONObject jsonObject = new JSONObject();
                String msg;
                try {
                    // The JSON carries the stage code, both strings, the zone id and offset, the
                    // input timestamp and the device API level. If building it throws, the catch
                    // concatenates the same fields into plain text.
                    jsonObject.put("Timestamp.sectionerrorcode", errorcode)
                            .put("Timestamp.malformed", dateString)
                            .put("Timestamp.fixed", fixedDateString)
                            .put("Timestamp.zoneid", DeviceUtils.getTimeZoneId())
                            .put("Timestamp.zoneoffset", DeviceUtils.getTimeZoneOffset())
                            .put("Timestamp.unix", timestamp)
                            .put("Timestamp.sdkinit", Build.VERSION.SDK_INT);

                    msg = "Malformed Timestamp: " + jsonObject.toString();
                } catch (@NonNull Exception e) {
                    String jsonMsg = "Json Object couldn't be finalized.";
                    SdkLogger.logWarnWithCause(TAG, jsonMsg, e);

                    msg = "Malformed Timestamp: " +
                            "Timestamp.sectionerrorcode: " + errorcode +
                            "Timestamp.malformed: " + dateString +
                            "Timestamp.fixed: " + fixedDateString +
                            "Timestamp.zoneid: " + DeviceUtils.getTimeZoneId() +
                            "Timestamp.zoneoffset: " + DeviceUtils.getTimeZoneOffset() +
                            "Timestamp.unix: " + timestamp +
                            "Timestamp.sdkinit: " + Build.VERSION.SDK_INT;
                }

                ErrorReport report = new ErrorReport("usage-collection");
                report.message = msg;
                report.throwable = cause;
                report.send();

                // From here on, the repaired string, valid or not, is what callers receive.
                dateString = fixedDateString;
            }
        }

        // Null only when both SimpleDateFormat attempts in the third stage threw.
        return dateString;
    }

    @Nullable
    public static String getTimeZoneId() {
        String timeZoneId = null;
        try {
            // Both branches read the JVM default zone; a failure is logged and leaves null, which
            // formatDate compares through Objects.equals without throwing.
            timeZoneId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? ZoneId.systemDefault().getId() : java.util.TimeZone.getDefault().getID();
        } catch (@NonNull Exception e) {
            String msg = "Exception while retrieving system default TZ identifier.";
            SdkLogger.logErrorThrowable(TAG, msg, e);
        }
        return timeZoneId;
    }

    @NonNull
    public static String getTimeZoneOffset() {
        java.util.TimeZone timeZone = java.util.TimeZone.getDefault();
        // getRawOffset is the standard offset without daylight saving, so during summer time the
        // result differs from the zone's current offset.
        int offset = timeZone.getRawOffset();

        // Hours truncate toward zero, and minutes take the absolute remainder. 19800000 ms gives 5
        // and 30, printed as "+05:30"; -12600000 ms gives -3 and 30, printed as "-03:30". %+03d
        // forces a sign and at least two digits.
        int hours = offset / 60 / 1000 / 60;
        int minutes = Math.abs(offset / 60 / 1000 % 60);

        return String.format(Locale.US, "%+03d:%02d", hours, minutes);
    }

    /**
     * Parses a timestamp String into a DateFormat
     * with the String being in ISO8601 Format.
     *
     * @param dateString timestamp in ISO8601 format as string
     * @return if successful date object, null otherwise
     */
    @Nullable
    public static Date parseDate(@Nullable String dateString) {
        // Null or empty input returns null before any parser runs.
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }

        final String ISO8601_ZONE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
        final String ISO8601_UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        Date date = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // ZonedDateTime.parse accepts an offset, Z or a bracketed region id. A failure is
                // logged and the next parser is tried.
                return Date.from(ZonedDateTime.parse(dateString).toInstant());
            } catch (@NonNull Exception e) {
                String msg = "Could not parse ISO8601 date from string";
                SdkLogger.logErrorThrowable(TAG, msg, e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Instant.from needs an offset or zone in the parsed result, so a string without
                // any zone still fails at this step.
                return Date.from(Instant.from(DateTimeFormatter.ISO_DATE_TIME.parse(dateString)));
            } catch (@NonNull Exception e) {
                String msg = "Could not parse ISO8601 date from string";
                SdkLogger.logWarnWithCause(TAG, msg, e);
            }
        }

        String pattern;

        // Always true here because empty input returned earlier; it guards the charAt below.
        if (!TextUtils.isEmpty(dateString)) {
            try {
                // A string ending in Z goes to the literal-Z pattern parsed in UTC. If that parse
                // throws, the zoned pattern below is still tried.
                boolean endsWithZ = (int) dateString.charAt(dateString.length() - 1) == 'Z';
                if (endsWithZ) {

                    pattern = ISO8601_UTC_PATTERN;
                    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    return dateFormat.parse(dateString);
                }
            } catch (@NonNull Exception e) {
                String msg = "Could not parse UTC ISO8601 Date";
                SdkLogger.logErrorThrowable(TAG, msg, e);
            }

            try {

                pattern = ISO8601_ZONE_PATTERN;
                SimpleDateFormat zonedFormat = new SimpleDateFormat(pattern, Locale.US);
                // SimpleDateFormat.parse is lenient by default and reads only as far as the
                // pattern needs, so trailing text after a match does not make it fail.
                date = zonedFormat.parse(dateString);

            } catch (@NonNull Exception e) {
                String msg = "Could not parse Zoned ISO8601 Date";
                SdkLogger.logErrorThrowable(TAG, msg, e);
            }
        }

        // Null when every parser failed.
        return date;
    }

    public static boolean isValidIso8601(String dateString) {
        try {
            // Accepts only yyyy-MM-ddTHH:mm:ss.SSS followed by Z or a signed HH:MM offset, e.g.
            // "2017-03-19T10:24:56.660Z" (24 characters) or the 29-character form ending in
            // "+01:00". Length is tested on the untrimmed string and the regex on the trimmed one.
            // Digit ranges are not checked, and null input throws inside the try, giving false.
            return dateString.length() >= 24
                    && dateString.trim().matches("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}([+-]\\d{2}:\\d{2}|Z)$");
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnWithCause(TAG, "Date time format isn't valid.", e);
        }
        return false;
    }

    static {
        // Runs once during class initialization, after TAG is set because TAG is declared earlier
        // in the source, so the catch can log with it. Building into a local first lets the final
        // field be assigned exactly once whether or not construction throws.
        DateTimeFormatter formatter;
        try {
            formatter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                    : null;
        } catch (@NonNull Exception e) {
            SdkLogger.logErrorThrowable(TAG, "Exception while constructing date formatter", e);
            formatter = null;
        }
        isoFormatter = formatter;
    }

    // a screen diagonal of at least 6.7 inches counts as a tablet
    public static String getDeviceType(Context context) {
        // Width and height in inches are pixels divided by xdpi and ydpi, and the diagonal is
        // their Pythagorean sum. For example, 1080 x 2400 px at 400 dpi gives 2.7 and 6.0 inches,
        // a diagonal of about 6.58, so "phone". Any exception, such as a null WindowManager,
        // returns "error" rather than "unknown".
        try {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
            double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
            double screenInches = Math.sqrt(((y) + (x)));
            if (screenInches >= 6.7) {
                return "tablet";
            }
            return "phone";
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
            return "error";
        }
    }

    /**
     * Maps an id to 1, 2 or 3 from its last three characters read as hex. An id ending in "abc"
     * gives 0xabc = 2748, 2748 % 3 = 0, so bucket 1. Null, empty, "error_reading", fewer than
     * three characters or a non-hex tail all give 0; the last two arrive there through the caught
     * exception.
     */
    public static int getIdBucket(String advertisingId) {
        try {
            if (advertisingId == null || advertisingId.isEmpty() || "error_reading".equals(advertisingId)) {
                return 0;
            }
            return (Integer.parseInt(advertisingId.substring(advertisingId.length() - 3), 16) % 3) + 1; //values 1,2,3
        } catch (Exception e) {
            SdkLogger.logWarnException(TAG, e);
        }
        return 0;
    }

    /**
     * Same contract as getSimCountry, but it reads the country of the registered network, which
     * can differ from the SIM country while roaming.
     */
    public static String getNetworkCountry(@Nullable Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            if (manager == null) {
                return "unknown";
            }
            String value = manager.getNetworkCountryIso();
            if (value == null || value.isEmpty()) {
                return "unknown";
            }
            return value;
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
            return "unknown";
        }
    }

    /**
     * Returns the registered network's numeric operator code, or "unknown" on the same failures as
     * getNetworkCountry.
     */
    public static String getNetworkOperator(@Nullable Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            if (manager == null) {
                return "unknown";
            }
            String value = manager.getNetworkOperator();
            if (value == null || value.isEmpty()) {
                return "unknown";
            }
            return value;
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
            return "unknown";
        }
    }

    public static int getAirplaneMode(@Nullable Context context) {
        if (context == null) {
            return 0;
        }
        int on = 0;
        try {
            // The raw Settings.Global value is returned: 1 when airplane mode is on, and 0 when it
            // is off, the setting is missing, the context is null or the read throws.
            on = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
        }
        return on;
    }

    /**
     * True as soon as any one of the listed paths exists. File.exists also returns false when a
     * path cannot be reached by this app, so an unreadable directory counts as absent. An
     * exception is logged and gives false.
     */
    public static boolean isRooted() {
        try {
            String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                    "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su"};
            for (String path : paths) {
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
        }
        return false;
    }

    /**
     * Transport checks run in a fixed order: cellular, wifi, ethernet, bluetooth, then vpn. A
     * network with several transports gets the first match, e.g. one reporting both wifi and vpn
     * is "wifi". "unknown" results from a missing manager, active network or capabilities, from no
     * listed transport, or from any exception.
     */
    public static String getNetworkType(@NonNull Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            android.telephony.TelephonyManager telephonyManager = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            // For cellular, the generation comes from
                            // TelephonyManager.getNetworkType rather than from the capabilities.
                            // Any code not listed, including NETWORK_TYPE_UNKNOWN, gives "other".
                            switch (telephonyManager.getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_GSM:
                                    return "2g";

                                case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
                                case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
                                case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
                                case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
                                case android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:
                                case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
                                case android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                    return "3g";

                                case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                                case android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN:
                                case 19: //TelephonyManager.NETWORK_TYPE_LTE_CA
                                    return "4g";

                                case android.telephony.TelephonyManager.NETWORK_TYPE_NR:
                                    return "5g";

                                case android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                default:
                                    return "other";
                            }
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return "wifi";

                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return "ethernet";

                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                            return "bluetooth";

                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            return "vpn";

                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.logWarnException(TAG, e);
        }
        return "unknown";
    }

    public static String getPhoneType(@Nullable Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            TelephonyManager manager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return "unknown";
            }
            int type = manager.getPhoneType();
            String phoneType = "unknown";
            // PHONE_TYPE_NONE gives "unknown", and GSM, CDMA and SIP map to their names. Any other
            // type code is returned as its decimal string, e.g. 7 becomes "7".
            switch (type) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneType = "unknown";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneType = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = "CDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    phoneType = "SIP";
                    break;
                default: {
                    phoneType = String.valueOf(type);
                }
            }
            return phoneType;
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
            return "unknown";
        }
    }

    public static String getChromeVersion(@Nullable Context context) {
        try {
            // Reads versionName of the package com.android.chrome. A package that is not installed
            // (NameNotFoundException) or a null context (NullPointerException) is caught and gives
            // "unknown". A null versionName is returned as is.
            PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo("com.android.chrome", 0);
            if (pInfo != null) {
                return pInfo.versionName;
            }
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
        }
        return "unknown";
    }

    /**
     * Safe way to hash a unique user id
     */
    public static String hashSha256(String uniqueIdentifier) {
        // Three sentinels replace a hash: "error_reading" for null, empty or an input already
        // equal to "error_reading"; "" when SHA-256 is unavailable; and "error_hashing" when the
        // hex conversion throws. Otherwise the UTF-8 bytes are digested and passed to
        // BackendUtils.bytesToHex.
        if (uniqueIdentifier == null || uniqueIdentifier.isEmpty() || uniqueIdentifier.equals("error_reading")) {
            return "error_reading";
        }
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            bytes = digest.digest(uniqueIdentifier.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        try {
            return BackendUtils.bytesToHex(bytes);
        } catch (@NonNull Exception e) {
            SdkLogger.logWarnException(TAG, e);
            return "error_hashing";
        }
    }

    /**
     * Try to Centralise the logic to start any app. Tries intents and fallbacks.
     */
    public static void launchApp(@NonNull PrivonorActivity playtimeActivity, @NonNull String packageName) throws PlaytimeException {
        // Three attempts run in order, each only if the previous one did not start anything: the
        // package's launch intent, then the launch IntentSender, then the market details page. An
        // empty package name returns without doing anything.
        String tag = DeviceUtils.TAG;

        if (packageName.isEmpty()) {
            return;
        }

        boolean appLaunched = false;
        try {
            // Get an app launch intent from the package and package name
            Intent launchIntent = playtimeActivity.getPackageManager().getLaunchIntentForPackage(packageName);
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity, which moves on to the next attempt. A thrown exception is logged at debug
            // level with the same effect.
            if (launchIntent != null) {
                playtimeActivity.startActivity(launchIntent);
                appLaunched = true;
            }
        } catch (Exception e) {
            SdkLogger.writeLog("d", tag, "Starting App Using Launch Intent Failed: ", e);
        }
        // Tried only on API 33+ and only for an app targeting above 29. Only SendIntentException
        // is caught, so any other exception from this step propagates out of launchApp instead of
        // reaching the store fallback.
        if (!appLaunched && DeviceUtils.isTargetSdkAbove29(playtimeActivity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                playtimeActivity.getPackageManager().
                        getLaunchIntentSenderForPackage(packageName).
                        sendIntent(playtimeActivity, 0, null, null, null);
                appLaunched = true;
            } catch (IntentSender.SendIntentException e) {
                SdkLogger.writeLog("d", tag, "Starting App Using IntentSender Failed: ", e);
            }
        }

        if (!appLaunched) {
            try {
                Intent detailsIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse("market://details?id=" + packageName));

                // The flags are added first, then setPackage restricts resolution to
                // com.android.vending. Without that app, startActivity throws
                // ActivityNotFoundException, which is rethrown as PlaytimeException.
                detailsIntent.addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);

                detailsIntent.setPackage("com.android.vending");
                playtimeActivity.startActivity(detailsIntent);
            } catch (Exception e) {
                SdkLogger.logErrorThrowable(tag, "launchApp: App Market Launch Failed with Exception", e);
                throw new PlaytimeException("launchApp: App Market Launch Failed with Exception", e);
            }
        }
    }

    /**
     * Get the Locale, even on legacy devices.
     *
     * @param context used to query the Locales.
     * @return primary locale on the device.
     */
    @NonNull
    public static Locale getCurrentLocale(@NonNull Context context) {
        // From API 24 the configuration holds a LocaleList and LocaleUtils.firstLocale picks from
        // it; older releases expose a single, now deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleUtils.firstLocale(context.getResources().getConfiguration().getLocales());
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    public static boolean isNullOrUndefined(String adId) {
        // The literal texts "null" and "undefined" are rejected like a real null; the comparison
        // is case-sensitive, so "NULL" passes as an id.
        return adId == null || adId.isEmpty() || adId.equals("null") || adId.equals("undefined");
    }

    /*
       Stores the entries of the provided reward config, grouped by package. For every package
       the reward levels above its highest level are deleted before all entries are inserted.

       @param rewardConfig contains the entries that should be added. Must not be null.
    */
    public static void updateRewardConfig(Context context, @NonNull ArrayList rewardConfig) {
        // Keyed by campaign name, so a second campaign with the same name replaces the first one's
        // list and only the last list per name is stored.
        final Map<String, List<SortableEntry>> rewardConfigPerPackage = new HashMap<>();

        // An empty list returns before any delete or insert, leaving stored levels untouched.
        if (rewardConfig.isEmpty()) {
            return;
        }

        int totalEntries = 0;
        for (Object appCampaign : rewardConfig) {
            // Each element is cast to AppCampaign outside the try, so a list holding any other
            // type throws ClassCastException to the caller.
            Campaign campaign = (AppCampaign) appCampaign;
            rewardConfigPerPackage.put(campaign.name, campaign.entries);
            // totalEntries only sizes the list below. It also counts lists later replaced by a
            // duplicate name, so it can exceed the number of rows inserted.
            totalEntries += campaign.entries.size();
        }

        try {
            List<RewardConfig> rewardEntries = new ArrayList<>(totalEntries);
            String packageName;
            int maxLevel;
            for (Map.Entry<String, List<SortableEntry>> entry :
                    rewardConfigPerPackage.entrySet()) {
                packageName = entry.getKey();
                // -1 marks a package whose entry list is empty; such a package gets no delete.
                maxLevel = -1;
                for (SortableEntry temp : entry.getValue()) {
                    RewardConfig rewardEntry = new RewardConfig();
                    rewardEntry.level = temp.level;
                    rewardEntry.packageName = packageName;
                    rewardEntry.seconds = temp.seconds;
                    rewardEntry.value = temp.coins;
                    rewardEntry.currency = temp.currency;
                    rewardEntries.add(rewardEntry);
                    if (rewardEntry.level > maxLevel) {
                        maxLevel = rewardEntry.level;
                    }
                }
                // Levels 1, 2 and 5, for example, give maxLevel 5, so stored levels above 5 for
                // that package are deleted. The new rows are written only after every package has
                // been handled.
                if (maxLevel > -1) {
                    BackendUtils.deleteRewardLevelsAbove(context, maxLevel, packageName);
                }
            }
            // One batch insert covers all packages after all deletes. An exception anywhere in the
            // try is logged and ends the update, which can leave some deletes done without the
            // insert.
            BackendUtils.insertRewardLevels(context, rewardEntries);
        } catch (Exception e) {
            SdkLogger.logErrorThrowable(TAG, "Error updating Reward Config", e);
        }
    }

    public static String formatCurrencyNoSymbol(Locale locale, double value) {
        // Grouping, decimal digits and sign placement follow the locale's currency format, and
        // only the symbol is blanked; Locale.US and 1234.5 give "1,234.50". Spacing that a locale
        // puts next to its symbol stays in the output. The cast throws if the returned format is
        // not a DecimalFormat.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        // getDecimalFormatSymbols returns a copy, so the changed symbols must be set back; without
        // this call the currency symbol would still print.
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(value);
    }

    /***
     * Closes the stream quietly. IOException are simply ignored but logged.
     *
     * @param closeable stream to close
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            // Only IOException is swallowed, and it is logged under its own fixed tag rather than
            // TAG; a RuntimeException from close still propagates.
            closeable.close();
        } catch (IOException e) {
            SdkLogger.logWarnWithCause("PrivonorBackend", "Unable to close the stream", e);
        }
    }

    /**
     * Tests if the provided object is 'truthy' according to JS rules.
     * <p>
     * The value is handled as follows:
     * If it is an instance of {@link Boolean} its return value is its corresponding boolean.
     * If it is an instance of {@link Integer} or {@link Long} or {@link Double} or {@link Float} its return value is (number > 0).
     * If it is an instance of {@link String} its return value is (!str.empty())
     * null is false.
     * All other object types return false.
     */
    public static boolean isTruthy(Object object) {
        if (object == null) {
            return false;
        } else if (object instanceof Boolean) {
            return (Boolean) object;
        } else if (object instanceof Integer) {
            // Beyond the listed rules, zero, negative numbers and NaN are false, and a
            // whitespace-only string is true. Other numeric types such as Short, Byte or
            // BigDecimal fall to the final false.
            return (Integer) object > 0;
        } else if (object instanceof Long) {
            return (Long) object > 0L;
        } else if (object instanceof Double) {
            return (Double) object > 0d;
        } else if (object instanceof Float) {
            return (Float) object > 0f;
        } else if (object instanceof String) {
            return !((String) object).isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Checks if two potential null-objects equal or not.
     *
     * @param a object
     * @param b the other object
     * @return true if both are null or both are equal to each other
     */
    public static boolean objectsEqual(Object a, Object b) {
        // a == b covers both-null and same-instance; otherwise a.equals(b) decides, so a's equals
        // wins when the two types define equality differently.
        return (a == b) || (a != null && a.equals(b));
    }

    /**
     * Determines the package that installed the given package.
     *
     * @return the installer package name or "unknown"
     */
    public static String getInstaller(PackageManager packageManager, String packageName) {
        int sdkVersion = Build.VERSION.SDK_INT;
        String installer = "unknown";
        // From API 30 InstallSourceInfo is used: the initiating package wins over the originating
        // one, and "unknown" remains when both are null.
        if (sdkVersion >= Build.VERSION_CODES.R) {
            InstallSourceInfo installSourceInfo;
            try {
                installSourceInfo = packageManager.getInstallSourceInfo(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                SdkLogger.logErrorThrowable(TAG,
                        "Called get Installer. Package name \"" + packageName
                                + "\" is unknown. It can not detect the install source", e);
                // An unknown package returns here, so the info log below is not written for it.
                return "unknown";
            }
            if (installSourceInfo.getInitiatingPackageName() != null) {
                installer = installSourceInfo.getInitiatingPackageName();
            } else if (installSourceInfo.getOriginatingPackageName() != null) {
                installer = installSourceInfo.getOriginatingPackageName();
            }
        } else if (packageManager.getInstallerPackageName(packageName) != null) {
            installer = packageManager.getInstallerPackageName(packageName);
        }
        SdkLogger.logInfo(TAG,
                "Called get Installer on \"" + packageName + "\" with SDK_INIT version = \"" + sdkVersion
                        + "\" and Installer: \"" + installer + "\"");
        return installer;
    }

    /**
     * @return the version code of this app or -1 if the package could not be found
     */
    public static long getAppVersionCode(@NonNull Context context) {
        int versionCode;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getLongVersionCode returns the full 64-bit code, with versionCodeMajor in the
                // upper 32 bits. Older releases only have the int versionCode, which is widened to
                // long on return.
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            }
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 comes back only for NameNotFoundException; other exceptions, such as one from a
            // null context, propagate.
            return -1L;
        }
        return versionCode;
    }
}
