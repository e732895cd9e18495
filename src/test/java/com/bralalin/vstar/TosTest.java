/*
 * Tests the terms screen under Robolectric. open() builds the Tos activity, expects setup to throw
 * a LinkageError, and keeps the instance with its loading dialog still showing. Each test then
 * drives the terms reply and the accept or reject listeners directly on that instance. It checks
 * the stored "tos" preference, the next started activity and whether the screen finishes.
 */
package com.bralalin.vstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.ui.ResponseCallback;
import app.ui.TosClickListener;

import com.bralalin.vstar.account.Login;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.preference.PreferenceManager;

/**
 * Tos registers its terms request through MessagingHelper, whose hidden table stops onCreate
 * there; the buttons are wired after it, so their listeners are driven as Tos would wire them.
 */
@RunWith(RobolectricTestRunner.class)
public class TosTest {

    private Tos open() {
        ActivityController<Tos> controller = Robolectric.buildActivity(Tos.class);
        // setup must throw, yet controller.get() still returns the instance, so the tests work on
        // an activity whose setup did not run to the end.
        assertThrows(LinkageError.class, controller::setup);
        Tos tos = controller.get();
        // The dialog must still be open here because the first test treats its closing as the sign
        // that the reply was handled.
        assertTrue(tos.loadingDialog.isShowing());
        return tos;
    }

    @Test
    public void theTermsAnswerFillsTheTextAndAcceptOpensLogin() {
        Tos tos = open();
        HashMap<String, String> answer = new HashMap<>();
        answer.put("t", "Be nice.");
        answer.put("p", "");
        // Feeds the map in as the terms answer; only the "t" text is expected to reach
        // tosTextView.
        new ResponseCallback(tos, 1).onResponseMap(answer);
        assertFalse(tos.loadingDialog.isShowing());
        assertTrue(tos.tosTextView.getText().toString().contains("Be nice."));
        // Accepting must store "tos" as true, start Login and finish.
        new TosClickListener(tos, 1).onClick(tos.findViewById(R.id.tos_accept));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(tos).getBoolean("tos", false));
        assertEquals(Login.class.getName(), shadowOf(tos).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tos.isFinishing());
    }

    @Test
    public void rejectFinishesWithoutConsentAndBackIsIgnored() {
        Tos tos = open();
        // Back is ignored, so consent cannot be skipped.
        tos.onBackPressed();
        assertFalse(tos.isFinishing());
        new TosClickListener(tos, 0).onClick(tos.findViewById(R.id.tos_reject));
        assertTrue(tos.isFinishing());
        // Reject leaves "tos" unstored, so the read falls back to false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(tos).getBoolean("tos", false));
    }
}
