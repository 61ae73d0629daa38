/*
 * Checks the coupons section, position 2 of MainActivity, and CouponDetail against TestSupport's
 * API. A referred guest's list must hold three rows with the promo first, and each tapped row, a
 * recycled one included, must start CouponDetail with that row's extras. The coupons must still
 * come, two rows of them, when the server URL points where nothing listens. Using a coupon must
 * reject a wrong merchant code, accept the right one once and refuse it the next time.
 */
package com.dorbero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbero.retrofit.APIConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
    }

    /** The coupon list of a guest who holds the promo coupon beside the welcome coupons. */
    private static ListView couponsOfReferredGuest() {
        TestSupport.signInReferredGuest();
        ListView list = (ListView) TestSupport.open(2).findViewById(R.id.listViewCoupons);
        TestSupport.waitFor("the coupons", () -> list.getAdapter() != null);
        return list;
    }

    /** Taps a row of the list and gives the CouponDetail that it asks for. */
    private static CouponDetail tap(ListView list, int row) {
        // A fresh row view is built for the tap, so the click listener comes from getView itself
        // rather than from a row on screen.
        list.getAdapter().getView(row, null, list).performClick();
        Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // setup() runs the activity through to resumed, so onCreate has read the extras and filled
        // the views before the test looks at them.
        return Robolectric.buildActivity(CouponDetail.class, detail).setup().get();
    }

    private static String use(CouponDetail detail, String merchantCode) {
        // Clearing the recorded dialogs first makes the latest alert after the click the
        // merchant-code prompt.
        ShadowAlertDialog.reset();
        detail.findViewById(R.id.button_use_coupon).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(merchantCode);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The answer comes as a new alert, so waiting for the latest alert to change waits for the
        // API's reply.
        TestSupport.waitFor("an answer", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        return TestSupport.alertMessage();
    }

    @Test
    public void theListHoldsThePromoAndTheCouponsAndOpensTheirDetail() {
        ListView list = couponsOfReferredGuest();
        assertEquals(3, list.getAdapter().getCount());

        Intent promo = tap(list, 0).getIntent();
        assertEquals("FRIEND10", promo.getStringExtra("couponTitleMessage"));
        assertEquals("1", promo.getStringExtra("isPromo"));
        assertEquals("false", promo.getStringExtra("couponIsRenewable"));

        // Row 2 is built into row 1's view, as a list recycles rows, and the tap must still open
        // row 2's coupon.
        list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list).performClick();
        Intent recycled = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals("Birthday dessert", recycled.getStringExtra("couponTitleMessage"));

        CouponDetail birthday = tap(list, 2);
        assertEquals("Birthday dessert", ((TextView) birthday.findViewById(R.id.couponDTitle)).getText().toString());
        String details = ((TextView) birthday.findViewById(R.id.couponDDescription)).getText().toString();
        // The description is the details, a newline, then the expiry label and value, with the
        // renewable suffix last.
        assertEquals(true, details.startsWith("A free dessert in your birthday month\nExpires: "));
        assertEquals(true, details.endsWith(" (renewable)"));
        assertEquals("0", birthday.getIntent().getStringExtra("isPromo"));
    }

    @Test
    public void theCouponsComeEvenWhenThePromoCodeCallFails() {
        TestSupport.signIn();
        // The change applies even if the Retrofit service was built earlier, because
        // WebServiceFactory's endpoint reads SERVER_URL on each call.
        APIConstants.SERVER_URL = "http://localhost:9/app"; // Retrofit's endpoint, where nothing listens
        ListView list = (ListView) TestSupport.open(2).findViewById(R.id.listViewCoupons);
        TestSupport.waitFor("the coupons", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aCouponIsUsedOnceWithTheMerchantCodeOnly() {
        ListView list = couponsOfReferredGuest();
        CouponDetail drink = tap(list, 1);
        // The same screen is reused: a wrong code must not use up the coupon, the right one uses
        // it, and a second use is refused.
        assertEquals("Wrong merchant code", use(drink, "123456"));
        assertEquals("Coupon used: Welcome drink", use(drink, "305230"));
        assertEquals("This coupon was already used", use(drink, "305230"));

        // The promo row goes through the promo-code request, since its isPromo extra is "1".
        CouponDetail promo = tap(list, 0);
        assertEquals("Promo code used: FRIEND10", use(promo, "305230"));
    }

}
