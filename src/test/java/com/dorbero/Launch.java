/*
 * Runs MainActivity under Robolectric against the API that TestSupport.startApi brings up, and
 * waits until Home has either stored a referral code or asked to start another activity. If
 * another activity was asked for, it builds FacebookLogin from that same Intent, so the screen
 * captured is the one a user would land on. run() draws the chosen activity's decor view into an
 * ARGB_8888 bitmap and saves it as PNG. It then hands the same view to printTexts, which walks the
 * visible view tree depth-first.
 */
package com.dorbero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the README's start command, not a test: the API replacement from stubs/
 * answers on this machine, MainActivity starts under Robolectric, and once the first screen's
 * calls have come back the screen shown is written to target/screen.png and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void run() throws Exception {
        TestSupport.startApi();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("Home's first answer",
                () -> MainActivity.refferal_code != null || shadowOf(main).peekNextStartedActivity() != null);
        Activity shown = main;
        // getNextStartedActivity consumes the queued Intent; null means Home stayed on screen and
        // is the one captured.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(FacebookLogin.class, next).setup().get();
            // Idling the main looper runs the work the new activity posted, so it is drawn in its
            // settled state.
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (target/screen.png)");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A hidden or gone view returns before its children, so texts inside a hidden container
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; Buttons and EditTexts are TextViews too, so their labels and
        // contents print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

}
