/*
 * Checks the menus and review-sites sections of MainActivity against the local API, with a guest
 * signed in before each test. listOf opens a drawer section through TestSupport.open and waits for
 * its list's adapter. tap clicks a row and takes the Intent the activity started. The tests
 * compare row texts and the addresses of the VIEW Intents, and fetch the PDF that a menu link
 * points to. One test switches sections quickly and only expects that delivering the late answers
 * raises nothing.
 */
package com.dorbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuAndReviewsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
        TestSupport.signIn();
    }

    /**
     * section is the drawer position; the wait ends once the fragment has set an adapter, which
     * the tests take as the list having loaded.
     */
    private static ListView listOf(int section, int listId) {
        ListView list = (ListView) TestSupport.open(section).findViewById(listId);
        TestSupport.waitFor("the list", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * getNextStartedActivity consumes the Intent, so each tap reads only the start its own click
     * caused, as long as nothing else was started in between.
     */
    private static Intent tap(MainActivity main, View row) {
        row.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theMenusListAndOpenTheirPdf() throws Exception {
        ListView list = listOf(3, R.id.listViewMenu);
        assertEquals(3, list.getAdapter().getCount());
        View dinner = list.getAdapter().getView(1, null, list);
        assertEquals("Dinner", ((TextView) dinner.findViewById(R.id.title_menu_cell)).getText().toString());

        Intent open = tap((MainActivity) list.getContext(), dinner);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost:8080/app/../media/menus/dinner.pdf", open.getDataString());
        URI address = URI.create(open.getDataString()).normalize();
        HttpURLConnection pdf = (HttpURLConnection) address.toURL().openConnection();
        assertEquals("200 application/pdf", pdf.getResponseCode() + " " + pdf.getContentType());

        // Passing the dinner row as convertView checks that a reused row is rebound: its click
        // must now open the third menu's drinks.pdf, not dinner's.
        View recycled = list.getAdapter().getView(2, dinner, list);
        assertEquals(true, tap((MainActivity) list.getContext(), recycled).getDataString().endsWith("/drinks.pdf"));
    }

    @Test
    public void listsThatComeAfterTheScreenWasLeftAreDropped() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sections 3, 4 and 0 are opened back to back without waiting, so the menus and reviews
        // answers arrive after their fragments were replaced.
        for (int section : new int[] {3, 4, 0}) {
            shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(section);
            main.getFragmentManager().executePendingTransactions();
        }
        // There is no assertion; the test passes if settling the pending late answers throws
        // nothing.
        TestSupport.settle();
    }

    @Test
    public void theReviewSitesListWithTheirLogosAndOpenTheSite() {
        ListView list = listOf(4, R.id.listViewReviews);
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        ImageView logo = (ImageView) second.findViewById(R.id.logo_review);
        // The logo is loaded after getView returns, so its drawable is waited for rather than read
        // at once.
        TestSupport.waitFor("the logo", () -> logo.getDrawable() != null);
        assertNotNull(logo.getDrawable());

        Intent open = tap((MainActivity) list.getContext(), second);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://guide.example/sample-restaurant", open.getDataString());
    }

}
