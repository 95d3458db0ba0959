/*
 * Covers MainActivity's start-up and navigation under Robolectric on the sample database: the
 * splash above it, the tabs and menu, the first-run redirect to company selection, the version
 * check at biskit/update/versionForUser, the company position lookup, the inquiry screen and the
 * double back press. Database nodes are written before the activity starts so its reads see them.
 * Started activities are read from the shadow's queue with getNextStartedActivity, which removes
 * each intent it returns.
 */
package com.kt.biskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class MainActivityTest extends BiskitHarness {

    @Test
    public void startShowsSplashThreeTabsWithIconsAndTheMenu() throws Exception {
        saveCompany();
        MainActivity activity = start(MainActivity.class);

        // The splash is the first activity MainActivity starts.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TabLayout tabs = activity.findViewById(R.id.tl_tabs);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) assertNotNull(tabs.getTabAt(i).getCustomView().findViewById(R.id.icon).getBackground());
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.endsWith("topic all"));
        assertNotNull(((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.system_ask));
    }

    @Test
    public void splashFinishesAfterItsDelay() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        assertFalse(splash.isFinishing());
        // 1500 ms is SplashActivity's SPLASH_TIME; the delayed finish runs only once the looper
        // clock reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunOpensCompanySelectionAfterOneSecond() throws Exception {
        MainActivity activity = start(MainActivity.class);
        // Discards the splash start so the next intent read is the delayed redirect.
        shadowOf(activity).getNextStartedActivity();
        assertFalse(activity.isFinishing());

        // Without a saved company nothing happens until one second of looper time passes; then
        // company selection starts and MainActivity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SelectCompanyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingACompanySavesItAndOpensMain() throws Exception {
        // Adding a second company beside the sample's gives two rows, listed in the key order
        // Firebase returns.
        write("biskit/company/삼성중공업", new JSONObject("{latitude: 34.89, longitude: 128.62}"));
        SelectCompanyActivity activity = start(SelectCompanyActivity.class);
        ListView companies = activity.findViewById(R.id.lv_company);
        assertEquals(2, companies.getCount());
        assertEquals("삼성중공업", companies.getItemAtPosition(0));

        shadowOf(companies).performItemClick(0);
        // Mode 0 is MODE_PRIVATE, the same file the activity wrote.
        assertEquals("삼성중공업", activity.getSharedPreferences("BISKIT", 0).getString("companyName", null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerVersionAsksToUpdate() throws Exception {
        saveCompany();
        // Version 2 brings up the update dialog while version 1, in the next test, does not; its
        // positive button opens a store link for this package and finishes the activity.
        write("biskit/update/versionForUser", 2);
        MainActivity activity = start(MainActivity.class);
        // Discards the splash start so the next intent read is the store link.
        shadowOf(activity).getNextStartedActivity();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("업데이트", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=com.kt.biskit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInstalledVersionAsksNothing() throws Exception {
        saveCompany();
        write("biskit/update/versionForUser", 1);
        start(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void missingVersionAndCompanyNodesAreSkipped() throws Exception {
        saveCompany();
        // Null removes both nodes; MainActivity must then skip the dialog, leave initLatLng null
        // and keep running. initLatLng is static, so it is reset first to keep an earlier test's
        // value out.
        write("biskit/update/versionForUser", null);
        write("biskit/company/" + COMPANY, null);
        MainActivity.initLatLng = null;
        MainActivity activity = start(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(MainActivity.initLatLng);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCompanyPositionBecomesInitLatLng() throws Exception {
        saveCompany();
        // These coordinates end up in the static MainActivity.initLatLng, where the map tab
        // centres.
        write("biskit/company/" + COMPANY, new JSONObject("{latitude: 35.1, longitude: 129.2}"));
        start(MainActivity.class);
        assertEquals(35.1, MainActivity.initLatLng.latitude, 0);
        assertEquals(129.2, MainActivity.initLatLng.longitude, 0);
    }

    @Test
    public void theMenuOpensSystemInquiry() throws Exception {
        saveCompany();
        MainActivity activity = start(MainActivity.class);
        shadowOf(activity).getNextStartedActivity();

        ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.system_ask, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemAskActivity.class.getName(), intent.getComponent().getClassName());
        SystemAskActivity ask = start(SystemAskActivity.class);
        ArrayList<View> texts = new ArrayList<>();
        ask.getWindow().getDecorView().findViewsWithText(texts, ask.getString(R.string.system_ask_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, texts.size());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        saveCompany();
        MainActivity activity = start(MainActivity.class);

        // The first back press only warns with a toast; the second finishes the activity.
        activity.onBackPressed();
        assertEquals("한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
