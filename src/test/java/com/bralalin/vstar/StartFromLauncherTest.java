/*
 * Starts the app the way the launcher does and prints what the Splash window and its startup
 * dialog hold. The launch intent is resolved from the manifest and must name Splash. The print
 * helper walks each window's view tree and writes every visible view that has an id or text,
 * indented two spaces per level.
 */
package com.bralalin.vstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The README's start command: opens the launcher activity from the manifest and prints what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class StartFromLauncherTest {

    @Test
    public void launcherOpensSplashWithTheStartupDialog() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns the intent for the manifest's MAIN/LAUNCHER activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The short class name leaves out the package when it matches the app's package.
        System.out.println("== " + launch.getComponent().getShortClassName() + " ==");
        print(splash.getWindow().getDecorView(), "");
        System.out.println("== startup dialog ==");
        print(dialog.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id get an empty id; getResourceEntryName gives the bare name, without
        // package or type.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither id nor text are not printed, but their children are still visited.
        // For example, an unnamed layout holding a TextView prints only the TextView, indented one
        // level deeper.
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            // Recurses into each child with the indent grown by two spaces.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
