/*
 * Main screen that swaps five fragments into one frame and keeps four bottom navigation icons in
 * step with the chosen tab. onCreate builds the fragment array and three parallel lists of icons
 * and views in one shared index order, then calls selectTab(0). selectTab relies on those indexes
 * lining up, and index 4 has no navigation icon: it is reached through goRefButton. onCreate also
 * queues a profile request, registers an activity-result callback and posts delayed startup tasks,
 * while onBackPressed needs two presses before it leaves.
 */
package com.bralalin.vstar;

import app.bridge.AppInfo;
import app.bridge.CacheStore;
import app.bridge.MessagingHelper;
import app.bridge.ProfileResponseHandler;
import app.offers.GiftsFragment;
import app.offers.HistoryFragment;
import app.offers.InviteFragment;
import app.offers.OffersFragment;
import app.offers.ProfileFragment;
import app.playtime.CallbackDispatcher;
import app.ui.DefaultCallback;
import app.ui.HomeClickListener;
import app.ui.HomeStartupTask;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.bridge.PostedTask;

import handlers.IndexedClickListener;

import com.bralalin.vstar.helper.BaseActivity;
import com.bralalin.vstar.helper.Misc;

import java.util.ArrayList;

import android.preference.PreferenceManager;

public class Home extends BaseActivity {

    /**
     * Static and assigned in onCreate, so any reader that runs before the first onCreate sees
     * null.
     */
    public static SharedPreferences prefs;
    public Handler handler;
    public static Dialog loadingDialog;
    public TextView balanceView;
    public Fragment[] fragments;
    public ImageView goRefButton;
    /**
     * Starts at -1 so the first selectTab(0) from onCreate passes the equality check and loads a
     * fragment.
     */
    public int currentTab = -1;
    public ArrayList<ImageView> navViews;
    public ArrayList<Integer> navIcons;
    public ArrayList<Integer> navIconsActive;
    public static int timeoutMillis = 10000;
    public static boolean isSessionActive;
    public static String apiToken;
    public boolean backPressedOnce;
    /**
     * Equals the four bottom navigation entries built in onCreate, one fewer than the five
     * fragments.
     */
    public static int tabCount = 4;
    public static String pendingCount;
    public static String avatarUrl;
    public Toast backToast;


    /**
     * Replaces the fragment in the frame with fragments[tabIndex], tagged with the index as a
     * string. Calling it again with the current tab returns early, so no new transaction is made.
     * For example, selectTab(2) marks icon 2 active, resets icons 0, 1 and 3, and shows the
     * HistoryFragment tagged "2". tabIndex must lie in 0..4 or the array access throws.
     */
    public final void selectTab(int tabIndex) {
        if (currentTab == tabIndex) return;

        currentTab = tabIndex;

        // Only indexes 0..3 have navigation icons, so selectTab(4) leaves the icons showing the
        // previous tab's highlight.
        if (tabIndex < 4) {
            for (int i = 0; i < navViews.size(); i++) {
                if (tabIndex == i) {
                    navViews.get(i).setImageResource(navIconsActive.get(i));
                } else {
                    navViews.get(i).setImageResource(navIcons.get(i));
                }
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.home_frameLayout, fragments[tabIndex], String.valueOf(tabIndex));
        transaction.commit();
    }


    /**
     * The first press sets backPressedOnce, shows the toast and posts HomeStartupTask(this, 0) to
     * run after 2000 ms. A press while the flag is still set runs the default back behavior. The
     * toast is created once and reused.
     */
    @Override
    public final void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            if (backToast == null) {
                backToast = Toast.makeText(this, getString(R.string.double_back), Toast.LENGTH_SHORT);
            }
            backToast.show();
            new Handler().postDelayed(new HomeStartupTask(this, 0), 2000);
        }
    }

    /**
     * Views and lists are filled before selectTab(0) runs, because selectTab reads navViews,
     * navIcons and navIconsActive.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        applyContentPadding(findViewById(R.id.contentPadding));

        // Reset to "0" every time the screen is created, because the field is static and outlives
        // any one instance.
        pendingCount = "0";
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String tasks = MessagingHelper.lookupValue("tasks");
        if (tasks != null) {
            tasks.equals("1");
        }

        loadingDialog = Misc.createLoadingDialog(this);

        prefs.getBoolean("ex_surf", false);
        prefs.getString("currency", "Coin");

        balanceView = findViewById(R.id.home_balView);

        // Order must match navIcons, navIconsActive and navViews for indexes 0..3; InviteFragment
        // at index 4 is opened only through goRefButton.
        fragments = new Fragment[]{
                new OffersFragment(),
                new GiftsFragment(),
                new HistoryFragment(),
                new ProfileFragment(),
                new InviteFragment()
        };

        navIcons = new ArrayList<>();
        navIcons.add(R.drawable.icon_play);
        navIcons.add(R.drawable.icon_cashout);
        navIcons.add(R.drawable.icon_history);
        navIcons.add(R.drawable.icon_profile);

        navIconsActive = new ArrayList<>();
        navIconsActive.add(R.drawable.icon_play_a);
        navIconsActive.add(R.drawable.icon_cashout_a);
        navIconsActive.add(R.drawable.icon_history_a);
        navIconsActive.add(R.drawable.icon_profile_a);

        navViews = new ArrayList<>();
        navViews.add(findViewById(R.id.nav_play));
        navViews.add(findViewById(R.id.nav_cashout));
        navViews.add(findViewById(R.id.nav_history));
        navViews.add(findViewById(R.id.nav_profile));

        for (int i = 0; i < navViews.size(); i++) {
            navViews.get(i).setImageResource(navIcons.get(i));
            // Each listener gets its own index i, so a click on a navigation view maps to the
            // fragment at the same index.
            navViews.get(i).setOnClickListener(new HomeClickListener(this, i));
        }
        selectTab(0);
        goRefButton = findViewById(R.id.home_go_ref);
        goRefButton.setOnClickListener(new IndexedClickListener(this, 4));

        DefaultCallback callback = new DefaultCallback();
        // Sends an authenticated profile request; the reply is handled by ProfileResponseHandler
        // wrapping the DefaultCallback.
        CacheStore.enqueueRequest(this, MessagingHelper.endpoint + AppInfo.paths[21],
                AppInfo.getAuthToken(this), new ProfileResponseHandler(callback));

        // The Activity Result API requires registration before the activity is started, so this
        // call has to stay in onCreate.
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher(this, 9));

        // When no "reg_done" value is stored, HomeStartupTask(this, 1) runs two seconds after
        // creation.
        if (prefs.getString("reg_done", null) == null) {
            new Handler().postDelayed(new HomeStartupTask(this, 1), 2000);
        }

        handler = new Handler();
        handler.postDelayed(new PostedTask(this, 13), 100);
    }

    @Override
    public final void onDestroy() {
        // loadingDialog is static and shared, so it is dismissed only if it is still showing when
        // this activity goes away.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancels a pending double-back toast so it does not stay on screen after the activity is
        // hidden.
        if (backToast != null) backToast.cancel();
    }
}
