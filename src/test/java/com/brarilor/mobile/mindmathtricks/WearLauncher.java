package com.brarilor.mobile.mindmathtricks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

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
        String screen = System.getProperty("screen");
        Activity activity = Robolectric.buildActivity(WearActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        if ("task".equals(screen)) {
            decor.findViewById(R.id.replayButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("WEAR " + (screen == null ? "start" : screen) + ":" + texts);
        decor.measure(View.MeasureSpec.makeMeasureSpec(454, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(454, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 454, 454);
        Bitmap bitmap = Bitmap.createBitmap(454, 454, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", "wear" + (screen == null ? "" : "-" + screen) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
