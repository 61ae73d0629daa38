/*
 * Checks the stamp-card section, drawer position 1, for a signed-in guest whose device reports a
 * camera. scan clicks the get-stamps button, answers the ZBar scanner request with the given text,
 * and waits for a new toast. useStamps answers the two dialogs of using stamps through answer and
 * press. filledStamps counts the six stamp images whose drawable came from filled_stamp, and the
 * tests compare that count with the API's answers.
 */
package com.dorbero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StampsTest {

    /**
     * The scanned text is JSON holding the stamp id and the printed code; TABLE-7F3K is the code
     * the API accepts.
     */
    private static final String PRINTED_CODE = "{\"idStamp\":\"1\",\"code\":\"TABLE-7F3K\"}";

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
        TestSupport.signIn();
        // The camera feature is switched on before the section opens, because get-stamps shows a
        // toast instead of the scanner without it, as onlyAPrintedCodeAddsAStamp shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        main = TestSupport.open(1);
    }

    /** How many of the six stamps show filled. */
    private int filledStamps() {
        int[] stamps = {R.id.stamp1, R.id.stamp2, R.id.stamp3, R.id.stamp4, R.id.stamp5, R.id.stamp6};
        int filled = 0;
        for (int stamp : stamps) {
            ImageView image = (ImageView) main.findViewById(stamp);
            // getCreatedFromResId tells which drawable resource each image was made from; any
            // resource other than filled_stamp counts as empty.
            filled += shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.filled_stamp ? 1 : 0;
        }
        return filled;
    }

    private void scan(String text) {
        // The toast count taken before the click lets the wait below end on this scan's toast, not
        // on an earlier one.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.button_get_stamps).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ZBarScannerActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        TestSupport.waitFor("the scan's toast", () -> ShadowToast.shownToastCount() > toasts);
        // settle runs what is still pending, so filledStamps sees the card as it stands after this
        // scan.
        TestSupport.settle();
    }

    /** Answers both dialogs of "use stamps": how many, then the merchant code. */
    private void useStamps(String number, String merchantCode) {
        main.findViewById(R.id.button_use_stamps).performClick();
        answer(number);
        answer(merchantCode);
    }

    private static void answer(String text) {
        AlertDialog dialog = press(text);
        // The wait ends only when another dialog has been shown after this one, such as the next
        // prompt or whatever follows the merchant code.
        TestSupport.waitFor("the dialog to close", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
    }

    /** Types the text into the latest dialog and presses its OK button. */
    private static AlertDialog press(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void theCardShowsTheRewardsAndFillsToTheCount() {
        assertEquals(0, filledStamps());
        // At 0 stamps the use-stamps button is invisible, and one scan makes it visible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.button_use_stamps).getVisibility());
        assertEquals("2 stamps: a free coffee or soft drink", ((TextView) main.findViewById(R.id.detail1)).getText().toString());
        assertEquals("4 stamps: a free dessert", ((TextView) main.findViewById(R.id.detail2)).getText().toString());
        assertEquals("6 stamps: a free main course", ((TextView) main.findViewById(R.id.detail3)).getText().toString());
        assertEquals(true, ((TextView) main.findViewById(R.id.txtTos)).getText().toString().startsWith("One stamp per visit"));

        scan(PRINTED_CODE);
        assertEquals(1, filledStamps());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_use_stamps).getVisibility());
    }

    @Test
    public void onlyAPrintedCodeAddsAStamp() {
        // A code the API does not accept adds no stamp, and text that is not the expected JSON
        // gets the "Seems invalid stamp" toast.
        scan("{\"idStamp\":\"1\",\"code\":\"NOT-PRINTED\"}");
        assertEquals(0, filledStamps());
        scan("not a stamp at all");
        assertEquals("Seems invalid stamp", ShadowToast.getTextOfLatestToast());
        scan(PRINTED_CODE);
        assertEquals(1, filledStamps());

        // With the camera feature off, the button shows a toast instead of starting the scanner.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        main.findViewById(R.id.button_get_stamps).performClick();
        assertEquals("Rear Facing Camera Unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usingStampsNeedsTheMerchantCodeAndEnoughStamps() {
        // Three accepted scans bring the card to 3 stamps.
        scan(PRINTED_CODE);
        scan(PRINTED_CODE);
        scan(PRINTED_CODE);

        // The wrong merchant code 111111 is refused, and the count stays at 3.
        useStamps("2", "111111");
        assertEquals("Wrong merchant code", TestSupport.alertMessage());
        TestSupport.settle();
        assertEquals(3, filledStamps());

        useStamps("2", "305230");
        // Using 2 of the 3 stamps leaves 1; the card reloads after the success, so the count is
        // waited on.
        TestSupport.waitFor("the card to reload", () -> filledStamps() == 1);
        assertEquals("Stamps has been used", ShadowToast.getTextOfLatestToast());

        useStamps("5", "305230");
        assertEquals("Not enough stamps: you have 1", TestSupport.alertMessage());
        assertEquals(1, filledStamps());

        // The guest leaves the card before the answer comes.
        int answers = ShadowLog.getLogsForTag("YOLO").size();
        main.findViewById(R.id.button_use_stamps).performClick();
        answer("1");
        // Unlike answer, press does not wait for a next dialog, so the drawer moves to section 0
        // while the request is still pending. The YOLO log count taken before the click tells the
        // wait when this late answer has arrived; the test passes if handling it throws nothing.
        press("305230");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(0);
        main.getFragmentManager().executePendingTransactions();
        TestSupport.waitFor("the answer", () -> ShadowLog.getLogsForTag("YOLO").size() > answers);
    }

}
