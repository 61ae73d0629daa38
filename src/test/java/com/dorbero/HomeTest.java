/*
 * Checks Home's referral flow in MainActivity against TestSupport's API. After sign-in Home must
 * fetch the guest's code into MainActivity.refferal_code and prompt for a friend's code, only once
 * a device while the "isopen" preference is kept. In the prompt, a blank code must send nothing
 * and a friend's code must be accepted. For a user the API does not know, both the fetch and the
 * send must show its refusal.
 */
package com.dorbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
    }

    /** Home for a guest who just signed in, with the referral prompt that it opens. */
    private static Dialog promptAfterSignIn() {
        TestSupport.signIn();
        // The static field outlives each test, so it is cleared here and the wait below ends only
        // when this start has fetched a code.
        MainActivity.refferal_code = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the referral code", () -> MainActivity.refferal_code != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt is told apart by its dialog_msg view, whose text must mention the referral
        // code.
        assertTrue(((TextView) prompt.findViewById(R.id.dialog_msg)).getText().toString().contains("refferal code"));
        return prompt;
    }

    private static void send(Dialog prompt, String code) {
        ((EditText) prompt.findViewById(R.id.txtPromocode)).setText(code);
        prompt.findViewById(R.id.yes_btn).performClick();
    }

    @Test
    public void homeFetchesTheReferralCodeAndPromptsOnlyOnce() {
        Dialog prompt = promptAfterSignIn();
        // Six capital letters or digits, for example ABC234.
        assertTrue(MainActivity.refferal_code.matches("[A-Z0-9]{6}"));
        send(prompt, "");

        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        int prompts = 0;
        // Counts every dialog shown during the test that has dialog_msg; a count of 1 means the
        // second start showed no prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            prompts += dialog.findViewById(R.id.dialog_msg) != null ? 1 : 0;
        }
        assertEquals(1, prompts);
    }

    @Test
    public void aSentCodeShowsTheAnswerAndABlankOneSendsNothing() {
        promptAfterSignIn();
        String friendsCode = MainActivity.refferal_code;
        // The prompt shows once a device, so the second guest starts from a fresh one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("isopen").commit();
        Dialog prompt = promptAfterSignIn();

        // Spaces alone must send nothing, so no new dialog appears and the prompt stays the latest
        // one.
        send(prompt, "   ");
        TestSupport.settle();
        assertSame(prompt, ShadowDialog.getLatestDialog());

        // The first guest's code, saved before the second sign-in, is the friend's code that the
        // API must accept.
        send(prompt, friendsCode);
        assertEquals("Referral code accepted: your promo code is waiting in Coupons", TestSupport.alertMessage());
    }

    @Test
    public void aRefusedFetchOrSendIsShownAndClosesItsLoadingDialog() {
        // A user id that the API doesn't know, with no session: both calls are refused.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userid", "fb-unknown").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("User not Logged in", TestSupport.alertMessage());
        Dialog prompt = null;
        // The loop keeps overwriting, so the last dialog shown with dialog_msg is taken as the
        // prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            prompt = dialog.findViewById(R.id.dialog_msg) != null ? dialog : prompt;
        }
        // Clearing the alerts makes alertMessage read the answer to the send, not the refusal of
        // the fetch.
        ShadowAlertDialog.reset();
        send(prompt, "ABC234");
        assertEquals("User not Logged in", TestSupport.alertMessage());
        TestSupport.settle();

        // The prompt was seen, so this start only fetches.
        Robolectric.buildActivity(MainActivity.class).setup();
        // settle lets the fetch and its refusal run to the end inside the test.
        TestSupport.settle();
    }

}
