package com.bralalin.vstar.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import app.callbacks.RetryListener;

import com.bralalin.vstar.R;

/** The app's dialogs and small helpers. */
public final class Misc {

    /** A borderless dialog showing the layout over a background dimmed by dimAmount. */
    public static Dialog createDialog(Context context, int layout, float dimAmount) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(dimAmount);
        }
        return dialog;
    }

    /** A spinner that blocks the screen while a request runs. */
    public static Dialog createLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        return dialog;
    }

    /** A message with an OK button; with exit set, OK also closes the activity. */
    public static void showMessage(Context context, String message, boolean exit) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(!exit)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    if (exit) ((Activity) context).finish();
                }).show();
    }

    /** A notice the app cannot go past: OK closes the activity. */
    public static void showNotice(Activity activity, String title, String desc) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(desc).setCancelable(false)
                .setPositiveButton(R.string.ok, (d, w) -> activity.finish()).show();
    }

    /**
     * The connection dialog, made once per screen: retry hands over to the retry action, exit
     * closes the activity.
     */
    public static Dialog showConnectionDialog(Dialog dialog, Context context, RetryListener retry) {
        if (dialog == null) {
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_connection);
            dialog.setCancelable(false);
        }
        Dialog shown = dialog;
        dialog.findViewById(R.id.dialog_connection_retry).setOnClickListener(v -> retry.onFinished());
        dialog.findViewById(R.id.dialog_connection_exit).setOnClickListener(v -> {
            shown.dismiss();
            ((Activity) context).finish();
        });
        dialog.show();
        return dialog;
    }

    public static CharSequence fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
