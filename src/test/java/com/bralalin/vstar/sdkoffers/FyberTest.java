/*
 * Tests the Fyber offer wall screen. start() launches fyber with user "u1" and an info map holding
 * "app_id", and OfferWallRequester's static adAvailable flag decides its answer. With the flag
 * false, the screen must toast an error and finish at once. With it true, it must start
 * OfferWallActivity carrying the user and finish only once the main looper has advanced a second.
 */
package com.bralalin.vstar.sdkoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.requesters.OfferWallRequester;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Fyber offer wall button: the SDK stand-in has no offers unless the test makes one available. */
@RunWith(RobolectricTestRunner.class)
public class FyberTest {

    private fyber start() {
        HashMap<String, String> info = new HashMap<>();
        info.put("app_id", "123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), fyber.class).putExtra("user", "u1").putExtra("info", info);
        return Robolectric.buildActivity(fyber.class, intent).setup().get();
    }

    @After
    public void noAd() {
        // The flag is static, so it is cleared after each test to keep one test's ad from reaching
        // the next.
        OfferWallRequester.adAvailable = false;
    }

    @Test
    public void withoutAnAdShowsTheErrorAndFinishes() {
        fyber activity = start();
        // Once Fyber has started and no ad is available, the requester calls onRequestError, which
        // the screen shows as this toast.
        assertEquals("An error happened while trying to retrieve ads", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAnAdOpensTheOfferWallAndFinishesAfterASecond() {
        OfferWallRequester.adAvailable = true;
        fyber activity = start();
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferWallActivity.class.getName(), wall.getComponent().getClassName());
        // The requester copies the user from Fyber's credentials, so this proves the screen put
        // the intent's "user" there.
        assertEquals("u1", wall.getStringExtra("user"));
        assertFalse(activity.isFinishing());
        // Advancing the main looper clock by 1000 ms runs the delayed finish that the previous
        // check showed had not yet happened.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }
}
