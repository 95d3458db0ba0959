package com.kt.biskit;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Started over MainActivity at every start; shows the app's name while the tabs are set up
 * underneath, then finishes itself.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Milliseconds the splash screen stays.
     */
    private final long SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The Handler posts to this thread's looper; finishing after SPLASH_TIME uncovers
        // MainActivity, which was set up meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_TIME);
    }
}
