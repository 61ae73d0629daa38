/*
 * Checks the contact section, position 6 of MainActivity, under Robolectric against the API that
 * TestSupport starts, with a guest signed in. One test reads the map's marker and camera and the
 * intents sent by the like, website, call and reserve buttons. It then detaches and reattaches the
 * fragment to find the marker again. Another test checks that the call button is hidden when the
 * device has no phone type. The last checks which activity results ContactFragment passes on to
 * the FacebookHelper set on MainActivity.
 */
package com.dorbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorbero.fragments.ContactFragment;
import com.dorbero.helpers.FacebookHelper;
import com.dorbero.interfaces.IFacebookHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Before
    public void setUp() throws Exception {
        // Both run before each test, so every test starts with the API up and a user signed in.
        TestSupport.startApi();
        TestSupport.signIn();
    }

    /**
     * Clicks a view of the activity and returns the next activity the application recorded as
     * started, or null if none was.
     */
    private static Intent tap(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theMapShowsTheRestaurantAndTheButtonsSendTheirIntents() {
        MainActivity main = TestSupport.open(6);
        GoogleMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        // get(0) expects the restaurant to be the first marker added to the map.
        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals("Sample Restaurant", marker.getTitle());
        assertEquals(45.5, marker.getPosition().latitude, 0);
        assertEquals(-73.6, marker.getPosition().longitude, 0);
        assertEquals(45.5, map.getCameraTarget().latitude, 0);
        // The delta of 0 means the zoom must be exactly 12.
        assertEquals(12, map.getCameraZoom(), 0);

        assertEquals("https://www.facebook.com/FACEBOOK_PAGE_ID", tap(main, R.id.button_like).getDataString());
        assertEquals("http://www.restaurant.example", tap(main, R.id.button_website).getDataString());
        Intent call = tap(main, R.id.button_call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 555-010-0199", call.getDataString());
        // The reserve button sends an intent that carries the mail intent in EXTRA_INTENT, so the
        // mail is read from that extra.
        Intent mail = tap(main, R.id.button_reserve).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.email), mail.getDataString());
        assertEquals(main.getString(R.string.reserveSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The screen's view is made again, as on coming back from the back stack.
        ContactFragment contact = (ContactFragment) main.getFragmentManager().findFragmentById(R.id.container);
        main.getFragmentManager().beginTransaction().detach(contact).commitNow();
        main.getFragmentManager().beginTransaction().attach(contact).commitNow();
        // The map is read from the rebuilt view, so this checks that the marker is added again
        // when the view is made anew.
        GoogleMap again = ((MapView) main.findViewById(R.id.map)).getMap();
        assertEquals("Sample Restaurant", again.getMarkers().get(0).getTitle());
    }

    @Test
    public void callIsHiddenWithoutTelephony() {
        // The same service is changed between the two opens, so the first open sees the default
        // phone type and the second sees none.
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(View.VISIBLE, TestSupport.open(6).findViewById(R.id.button_call).getVisibility());
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // INVISIBLE is expected, not GONE, so the button keeps its space in the layout.
        assertEquals(View.INVISIBLE, TestSupport.open(6).findViewById(R.id.button_call).getVisibility());
    }

    @Test
    public void facebookResultsOf64206ReachTheHelper() {
        MainActivity main = TestSupport.open(6);
        // An array lets the anonymous listener store values that the test reads; each slot stays
        // null until onUserDetails runs.
        String[] details = new String[3];
        main.setFbHelper(new FacebookHelper(main, new IFacebookHelper() {
            public void onCancel() {
            }

            public void getAccessToken(String token) {
            }

            public void onError(FacebookException e) {
            }

            public void onSuccess(LoginResult loginResult, Profile profile) {
            }

            public void onUserDetails(String email, String name, String id, String dob, String user_photo,
                    String url, LoginResult loginResult) {
                details[0] = email;
                details[1] = name;
                details[2] = id;
            }

            public void sharePostResponse(String postId, boolean errorCode) {
            }
        }));
        ContactFragment contact = (ContactFragment) main.getFragmentManager().findFragmentById(R.id.container);

        // With request code 1 no details may arrive, even after the main looper has run everything
        // queued.
        contact.onActivityResult(1, Activity.RESULT_OK, TestSupport.facebookAnswer("fb-other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(details[2]);

        // With 64206 the answer must go through the helper and its Graph request to the listener;
        // the expected values below are built from the id given to facebookAnswer.
        contact.onActivityResult(64206, Activity.RESULT_OK, TestSupport.facebookAnswer("fb-contact"));
        TestSupport.waitFor("the user's details", () -> details[2] != null);
        assertEquals("fb-contact@mail.example", details[0]);
        assertEquals("Guest fb-contact", details[1]);
        assertEquals("fb-contact", details[2]);
    }

}
