/*
 * Saves a company name, sets up MainActivity and then lets real time and the main looper run for
 * about a second, so that background work and posted tasks land before the screen is read. After
 * that it walks the decor view tree to print visible texts and draws the tree into a bitmap saved
 * as PNG. Native graphics mode makes the Canvas draw real pixels.
 */
package com.kt.biskit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: does a launcher's part for a returning user on the database that
 * -Dbiskit.database names, prints the texts on MainActivity's screen and writes its picture to
 * target/biskit-start.png. Not named *Test, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBiskit {

    @Test
    public void start() throws Exception {
        // commit() writes synchronously, so the activity finds the company name when it is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("BISKIT", Context.MODE_PRIVATE)
                .edit().putString("companyName", "현대중공업").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each of the twenty rounds sleeps 50 ms so other threads can work, then advances the main
        // looper 50 ms to run what they posted and any delayed tasks.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        View window = activity.getWindow().getDecorView();
        print(window);
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/biskit-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/biskit-start.png");
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // getGlobalVisibleRect is false for text that is clipped off screen or has no size, so
        // such text is not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
