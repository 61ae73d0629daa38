/*
 * Drives NetworkManager and RequestManager directly against the local API, with a FacebookLogin
 * activity as their context. Answer records what a Callback received and waits for either side;
 * Reply records the JSON body that reaches a JsonHttpResponseHandler's onSuccess. The tests cover
 * which raw replies NetworkManager passes on, including the start of sign-in and the registered
 * callback for a stale session. They also check how RequestManager turns each endpoint's answer
 * into success parameters, the e-mail account calls, and the failure path for a refusal, a 500
 * answer and no network.
 */
package com.dorbero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.dorbero.network.NetworkManager;
import com.dorbero.network.RequestManager;
import com.dorbero.object.Callback;
import com.dorbero.object.DefaultErrorMessage;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /** Keeps what a Callback was given. */
    private static class Answer implements Callback {
        /**
         * Holds the varargs of the last handleSuccess call and stays null until a success arrives;
         * fail works the same way for handleFail.
         */
        Object[] success;
        Object[] fail;

        public void handleSuccess(Object... params) {
            success = params;
        }

        public void handleFail(Object... params) {
            fail = params;
        }

        /**
         * Either side ends the wait, so a failure does not hang a test that expected success;
         * result and refusal then assert which side arrived.
         */
        Answer await() {
            TestSupport.waitFor("the answer", () -> success != null || fail != null);
            return this;
        }

        /**
         * Only the first success parameter is returned; calls with more parameters, such as the
         * stamps call, are read from success directly.
         */
        Object result() {
            assertNull(fail);
            return success[0];
        }

        /**
         * The failure's first parameter is cast to DefaultErrorMessage, so a failure passed with
         * another type fails here with a ClassCastException.
         */
        String refusal() {
            assertNull(success);
            return ((DefaultErrorMessage) fail[0]).getDescription();
        }
    }

    /** Keeps the body that a JsonHttpResponseHandler was given. */
    private static class Reply extends JsonHttpResponseHandler {
        /**
         * Stays null when onSuccess with a JSONObject never runs, which the tests use to show a
         * reply was not passed on.
         */
        JSONObject body;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            body = response;
        }
    }

    private FacebookLogin host;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
        host = Robolectric.buildActivity(FacebookLogin.class).setup().get();
    }

    /**
     * The request is issued through the consumer and then waited on, so call returns only after
     * its answer came back.
     */
    private Answer call(Consumer<Callback> request) {
        Answer answer = new Answer();
        request.accept(answer);
        return answer.await();
    }

    private static Reply get(String url) {
        Reply reply = new Reply();
        NetworkManager.getShared().get(url, null, reply);
        return reply;
    }

    @Test
    public void networkManagerPassesOnlyTheRepliesItShould() throws Exception {
        NetworkManager network = NetworkManager.getShared();
        network.setContext(host);
        // Before sign-in the API answers with an error body; NetworkManager passes it on and also
        // starts FacebookLogin from host.
        Reply notLoggedIn = get("stamps/get");
        TestSupport.waitFor("the reply", () -> notLoggedIn.body != null);
        assertEquals("User not Logged in", notLoggedIn.body.getString("error"));
        assertEquals(FacebookLogin.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        TestSupport.signIn();
        // Each stage sets the context again after changing the sign-in or cookie state and before
        // sending its requests.
        network.setContext(host);
        // A leading slash and no slash must reach the same endpoint; the unknown path's reply is
        // checked only at the end, after it has had time to arrive.
        Reply withSlash = get("/stamps/get");
        Reply withoutSlash = get("stamps/get");
        Reply notFound = get("/no/such/path");
        TestSupport.waitFor("the replies", () -> withSlash.body != null && withoutSlash.body != null);
        assertEquals("0", withSlash.body.getString("stamps"));
        assertEquals("0", withoutSlash.body.getString("stamps"));

        // Adding a session cookie the API never issued to the app's PersistentCookieStore makes
        // the next request fail as a lost login.
        BasicClientCookie stale = new BasicClientCookie("session", "from-an-earlier-run");
        stale.setDomain("localhost");
        stale.setPath("/");
        new PersistentCookieStore(host).addCookie(stale);
        network.setContext(host);
        Answer registered = new Answer();
        network.setCallback(registered);
        Reply loginFail = get("/stamps/get");
        // Only the registered callback's failure is waited on; loginFail.body and notFound.body
        // must both still be null, so neither reply was forwarded.
        TestSupport.waitFor("the loginFail callback", () -> registered.fail != null);
        assertNull(loginFail.body);
        assertNull(notFound.body);
    }

    @Test
    public void requestManagerHandsEachParsedAnswerToItsCallback() throws Exception {
        // signIn returns the guest id that the promo-code calls below need.
        String guest = TestSupport.signIn();
        RequestManager requests = new RequestManager(host);

        // The stamps call hands five parameters to handleSuccess in this order: the count, the
        // three reward lines and the terms text.
        Answer stamps = call(requests::createRequestGetStamps);
        assertArrayEquals(new Object[] {"0", "2 stamps: a free coffee or soft drink", "4 stamps: a free dessert",
                "6 stamps: a free main course", "One stamp per visit and per table. Stamps have no cash value and "
                        + "can't be combined with other offers."}, stamps.success);
        assertEquals(2, ((JSONArray) call(requests::createRequestGetCoupons).result()).length());
        assertEquals(3, ((JSONArray) call(requests::createRequestGetMenus).result()).length());
        assertEquals(2, ((JSONArray) call(requests::createRequestGetReviews).result()).length());
        // promo is kept for its referral code, which the last call sends back.
        JSONObject promo = (JSONObject) call(callback -> requests.createRequestGetPromocode(callback, guest)).result();
        assertEquals("http://localhost:8080/order",
                ((JSONObject) call(requests::createRequestGetOrderOnline).result()).getString("url"));

        // These calls hand on the API's message, or its error, as the text of a success.
        assertEquals("This stamp code is not valid",
                call(callback -> requests.createRequestAddStamps("1", "NOT-PRINTED", callback)).result());
        // The refused code above left the count at 0, so the printed code TABLE-7F3K brings it to
        // 1.
        assertEquals("Stamp added: you have 1 stamps",
                call(callback -> requests.createRequestAddStamps("1", "TABLE-7F3K", callback)).result());
        // Asking for 5 stamps with only 1 is refused; 305230 is the merchant code that StampsTest
        // uses successfully.
        assertEquals("Not enough stamps: you have 1",
                call(callback -> requests.createRequestUseStamps("5", "305230", callback)).result());
        assertEquals("No such coupon",
                call(callback -> requests.createRequestUseCoupon("0", "305230", callback)).result());
        assertEquals("No such promo code",
                call(callback -> requests.createRequestUsePromocode("0", "305230", callback)).result());
        // Sending the guest's own referral code is refused, and the message is read from the data
        // field of the answered JSON.
        String ownCode = promo.getString("referral");
        assertEquals("You can't use your own referral code", ((JSONObject) call(callback -> requests
                .createRequestSendPromocode(callback, guest, ownCode)).result()).getString("data"));
    }

    @Test
    public void emailAccountsGoToTheDirectLoginAddress() throws Exception {
        RequestManager requests = new RequestManager(host);
        // The same address runs through the whole test, so registration has to come first, and the
        // second registration is refused as a duplicate.
        String email = "ann@mail.example";
        assertEquals("Registration done for Ann", ((JSONObject) call(callback -> requests
                .createRequestUserRegister("Ann", "Lee", email, "secret", "1990-01-31", callback, "")).result())
                .getString("message"));
        assertEquals("This e-mail address is already registered", call(callback -> requests
                .createRequestUserRegister("Ann", "Lee", email, "other", "1990-01-31", callback, "")).refusal());
        // The wrong password is refused before the right one logs in, so both outcomes are checked
        // against the account just registered.
        assertEquals("Wrong e-mail address or password",
                call(callback -> requests.createRequestLoginEmail(email, "wrong", callback, "")).refusal());
        assertEquals("Logged in", ((JSONObject) call(callback -> requests
                .createRequestLoginEmail(email, "secret", callback, "")).result()).getString("message"));
        assertEquals("A reset link was sent to " + email, ((JSONObject) call(callback -> requests
                .createRequestForgotPass(email, callback, "")).result()).getString("message"));
        assertEquals("No account for this e-mail address", call(callback -> requests
                .createRequestForgotPass("nobody@mail.example", callback, "")).refusal());
    }

    @Test
    public void anErrorAnswerOrNoNetworkReachesHandleFail() throws Exception {
        RequestManager requests = new RequestManager(host);
        // Without signIn the coupons call is refused: the failure's title is the server_error
        // string and its description is the API's error text.
        Answer refused = call(requests::createRequestGetCoupons);
        assertEquals(host.getString(R.string.server_error), ((DefaultErrorMessage) refused.fail[0]).getTitle());
        assertEquals("User not Logged in", refused.refusal());

        // The shared API is stopped so that a server answering every path with 500 and a JSON
        // error can take port 8080; finally restarts the shared API even if the assertion fails.
        TestSupport.stopApi();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"error\":\"Database down\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            // For a 500 the description is the failed_create_request string followed directly by
            // the raw body, with nothing in between.
            assertEquals(host.getString(R.string.failed_create_request) + "{\"error\":\"Database down\"}",
                    call(requests::createRequestGetStamps).refusal());
        } finally {
            failing.stop(0);
            TestSupport.startApi();
        }

        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each call below must fail with error code 10 and the
        // no_internet_connection text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The array is typed Consumer<?>, so each entry is cast back to Consumer<Callback> when
        // used; this cast is unchecked.
        Consumer<?>[] calls = {
                (Consumer<Callback>) requests::createRequestGetStamps,
                (Consumer<Callback>) requests::createRequestGetCoupons,
                (Consumer<Callback>) requests::createRequestGetMenus,
                (Consumer<Callback>) requests::createRequestGetReviews,
                (Consumer<Callback>) requests::createRequestGetOrderOnline,
                (Consumer<Callback>) callback -> requests.createRequestGetPromocode(callback, "1"),
                (Consumer<Callback>) callback -> requests.createRequestSendPromocode(callback, "1", "CODE"),
                (Consumer<Callback>) callback -> requests.createRequestAddStamps("1", "CODE", callback),
                (Consumer<Callback>) callback -> requests.createRequestUseStamps("1", "1", callback),
                (Consumer<Callback>) callback -> requests.createRequestUseCoupon("1", "1", callback),
                (Consumer<Callback>) callback -> requests.createRequestUsePromocode("1", "1", callback),
                (Consumer<Callback>) callback -> requests.createRequestLogin("1", "n", "e", "t", "b", "", callback, ""),
                (Consumer<Callback>) callback -> requests.createRequestLoginEmail("e", "p", callback, ""),
                (Consumer<Callback>) callback -> requests.createRequestForgotPass("e", callback, ""),
                (Consumer<Callback>) callback -> requests.createRequestUserRegister("f", "l", "e", "p", "d", callback, "")};
        for (Consumer<?> request : calls) {
            Answer answer = new Answer();
            ((Consumer<Callback>) request).accept(answer);
            // fail[0] is read without waiting, so the failure has to be delivered inside the call
            // itself.
            assertEquals(10, ((DefaultErrorMessage) answer.fail[0]).getErrorCode());
            assertEquals(host.getString(R.string.no_internet_connection), answer.refusal());
        }
    }

}
