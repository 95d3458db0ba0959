package com.kt.biskit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the toolbar menu's system_ask item; tells where questions about the system go.
 */
public class SystemAskActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout alone carries the text, R.string.system_ask_text; nothing is loaded.
        setContentView(R.layout.activity_system_ask);
    }
}
