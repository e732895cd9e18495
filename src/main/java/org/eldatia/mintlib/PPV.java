package org.eldatia.mintlib;

import text.StringDecoder;

import listeners.ClickAction;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridge.OfferPageClient;
import app.bridge.MessagingHelper;
import app.bridge.SessionStore;
import app.bridge.SessionTimer;
import app.bridge.TitleChromeClient;

import libraries.LibraryRegistry;

public class PPV extends Activity {

    public static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[13];
        String source = "";
        int limit = 65;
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
                                key = 3;
                                if (slot != 1) {
                                    key = slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 45 : 41 : 97 : 23 : 59;
                                }
                            } else {
                                key = 67;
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
                            limit = 14;
                            size = '\u0005';
                            end = -1;
                        } else {
                            next = index + 1;
                            decoded[index] = value;
                            end = start + size;
                            if (end >= limit) {
                                strings = decoded;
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

    public LinearLayout loadingView;
    public String clientId;
    public int durationSeconds;
    public SessionTimer countdownTimer;
    public int elapsedSeconds;
    public long durationMs;
    public boolean timerStarted;
    public boolean paused;
    public WebView webView;
    public String title;
    public TextView titleView;
    public TextView secondsView;

    public static int dpToPx(PPV ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5F);
    }

    public final void startTimer() {
        if (elapsedSeconds == 0) {
            elapsedSeconds = (int) (SessionStore.getServerTime() / 1000L) - 1;
        }
        if (durationMs == 0) {
            durationMs = durationSeconds * 1000L;
        }
        countdownTimer = new SessionTimer(this, durationMs);
        countdownTimer.start();
    }

    @Override
    public final void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int rng = MessagingHelper.counter;
        super.onCreate(savedInstanceState);

        BaseBundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        clientId = extras.getString(strings[0], null);
        String gameUrl = extras.getString(strings[6], null);
        if (clientId == null || gameUrl == null) {
            finish();
            return;
        }

        durationSeconds = Integer.parseInt(extras.getString(strings[7], strings[10]));
        String headerBg = extras.getString(strings[3], null);
        String headerText = extras.getString(strings[8], null);
        title = extras.getString(strings[11], strings[12]);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(rootParams);

        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.height = dpToPx(this, 56);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        RelativeLayout header = new RelativeLayout(this);
        header.setBackgroundColor(headerBg == null ? Color.parseColor(strings[9]) : Color.parseColor(headerBg));
        header.setLayoutParams(headerParams);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleParams.width = dpToPx(this, 250);

        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(this, 20));
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(headerText == null ? Color.WHITE : Color.parseColor(headerText));
        titleView.setText(title);
        header.addView(titleView);

        RelativeLayout.LayoutParams back = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        back.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        back.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        back.leftMargin = dpToPx(this, 15);

        TextView backButton = new TextView(this);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(this, 22));
        backButton.setLayoutParams(back);
        backButton.setTextColor(headerText == null ? Color.WHITE : Color.parseColor(headerText));
        backButton.setText("");
        backButton.setPadding(5, 5, 5, 5);
        backButton.setRotation(180);
        header.addView(backButton);
        backButton.setOnClickListener(new ClickAction(this, 4));

        RelativeLayout.LayoutParams seconds = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seconds.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        seconds.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        seconds.rightMargin = dpToPx(this, 14);

        secondsView = new TextView(this);
        secondsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(this, 15));
        secondsView.setLayoutParams(seconds);
        secondsView.setTextColor(headerText == null ? Color.WHITE : Color.parseColor(headerText));
        secondsView.setText(String.valueOf(durationSeconds));
        header.addView(secondsView);

        root.addView(header);

        RelativeLayout.LayoutParams fillParent = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout area = new RelativeLayout(this);
        area.setLayoutParams(fillParent);

        webView = new WebView(this);
        webView.setLayoutParams(fillParent);
        area.addView(webView);

        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        loadingView = new LinearLayout(this);
        loadingView.setLayoutParams(spinnerParams);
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
        area.addView(loadingView);

        root.addView(area);

        setContentView(root);

        MessagingHelper.register(this, new LibraryRegistry(this, 14));
        webView.setWebChromeClient(new TitleChromeClient(this));
        webView.setWebViewClient(new OfferPageClient(this, 0));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.loadUrl(gameUrl);
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!paused && countdownTimer != null) {
            paused = true;
            countdownTimer.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (paused && countdownTimer != null) {
            paused = false;
            startTimer();
        }
    }

}
