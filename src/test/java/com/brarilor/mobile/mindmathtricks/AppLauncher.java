/*
 * Runs as a JUnit test so that Robolectric builds the app with native graphics on a 360 by 640 dp
 * xxhdpi screen. At xxhdpi's factor of 3, that is the 1080 by 1920 pixels the screenshot is drawn
 * at.
 */
package com.brarilor.mobile.mindmathtricks;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would, under Robolectric (the host stand-in): App, then MainActivity. Without a
 * page it is a first launch; with -Dpage=N it is a later launch (survey and age answered before) on the app's deep
 * link to page N. Prints the texts on the screen and writes a screenshot to target/screen[-N].png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String page = System.getProperty("page");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // A page means a later launch, so the first-launch answers are written before the
        // deep-link intent is built.
        if (page != null) {
            TestApp.answerFirstLaunch();
            intent = TestApp.deepLink(page);
        }
        Activity activity = TestApp.start(intent);
        // The label and the file name both follow the page. Without a page the file is screen, and
        // with page 3 it is screen-3.
        TestApp.printAndDraw(activity, "SCREEN " + (page == null ? "start" : page), 1080, 1920,
                "screen" + (page == null ? "" : "-" + page));
    }
}
