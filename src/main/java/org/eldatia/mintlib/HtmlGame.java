package org.eldatia.mintlib;

import text.StringDecoder;

import listeners.ClickAction;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridge.AppInfo;
import app.bridge.CancelClickListener;
import app.bridge.CacheStore;
import app.bridge.FullscreenListener;
import app.bridge.GameCallback;
import app.bridge.LoadResultListener;
import app.bridge.MessagingHelper;
import app.bridge.StringTable;
import com.bralalin.vstar.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlGame extends Activity {

    public static final String[] strings;

    public static final String pad;

    // Decodes the string table.
    static {
        String[] decoded = new String[20];
        String source = "";
        int limit = 181;
        char size = '\u0002';
        int offset = -1;
        int index = 0;
        outer:
        while (true) {
            int start = offset + 1;
            String chunk = source.substring(start, start + size);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                int pos = 0;
                int pending;
                if (count <= 1) {
                    pending = 1;
                } else {
                    pending = 0;
                }
                while (true) {
                    if (pending != 0) {
                        int step = pos;
                        while (true) {
                            char ch = chars[pos];
                            int slot = step % 7;
                            int key;
                            if (slot != 0) {
                                key = 26;
                                if (slot != 1 && slot != 2) {
                                    key = slot != 3 ? slot != 4 ? slot != 5 ? 52 : 48 : 28 : 83;
                                }
                            } else {
                                key = 81;
                            }
                            chars[pos] = (char) (ch ^ key);
                            step++;
                            if (count != 0) {
                                break;
                            }
                            pos = count;
                        }
                        pos = step;
                        pending = 0;
                        continue;
                    }
                    if (count <= pos) {
                        String value = StringDecoder.fromChars(chars);
                        int next;
                        int end;
                        if (mode != 0) {
                            next = index + 1;
                            decoded[index] = value;
                            offset = start + size;
                            if (offset < limit) {
                                size = source.charAt(offset);
                                index = next;
                                continue outer;
                            }
                            source = "";
                            size = '\u0002';
                            end = -1;
                            limit = 5;
                        } else {
                            next = index + 1;
                            decoded[index] = value;
                            end = start + size;
                            if (end >= limit) {
                                strings = decoded;
                                pad = "";
                                break outer;
                            }
                            size = source.charAt(end);
                        }
                        index = next;
                        start = end + 1;
                        chunk = source.substring(start, start + size);
                        mode = 0;
                        break;
                    }
                    pending = 1;
                }
            }
        }
    }

    public static String extractHost(String url) {
        try {
            Pattern p = Pattern.compile(strings[6]);
            Matcher m = p.matcher(url + "");
            m.find();
            String host = m.group(1);
            if (host == null) {
                try {
                    URL pageUrl = new URL(url);
                    url = pageUrl.getHost();
                } catch (MalformedURLException e) {
                    // keep the input as it is
                }
            } else {
                url = host;
            }
        } catch (Exception e) {
            try {
                URL pageUrl = new URL(url);
                url = pageUrl.getHost();
            } catch (MalformedURLException ex) {
                // keep the input as it is
            }
        }
        return url;
    }

    // Let listeners run the default back handling.
    public static void callSuperBack(HtmlGame game) {
        game.superOnBackPressed();
    }

    public boolean landscape;
    public WebView webView;
    public String url;
    public final Handler mainHandler = new Handler();
    public final ArrayList pendingCallbacks = new ArrayList();
    public SharedPreferences prefs;
    public int tapCount;
    public int retryCount;
    public Runnable retryTask;
    public long startTimeMs;
    public long endTimeMs;
    public long timeoutMs;
    public long delayMs;
    public int barColor;
    public String savedUrl;
    public String appId;
    public Bundle intentExtras;
    public String gameName;
    public String gameTitle;
    public Dialog exitDialog;
    public int dialogLayoutId;
    public String dialogTitle;
    public String dialogMessage;
    public int positiveButtonId;
    public int negativeButtonId;
    public int titleViewId;
    public int messageViewId;
    public LinearLayout loadingView;
    public boolean paused;
    public boolean loaded;
    public static String gameUrl;

    @Override
    public final void onBackPressed() {
        if (exitDialog == null) {
            exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            View dialogView = LayoutInflater.from(this).inflate(dialogLayoutId, null);

            ((TextView) dialogView.findViewById(titleViewId)).setText(dialogTitle);
            ((TextView) dialogView.findViewById(messageViewId)).setText(dialogMessage);

            Button btnYes = dialogView.findViewById(positiveButtonId);
            Button btnNo = dialogView.findViewById(negativeButtonId);
            btnYes.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(strings[13])));
            btnNo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(strings[1])));

            btnYes.setOnClickListener(new ClickAction(this, 3));
            btnNo.setOnClickListener(new CancelClickListener(this));

            exitDialog.setContentView(dialogView);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);

            Window window = exitDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.8f;
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(barColor);
            window.setNavigationBarColor(barColor);
        }
        exitDialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY 
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
            | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        decorView.setOnSystemUiVisibilityChangeListener(new FullscreenListener(this));

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            finish();
            return;
        }
        url = intentExtras.getString(strings[18], null);
        if (url == null) {
            finish();
            return;
        }

        if (intentExtras.getBoolean(strings[7], false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        RelativeLayout.LayoutParams fillParent = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 
            ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        RelativeLayout root = new RelativeLayout(this);
        root.setLayoutParams(fillParent);

        webView = new WebView(this);
        webView.setLayoutParams(fillParent);
        root.addView(webView);

        loadingView = new LinearLayout(this);
        loadingView.setLayoutParams(centerParams);
        loadingView.setPadding(30, 30, 30, 30);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(12);
        bg.setStroke(3, 0x60FFFFFF);
        bg.setColor(0x80000000);
        loadingView.setBackground(bg);
        ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        spinner.getIndeterminateDrawable().setColorFilter(0x80FFFFFF, PorterDuff.Mode.MULTIPLY);
        spinner.setLayoutParams(new RelativeLayout.LayoutParams(60, 60));
        loadingView.addView(spinner);
        root.addView(loadingView);

        setContentView(root);
        dialogLayoutId = R.layout.mintlib_exit;
        titleViewId = R.id.mintlib_exit_title;
        messageViewId = R.id.mintlib_exit_desc;
        positiveButtonId = R.id.mintlib_exit_yes;
        negativeButtonId = R.id.mintlib_exit_no;
        dialogTitle = getString(R.string.are_you_sure);
        dialogMessage = getString(R.string.mintlib_exit_desc);

        appId = AppInfo.getUserId(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        savedUrl = prefs.getString(strings[10], null);

        String u = url;
        GameCallback cb = new GameCallback(this);
        final String url = MessagingHelper.endpoint + StringTable.entries[18] + u;
        final String token = AppInfo.getAuthToken(HtmlGame.this);
        LoadResultListener listener = new LoadResultListener(cb);
        CacheStore.enqueueRequest(this, url, token, listener);
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }

}
