/*
 * Startup screen that decides whether the user goes on to Home, goes on to Login, or stays here
 * until the terms are accepted. On first launch onCreate shows a startup dialog; otherwise
 * initReferrer runs. initReferrer clears LocalStore, connects to the install referrer service when
 * no referrer country is stored, prepares a component container and then calls detectCountry.
 * detectCountry takes the SIM country or falls back to a network request.
 * checkNotificationPermission leads to checkAppVersion, which compares the installed version code
 * with versionConfig and passes control to openNextScreen or an outdated-version notice.
 */
package com.bralalin.vstar;

import referrer.ReferrerSetupListener;

import app.bridge.CacheStore;
import app.bridge.DomainResultCallback;
import app.bridge.MessagingHelper;
import app.playtime.CallbackDispatcher;
import app.playtime.DispatchHandler;
import app.ui.DialogContinueListener;
import app.ui.SplashCallback;
import app.ui.SplashDialogListener;
import app.ui.SplashLinkClickListener;
import app.ui.SplashSetupTask;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.common.internal.Preconditions;
import com.bralalin.vstar.account.Login;
import com.bralalin.vstar.helper.BaseActivity;
import com.bralalin.vstar.helper.Misc;

import components.ComponentContainer;

import tracking.Tracker;

import services.ServiceComponent;

import logging.Logger;

import referrer.ReferrerLog;

import storage.LocalStore;

import referrer.ReferrerClient;
import referrer.ReferrerConnection;

import java.util.List;

public class Splash extends BaseActivity {

    public SharedPreferences prefs;
    public Dialog dialog;
    /**
     * referrerCountry mirrors the stored "ir_c" value, and countryCode holds the two-letter
     * country before and after saveCountry normalizes it. versionConfig is read as
     * "minimumVersionCode,flag" by checkAppVersion.
     */
    public String referrerCountry, versionConfig, countryCode;
    /**
     * Passed on to openNextScreen and showOutdatedDialog: true leads to Home and false leads to
     * Login.
     */
    public boolean isReady;
    public ImageView splashButton;
    public static final int NONE = 0;
    /**
     * Registered in onCreate with CallbackDispatcher(this, 10), which receives the notification
     * permission result.
     */
    public ActivityResultLauncher notifPermissionLauncher;

    /**
     * Shows the permission dialog only when "nfprm" is false, the device runs API 33 or later
     * (where POST_NOTIFICATIONS is a runtime permission) and the permission is not granted. In
     * every other case it goes straight to checkAppVersion. For example, on API 32 the dialog is
     * never shown.
     */
    public static void checkNotificationPermission(Splash activity) {
        if (!activity.prefs.getBoolean("nfprm", false)) {
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    activity.showPermissionDialog();
                    return;
                }
            }
        }
        activity.checkAppVersion();
    }

    /**
     * Starts SplashSetupTask(this, 1) on a background thread first, then resolves the country. A
     * two-letter SIM country goes to saveCountry, and anything else goes to fetchDomainConfig.
     */
    public final void detectCountry() {
        AsyncTask.execute(new SplashSetupTask(this, 1));
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) {
                saveCountry();
            } else {
                fetchDomainConfig();
            }
        } catch (Exception e) {
            // If reading the SIM country throws, for example because no telephony service is
            // returned, the network path is used. An exception raised after a valid code was read
            // does not trigger the request a second time.
            if (countryCode == null || countryCode.length() != 2) {
                fetchDomainConfig();
            }
        }
    }

    /**
     * Lowercases a valid code, so "GB" becomes "gb", and falls back to "us" when the code is null
     * or not two characters long. The result is stored under "cc", then SplashSetupTask(this, 0)
     * runs after 1000 ms.
     */
    public final void saveCountry() {
        if (countryCode != null && countryCode.length() == 2) {
            countryCode = countryCode.toLowerCase();
        } else {
            countryCode = "us";
        }
        prefs.edit().putString("cc", countryCode).apply();
        Handler handler = new Handler();
        handler.postDelayed(new SplashSetupTask(this, 0), 1000);
    }

    /**
     * Builds the request URL from two MessagingHelper string entries around the domain_name
     * resource. The JSON response reaches SplashCallback(this, 0) through DomainResultCallback.
     */
    public final void fetchDomainConfig() {
        String domain = getString(R.string.domain_name);
        SplashCallback callback = new SplashCallback(this, 0);
        String urlKey = MessagingHelper.strings[25];
        DomainResultCallback listener = new DomainResultCallback(callback, this);
        CacheStore.enqueueJsonRequest(this, urlKey + domain + MessagingHelper.strings[7],
                null, null, false, listener);
    }

    /**
     * Does nothing but reveal splashButton until "tos" is true. After acceptance, true opens Home
     * and false opens Login, and this activity finishes so back does not return to the splash
     * screen.
     */
    public final void openNextScreen(boolean skipVersionCheck) {
        if (prefs.getBoolean("tos", false)) {
            if (skipVersionCheck) {
                startActivity(new Intent(this, Home.class));
            } else {
                startActivity(new Intent(this, Login.class));
            } finish();
        } else {
            splashButton.setOnClickListener(new SplashLinkClickListener(this, 0));
            splashButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The stored "cc" value is loaded first, so a later network or SIM result overwrites it only
     * through detectCountry.
     */
    public final void initReferrer() {
        countryCode = prefs.getString("cc", null);
        // Clears LocalStore before checkAppVersion writes the "ver_n", "ver_c" and "debug"
        // entries.
        LocalStore.clear();

        referrerCountry = prefs.getString("ir_c", null);
        splashButton = findViewById(R.id.splash_btn);

        // Connects to the Play Store install referrer service when no referrer is stored yet
        referrer:
        if (referrerCountry == null) {
            ReferrerClient installReferrerClient = new ReferrerClient(this);
            ReferrerSetupListener finishedListener = new ReferrerSetupListener(this, installReferrerClient, 26, false);
            // Each branch ends in finishedListener.finish with a result code: 0 when already
            // connected, 3 when connecting or closed, 4 without bind permission, 1 when binding is
            // refused and 2 when the Play Store service is missing or incompatible. A successful
            // bind reports later through ReferrerConnection.
            int state = installReferrerClient.state;
            // State 2 counts as connected only if both the service and the connection are present.
            if (state == 2 && installReferrerClient.service != null
                    && installReferrerClient.connection != null) {
                Log.isLoggable("InstallReferrerClient", Log.VERBOSE);
                finishedListener.finish(0);
            } else if (state == 1) {
                ReferrerLog.log(
                        "Client is already in the process of connecting to the service.");

                finishedListener.finish(3);
            } else if (state == 3) {
                ReferrerLog.log(
                        "Client was already closed and can't be reused. Please create another "
                                + "instance.");

                finishedListener.finish(3);
            } else {
                Log.isLoggable("InstallReferrerClient", Log.VERBOSE);
                Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
                intent.setComponent(new ComponentName("com.android.vending",
                        "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
                Context appContext = installReferrerClient.context;
                List<ResolveInfo> intentServices = appContext.getPackageManager().queryIntentServices(intent, 0);
                if (intentServices != null && !intentServices.isEmpty()) {
                    ServiceInfo serviceInfo = intentServices.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        // The resolved service must belong to the Play Store package and have a
                        // class name, or the code falls through to the incompatible result below.
                        if ("com.android.vending".equals(packageName)) {
                            if (className != null) {
                                PackageManager packageManager = appContext.getPackageManager();
                                try {
                                    PackageInfo packageInfo =
                                            packageManager.getPackageInfo("com.android.vending", PackageManager.GET_META_DATA);
                                    int versionCode = packageInfo.versionCode;
                                    // Play Store version codes below this threshold skip binding
                                    // and fall through to the incompatible path, which ends in
                                    // finish(2).
                                    if (versionCode >= 80837300) {
                                        Intent bindIntent = new Intent(intent);
                                        // The connection is attached to the client before binding,
                                        // so the service callbacks can reach finishedListener.
                                        installReferrerClient.connection = new ReferrerConnection(installReferrerClient, finishedListener);
                                        boolean bound;
                                        try {
                                            bound = appContext.bindService(bindIntent,
                                                    installReferrerClient.connection, Context.BIND_AUTO_CREATE);
                                        } catch (SecurityException ce) {

                                            ReferrerLog.log(
                                                    "No permission to connect to service.");

                                            // Binding threw SecurityException, so the state goes
                                            // back to 0 and code 4 is reported. The break leaves
                                            // the labeled block and skips the fallback results
                                            // below.
                                            installReferrerClient.state = 0;
                                            finishedListener.finish(4);
                                            break referrer;
                                        }
                                        // When bind returns true, nothing is reported here; the
                                        // result arrives later through the ReferrerConnection
                                        // callbacks.
                                        if (bound) {
                                            Log.isLoggable("InstallReferrerClient", Log.VERBOSE);
                                        } else {
                                            ReferrerLog.log(
                                                    "Connection to service is blocked.");

                                            installReferrerClient.state = 0;
                                            finishedListener.finish(1);
                                        }
                                        break referrer;
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                }
                            }
                        }
                        // Reached when the package or class name does not match, the version is
                        // too low, or the Play Store package info cannot be found.
                        ReferrerLog.log("Play Store missing or incompatible. Version 8.3"
                                + ".73 or later required.");


                        installReferrerClient.state = 0;
                        finishedListener.finish(2);
                        break referrer;
                    }
                }
                // Reached when no service resolves or the first match has no serviceInfo.
                installReferrerClient.state = 0;
                Log.isLoggable("InstallReferrerClient", Log.VERBOSE);
                finishedListener.finish(2);
            }
        }

        // Any exception while setting up the component container is swallowed, so detectCountry
        // below always runs.
        try {
            ComponentContainer.init(getApplicationContext());
            ComponentContainer container = ComponentContainer.getInstance();
            ServiceComponent sdkComponent =  (ServiceComponent) container.get(ServiceComponent.class);
            Logger logger = Logger.instance;
            sdkComponent.registry.checkNotClosed();
            Preconditions.checkNotNull(logger);
            sdkComponent.tracker = (Tracker) sdkComponent.registry.get(Tracker.class);
            sdkComponent.store.getClass();
        } catch (Exception e) {
        }
        detectCountry();
    }

    /**
     * versionConfig must be set before this runs, because it is split outside the try. For
     * example, "12,1" with installed version code 10 shows a notice, because 10 < 12 and the flag
     * is "1". "12,0" shows the outdated dialog instead, and version code 12 or higher goes to
     * openNextScreen.
     */
    public final void checkAppVersion() {
        String[] version = versionConfig.split(",");
        LocalStore.appChecked = true;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            LocalStore.put("ver_n", pInfo.versionName);
            LocalStore.put("ver_c", String.valueOf(pInfo.versionCode));
            LocalStore.put("debug", ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) ? "1" : "0");
            // A missing second field or a non-numeric first field throws, and the catch below
            // records default version values and continues to openNextScreen.
            if (pInfo.versionCode < Integer.parseInt(version[0])) {
                // Flag "1" shows a notice through Misc.showNotice with no way forward from here.
                // Any other flag shows the dialog that still allows continuing.
                if (version[1].equals("1")) {
                    Misc.showNotice(this, getString(R.string.outdated_version), getString(R.string.outdated_version_desc));
                } else {
                    showOutdatedDialog(isReady);
                }
            } else {
                openNextScreen(isReady);
            }
        } catch (Exception e) {
            LocalStore.put("ver_n", "1.0");
            LocalStore.put("ver_c", String.valueOf(1));
            LocalStore.put("debug", ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) ? "1" : "0");
            openNextScreen(isReady);
        }
    }


    /**
     * Stretches the dialog to the full display size and clears the focus flags so it takes input.
     * It is drawn behind the system bars, and DispatchHandler(22) applies insets to its content
     * root. Allow maps to SplashDialogListener index 2 and refuse maps to index 3.
     */
    public final void showPermissionDialog() {
        Dialog dialog = Misc.createDialog(this, R.layout.dialog_perm, 1.0F);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            Resources res = getResources();
            int width = res.getDisplayMetrics().widthPixels;
            int height = res.getDisplayMetrics().heightPixels;
            dialogWindow.setLayout(width, height);
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowCompat.setDecorFitsSystemWindows(dialogWindow, false);
            View rootView = dialog.findViewById(R.id.contentPaddingDiag);
            if (rootView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(rootView, new DispatchHandler(22));
                ViewCompat.requestApplyInsets(rootView);
            }
        }
        TextView title = dialog.findViewById(R.id.dialog_permT);
        title.setText(getString(R.string.permission_required));
        TextView desc = dialog.findViewById(R.id.dialog_permD);
        desc.setText(getString(R.string.permission_notif_desc));
        TextView allowBtn = dialog.findViewById(R.id.dialog_perm_allow);
        allowBtn.setText(getString(R.string.allow));
        allowBtn.setOnClickListener(new SplashDialogListener(this, dialog, 2));
        TextView cancelBtn = dialog.findViewById(R.id.dialog_perm_no);
        cancelBtn.setText(getString(R.string.nop));
        cancelBtn.findViewById(R.id.dialog_perm_no).setOnClickListener(new SplashDialogListener(this, dialog, 3));
        dialog.show();
    }

    /**
     * Reuses the connection-error layout. It is not cancelable, so the user must choose:
     * "continue" calls DialogContinueListener with skipVersionCheck, and the other button calls
     * SplashLinkClickListener(this, 1).
     */
    public final void showOutdatedDialog(boolean skipVersionCheck) {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        int layout = R.layout.dialog_connection;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(layout, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            int flag = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            // The system bar background flag is required for the navigation and status bar colors
            // set below to take effect.
            window.addFlags(flag);
            int color = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            window.setNavigationBarColor(color);
            color = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            window.setStatusBarColor(color);
        }
        ImageView img = view.findViewById(R.id.dialog_connection_img);
        img.setImageResource(R.drawable.ic_warning);
        TextView title = view.findViewById(R.id.dialog_connection_title);
        int color = ContextCompat.getColor(this, android.R.color.holo_red_light);
        title.setTextColor(color);
        title.setText(getString(R.string.outdated_version));
        TextView desc = view.findViewById(R.id.dialog_connection_desc);
        desc.setText(getString(R.string.outdated_version_desc));
        Button retry = view.findViewById(R.id.dialog_connection_retry);
        Button exit = view.findViewById(R.id.dialog_connection_exit);
        exit.setText(getString(R.string.continu));
        retry.setText(getString(R.string.go_to_ps));
        exit.setOnClickListener(new DialogContinueListener(this, dialog, skipVersionCheck));
        retry.setOnClickListener(new SplashLinkClickListener(this, 1));
        dialog.show();
    }

    /**
     * "fst" defaults to true, so a fresh install shows the startup dialog instead of calling
     * initReferrer. Accept maps to listener index 0 and reject to 1, while the terms and privacy
     * links use SplashLinkClickListener indexes 2 and 3.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        applyContentPadding(findViewById(R.id.contentPadding));
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs.getBoolean("fst", true)) {
            Dialog dialog = Misc.createDialog(this, R.layout.dialog_startup, 0.5F);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                Resources res = getResources();
                int width = res.getDisplayMetrics().widthPixels;
                int height = res.getDisplayMetrics().heightPixels;
                dialogWindow.setLayout(width, height);
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                WindowCompat.setDecorFitsSystemWindows(dialogWindow, false);
                View rootView = dialog.findViewById(R.id.contentPaddingDiag);
                if (rootView != null) {
                    // DispatchHandler(21) applies window insets to the startup dialog's content
                    // root, because the window is drawn behind the system bars.
                    ViewCompat.setOnApplyWindowInsetsListener(rootView, new DispatchHandler(21));
                    ViewCompat.requestApplyInsets(rootView);
                }
            }

            View tosLink = dialog.findViewById(R.id.dialog_startup_tos);
            tosLink.setOnClickListener(new SplashLinkClickListener(this, 2));
            View privLink = dialog.findViewById(R.id.dialog_startup_privacy);
            privLink.setOnClickListener(new SplashLinkClickListener(this, 3));

            View acceptBtn = dialog.findViewById(R.id.dialog_startup_accept);
            acceptBtn.setOnClickListener(new SplashDialogListener(this, dialog, NONE));
            View rejectBtn = dialog.findViewById(R.id.dialog_startup_reject);
            rejectBtn.setOnClickListener(new SplashDialogListener(this, dialog, 1));

            dialog.show();
        } else {
            initReferrer();
        }

        // Registered on every creation, including the first-run path, because the Activity Result
        // API does not allow registration after the activity has started.
        notifPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), new CallbackDispatcher(this, 10));
    }

    @Override
    public final void onDestroy() {
        // Dismissed only while showing, so finishing the activity does not leave this dialog's
        // window attached.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
