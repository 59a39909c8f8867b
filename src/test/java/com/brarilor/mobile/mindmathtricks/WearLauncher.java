/*
 * Renders the watch screen to an image through the shared printAndDraw helper. NATIVE graphics
 * mode makes the drawing produce real pixels.
 */
package com.brarilor.mobile.mindmathtricks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the watch screen as the watch launcher would, under Robolectric (the host stand-in): WearActivity on a
 * round watch, showing its start screen; with -Dscreen=task the start button is pressed and the task screen shown.
 * Prints the texts on the screen and writes a screenshot to target/wear[-task].png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class WearLauncher {

    @Test
    public void launch() throws Exception {
        // Without -Dscreen the value is null and the start screen is drawn. Any value other than
        // "task" also draws the start screen, but that value goes into the file name.
        String screen = System.getProperty("screen");
        Activity activity = Robolectric.buildActivity(WearActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if ("task".equals(screen)) {
            activity.findViewById(R.id.replayButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 454 px is 227 dp at xhdpi's 2x density, so the image matches the configured screen.
        TestApp.printAndDraw(activity, "WEAR " + (screen == null ? "start" : screen), 454, 454,
                "wear" + (screen == null ? "" : "-" + screen));
    }
}
