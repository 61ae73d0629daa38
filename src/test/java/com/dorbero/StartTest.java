/*
 * Checks under Robolectric that each navigation-drawer position opens its own screen in the
 * container: setUp starts the API replacement and signs a guest in, then each loop pass opens a
 * fresh MainActivity at one position through TestSupport.open.
 */
package com.dorbero;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;

import com.dorbero.fragments.ContactFragment;
import com.dorbero.fragments.CouponsFragment;
import com.dorbero.fragments.HomeFragment;
import com.dorbero.fragments.MenuFragment;
import com.dorbero.fragments.PromoCodeFragment;
import com.dorbero.fragments.ReviewsFragment;
import com.dorbero.fragments.StampsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // This must come before signIn, because the sign-in talks to this server; the server is
        // started only once per run.
        TestSupport.startApi();
        TestSupport.signIn();
    }

    @Test
    public void eachSectionOpensItsScreenInTheContainer() {
        // Array order must match the drawer's item positions, because the index is the position
        // clicked; index 5, for example, expects PromoCodeFragment.
        Class<?>[] screens = {HomeFragment.class, StampsFragment.class, CouponsFragment.class, MenuFragment.class,
                ReviewsFragment.class, PromoCodeFragment.class, ContactFragment.class};
        for (int section = 0; section < screens.length; section++) {
            MainActivity main = TestSupport.open(section);
            Fragment shown = main.getFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[section], shown.getClass());
        }
    }

}
