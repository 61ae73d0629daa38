/*
 * Checks how the app sends a guest to sign in and what Facebook sign-in does with its result. The
 * first two tests start MainActivity without a valid session and expect FacebookLogin to be
 * started. The others click the Facebook button on FacebookLogin and answer the
 * activity-for-result it started, with an Intent from TestSupport.facebookAnswer or an error. They
 * then check what was stored, started or shown. assertSignInOpened waits for the start Intent
 * before consuming it.
 */
package com.dorbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
    }

    private static void assertSignInOpened(Activity activity) {
        // peekNextStartedActivity keeps the Intent queued until the wait is over;
        // getNextStartedActivity then consumes it.
        TestSupport.waitFor("the sign-in screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FacebookLogin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestWhoIsNotLoggedInIsSentToSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSignInOpened(main);
        // The answer still reaches Home, which shows it.
        assertEquals("User not Logged in", TestSupport.alertMessage());
    }

    @Test
    public void anExpiredSessionOpensSignInThroughTheRegisteredCallback() {
        // Saved in the application's PersistentCookieStore before MainActivity starts, so Home's
        // first request goes out with a session the API never issued.
        BasicClientCookie stale = new BasicClientCookie("session", "from-an-earlier-run");
        stale.setDomain("localhost");
        stale.setPath("/");
        new PersistentCookieStore(RuntimeEnvironment.getApplication()).addCookie(stale);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSignInOpened(main);
    }

    @Test
    public void facebookSignInIsSentToTheApiAndTheUserIdIsKept() {
        FacebookLogin login = Robolectric.buildActivity(FacebookLogin.class).setup().get();
        login.findViewById(R.id.btnFacebook).performClick();
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        // receiveResult delivers the answer to the activity as its result; "fb-sign-in" is the id
        // that must later be stored as userid.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, TestSupport.facebookAnswer("fb-sign-in"));
        // Sign-in is complete once the activity finishes itself after the API's answer.
        TestSupport.waitFor("the sign-in", login::isFinishing);

        assertEquals("fb-sign-in", PreferenceManager.getDefaultSharedPreferences(login).getString("userid", null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The session that /login/login/ started lets Home fetch the referral code.
        MainActivity.refferal_code = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the referral code", () -> MainActivity.refferal_code != null);
    }

    private static String answerShown(FacebookLogin login, int resultCode, Intent answer) {
        // Alerts are reset first so alertMessage reads the dialog of this answer, not one left
        // over from an earlier call.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.btnFacebook).performClick();
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(asked, resultCode, answer);
        return TestSupport.alertMessage();
    }

    @Test
    public void aCancelledFailedOrRefusedSignInIsShownAndKeepsNoUser() {
        FacebookLogin login = Robolectric.buildActivity(FacebookLogin.class).setup().get();
        // A cancelled result shows the cancelled string, an error_message extra is shown as it is,
        // and an empty id is refused.
        assertEquals(login.getString(R.string.cancelled), answerShown(login, Activity.RESULT_CANCELED, null));
        assertEquals("Facebook is unreachable", answerShown(login, Activity.RESULT_OK,
                new Intent().putExtra("error_message", "Facebook is unreachable")));
        assertEquals("idFacebook is missing", answerShown(login, Activity.RESULT_OK,
                TestSupport.facebookAnswer("")));
        // After all three answers the activity is still open and no userid was written.
        assertFalse(login.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(login).getString("userid", null));
    }

}
