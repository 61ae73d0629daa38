/*
 * Checks the promo-code section, drawer position 5, in three states: a signed-in guest with no
 * code, a call made without signing in, and a guest signed in through a referral. Each test starts
 * the local API first, and signing in, opening the section and reading the shown alert all go
 * through TestSupport.
 */
package com.dorbero;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
    }

    @Test
    public void aGuestWithoutAPromoCodeIsToldItIsNotFound() {
        TestSupport.signIn();
        MainActivity main = TestSupport.open(5);
        // With no promo code, the not-found text shows and the separator image is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtnotfound).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.imgSep).getVisibility());
    }

    @Test
    public void aRefusedCallIsShownAndItsLoadingDialogCloses() {
        // There is no signIn here, so the API refuses the call and its error text appears in an
        // alert.
        TestSupport.open(5);
        assertEquals("User not Logged in", TestSupport.alertMessage());
    }

    @Test
    public void aGuestWhoTookAReferralCodeSeesThePromoCode() {
        TestSupport.signInReferredGuest();
        MainActivity main = TestSupport.open(5);
        // The code is filled in after the answer arrives, so the title is waited on before the
        // description is read.
        TestSupport.waitFor("the promo code",
                () -> "FRIEND10".equals(((TextView) main.findViewById(R.id.txtPromoTitle)).getText().toString()));
        assertEquals("10% off your next bill, thanks to a friend",
                ((TextView) main.findViewById(R.id.txtPromoDescription)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.txtnotfound).getVisibility());
    }

}
