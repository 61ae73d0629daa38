package com.dorbero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dorbero.network.RequestManager;
import com.dorbero.object.Callback;
import com.dorbero.retrofit.APIConstants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.function.BooleanSupplier;

import api.ApiServer;

/**
 * What the tests share: the API replacement from stubs/, the main looper, and a guest who signs in
 * the way the app signs in.
 */
public final class TestSupport {

    private static ApiServer api;
    private static int guests;

    /** Starts the API replacement once a run: on base_url's port, and on port 443 (TLS) for app.php. */
    public static synchronized void startApi() throws IOException, GeneralSecurityException {
        if (api == null) {
            api = new ApiServer(new File("stubs/api/merchant.json"));
            api.listen(8080);
            api.listenSecure(443);
        }
        APIConstants.SERVER_URL = "http://localhost:8080/app";
    }

    /** Stops the API replacement, for a test that answers on its port; startApi starts a new one. */
    public static synchronized void stopApi() {
        api.stop();
        api = null;
    }

    /** Runs the main looper until the condition holds: the answers come in on other threads first. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no loading dialog shows. */
    public static void settle() {
        waitFor("the loading dialogs to close", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Waits for an alert, not a loading dialog, and gives its message. */
    public static String alertMessage() {
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The Facebook app's answer to a sign-in, as it comes back for request 64206. */
    public static Intent facebookAnswer(String id) {
        return new Intent().putExtra("access_token", "token-" + id).putExtra("id", id)
                .putExtra("name", "Guest " + id).putExtra("email", id + "@mail.example")
                .putExtra("birthday", "01/31/1990");
    }

    /** Signs a new guest in through FacebookLogin and returns the guest's Facebook id. */
    public static String signIn() {
        String id = "fb" + (++guests);
        FacebookLogin login = Robolectric.buildActivity(FacebookLogin.class).setup().get();
        login.findViewById(R.id.btnFacebook).performClick();
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, facebookAnswer(id));
        waitFor("the sign-in", login::isFinishing);
        return id;
    }

    /** Signs in a guest who took a friend's referral code, and so holds the referral promo coupon. */
    public static void signInReferredGuest() {
        signIn();
        MainActivity.refferal_code = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the friend's referral code", () -> MainActivity.refferal_code != null);
        String friendsCode = MainActivity.refferal_code;
        String guest = signIn();
        boolean[] taken = {false};
        new RequestManager(Robolectric.buildActivity(MainActivity.class).get())
                .createRequestSendPromocode(new Callback() {
                    @Override
                    public void handleSuccess(Object... params) {
                        taken[0] = true;
                    }

                    @Override
                    public void handleFail(Object... params) {
                    }
                }, guest, friendsCode);
        waitFor("the referral code to be taken", () -> taken[0]);
    }

    /** MainActivity with the screen of one section open and its first answers in. */
    public static MainActivity open(int section) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ListView sections = (ListView) main.findViewById(R.id.navigation_drawer);
        shadowOf(sections).performItemClick(section);
        settle();
        return main;
    }

}
