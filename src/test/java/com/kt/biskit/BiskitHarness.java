package com.kt.biskit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app on the sample database (stubs/sample-database.json), written afresh before each
 * test, with BusFragment's AsyncTask on a background thread that settle() waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BiskitHarness {
    static final String COMPANY = "현대중공업";
    /**
     * One static thread runs tasks one at a time, in order, across all tests. When an empty task
     * completes, everything queued before it is done.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void writeSampleDatabase() throws Exception {
        // Set before any activity starts, so BusFragment's AsyncTask goes to this thread.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The path is relative to the working directory the tests run in.
        JSONObject sample = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sample-database.json")), StandardCharsets.UTF_8));
        write("biskit", sample.getJSONObject("biskit"));
    }

    @After
    public void stopActivities() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /** The server's side: puts a value into the database replacement. */
    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** Saves the company as a returning user has it. */
    static void saveCompany() {
        // commit() writes before returning, so the activity started next sees the company.
        RuntimeEnvironment.getApplication().getSharedPreferences("BISKIT", Context.MODE_PRIVATE)
                .edit().putString("companyName", COMPANY).commit();
    }

    <T extends Activity> T start(Class<T> activityClass) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    /** Lets the main looper and the background task run until neither has work left. */
    static void settle() throws Exception {
        // Three rounds cover looper work that starts a background task whose result posts back to
        // the looper, which may post again.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            background.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
