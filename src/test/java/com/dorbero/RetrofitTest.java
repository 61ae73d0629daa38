/*
 * Checks how CallbackRetrofit routes an answer's HTTP status to one method per status, and checks
 * the WebServiceFactory calls against the local API. Recorder overrides every routed method to
 * record its name, and keeps the parsed value only for on200. The first test feeds built Responses
 * and RetrofitErrors straight into success and failure. The second issues real calls and waits
 * until any method is reached.
 */
package com.dorbero;

import static org.junit.Assert.assertEquals;

import com.dorbero.entities.MenuObject;
import com.dorbero.entities.PromotionCode;
import com.dorbero.entities.ReviewsObject;
import com.dorbero.entities.StampsObject;
import com.dorbero.retrofit.APIConstants;
import com.dorbero.retrofit.CallbackRetrofit;
import com.dorbero.retrofit.WebServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

@RunWith(RobolectricTestRunner.class)
public class RetrofitTest {

    /** Keeps which method an answer reached, and the value that came with it. */
    private static class Recorder<T> extends CallbackRetrofit<T> {
        /**
         * Null until a routed method runs; await ends on the first one, whichever it is.
         */
        String method;
        T value;

        public void on200(T value, Response response) {
            method = "on200";
            this.value = value;
        }

        /**
         * The value of a 204 is not kept, so value stays null for it.
         */
        public void on204(T value, Response response) {
            method = "on204";
        }

        public void on401(RetrofitError error) {
            method = "on401";
        }

        public void on404(RetrofitError error) {
            method = "on404";
        }

        public void on408(RetrofitError error) {
            method = "on408";
        }

        public void on409(RetrofitError error) {
            method = "on409";
        }

        public void on500(RetrofitError error) {
            method = "on500";
        }

        public void on501(RetrofitError error) {
            method = "on501";
        }

        public void on502(RetrofitError error) {
            method = "on502";
        }

        public void onFailure(RetrofitError error) {
            method = "onFailure";
        }

        Recorder<T> await() {
            TestSupport.waitFor("the answer", () -> method != null);
            return this;
        }
    }

    /**
     * A Response carrying the status that the routing is tested on, with an empty reason, no
     * headers and no body.
     */
    private static Response status(int status) {
        return new Response("http://localhost/", status, "", Collections.emptyList(), null);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
    }

    @Test
    public void eachAnswerReachesTheMethodOfItsStatus() {
        int[] successes = {200, 204};
        String[] successMethods = {"on200", "on204"};
        for (int i = 0; i < successes.length; i++) {
            Recorder<Object> recorder = new Recorder<>();
            // success is called directly on this thread, so method is already set when it returns
            // and needs no waiting.
            recorder.success("body", status(successes[i]));
            assertEquals(successMethods[i], recorder.method);
        }
        // The last pair shows that 400 has no method of its own and falls to onFailure.
        int[] failures = {401, 404, 408, 409, 500, 501, 502, 400};
        String[] failureMethods = {"on401", "on404", "on408", "on409", "on500", "on501", "on502", "onFailure"};
        for (int i = 0; i < failures.length; i++) {
            Recorder<Object> recorder = new Recorder<>();
            recorder.failure(RetrofitError.httpError("http://localhost/", status(failures[i]), null, Object.class));
            assertEquals(failureMethods[i], recorder.method);
        }
        Recorder<Object> noAnswer = new Recorder<>();
        // A network error carries no Response at all, and it reaches onFailure; so does a
        // conversion error on a 200, rather than on200.
        noAnswer.failure(RetrofitError.networkError("http://localhost/", new IOException("refused")));
        assertEquals("onFailure", noAnswer.method);
        Recorder<Object> unreadable = new Recorder<>();
        unreadable.failure(RetrofitError.conversionError("http://localhost/", status(200), null, Object.class,
                new ConversionException("not JSON")));
        assertEquals("onFailure", unreadable.method);
    }

    @Test
    public void theWebServiceCallsComeBackParsedFromServerUrl() {
        String guest = TestSupport.signIn();

        // The anonymous subclass issues the call in its instance initializer with itself as the
        // callback; await then waits for the answer.
        MenuObject menus = new Recorder<MenuObject>() {
            { WebServiceFactory.getInstance().getMenu(this); }
        }.await().value;
        assertEquals("Lunch", menus.getMenus().get(0).getTitle());
        assertEquals("lunch.pdf", menus.getMenus().get(0).getPdfUrl());

        ReviewsObject reviews = new Recorder<ReviewsObject>() {
            { WebServiceFactory.getInstance().getReviews(this); }
        }.await().value;
        assertEquals("https://reviews.example/sample-restaurant", reviews.getReviewsWebsites().get(0).getUrl());
        // Image URLs come back absolute, on port 8080 under /media.
        assertEquals("http://localhost:8080/media/reviews-a.png", reviews.getReviewsWebsites().get(0).getImageUrl());

        PromotionCode promo = new Recorder<PromotionCode>() {
            { WebServiceFactory.getInstance().getPromoCode(guest, this); }
        }.await().value;
        // The referral code is six characters long.
        assertEquals(6, promo.getReferral().length());

        StampsObject stamps = new Recorder<StampsObject>() {
            { WebServiceFactory.getInstance().getStamp(guest, this); }
        }.await().value;
        assertEquals("0", stamps.getStamps());

        // Pointing the static SERVER_URL at port 9, where nothing answers here, must route the
        // menu call to onFailure; the field keeps this value after the test returns.
        APIConstants.SERVER_URL = "http://localhost:9/app";
        Recorder<MenuObject> nobody = new Recorder<MenuObject>() {
            { WebServiceFactory.getInstance().getMenu(this); }
        }.await();
        assertEquals("onFailure", nobody.method);
    }

}
