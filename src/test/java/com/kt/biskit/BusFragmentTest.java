/*
 * Drives MainActivity's bus tab on the sample database through its spinners, dialogs, recycler
 * adapters and the alarm manager. Each test saves the company first so MainActivity starts without
 * redirecting, then reads BusFragment's package-visible fields and binds recycler rows directly
 * through the adapters. After each action that may post work, settle lets the main looper and the
 * background task finish. Alarms are read from Robolectric's AlarmManager shadow, and the on state
 * is judged by the alarm button's tint.
 */
package com.kt.biskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BusFragmentTest extends BiskitHarness {
    private static final String LINE = "1호차 동부";

    /**
     * Each call starts a new MainActivity, so a second call in one test shows what a freshly
     * opened tab reads from saved state.
     */
    private BusFragment busTab() throws Exception {
        saveCompany();
        return (BusFragment) start(MainActivity.class).arrFragments[1];
    }

    /**
     * settle follows so the selection listener and any database load it starts have run before
     * results are read.
     */
    private static void select(Spinner spinner, int position) throws Exception {
        spinner.setSelection(position);
        settle();
    }

    /**
     * Creates and binds a new holder for one position through the adapter, so the row's text can
     * be read without laying out or scrolling the RecyclerView.
     */
    private static BusFragment.BusStopViewHolder stopRow(BusFragment bus, int position) {
        BusFragment.BusStopViewHolder holder = bus.busStopViewAdapter.onCreateViewHolder(bus.busStopRecycler, 0);
        bus.busStopViewAdapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static BusFragment.BusStopTimeViewHolder timeRow(BusFragment bus, int position) {
        BusFragment.BusStopTimeViewHolder holder = bus.busStopTimeViewAdapter.onCreateViewHolder(bus.scheduleRecycler, 0);
        bus.busStopTimeViewAdapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Returns the newest dialog Robolectric recorded, which is the one the click just opened.
     */
    private static AlertDialog open(BusFragment bus, int button) throws Exception {
        bus.getView().findViewById(button).performClick();
        settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which) throws Exception {
        dialog.getButton(which).performClick();
        settle();
    }

    @Test
    public void linesFillTheSpinnerAndASelectedLineLoadsItsStopsInKeyOrder() throws Exception {
        // Index 1 saved under BusF_BusLine in the MainActivity preferences makes the tab open on
        // the second line, "2호차 서부".
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putInt("BusF_BusLine", 1).commit();
        BusFragment bus = busTab();
        assertEquals(Arrays.asList(LINE, "2호차 서부", "3호차 퇴근"), bus.spList_busLine);
        assertEquals("2호차 서부", bus.selectedBusLine);
        assertEquals("2호차 서부", ((TextView) bus.getView().findViewById(R.id.sel_bus)).getText().toString());

        // Choosing index 0 saves it back and loads that line: 11 stop names, with indexes 2 and 10
        // checked to show key order, and two departure times.
        select(bus.sp_busLine, 0);
        assertEquals(0, bus.sharedPreferences.getInt("BusF_BusLine", -1));
        assertEquals(11, bus.busStopNameList.size());
        assertEquals("화정동", bus.busStopNameList.get(2));
        assertEquals("정문", bus.busStopNameList.get(10));
        assertEquals(Arrays.asList("6시50분", "7시30분"), bus.spList_busStartTime);
    }

    @Test
    public void thePickerGroupsLinesByTypeAndATapSelectsOne() throws Exception {
        BusFragment bus = busTab();
        AlertDialog dialog = open(bus, R.id.sel_bus);
        assertEquals("노선 선택", shadowOf(dialog).getTitle().toString());
        ExpandableListView list = dialog.findViewById(R.id.expandableListView);
        ExpandableListAdapter groups = (ExpandableListAdapter) list.getExpandableListAdapter();
        // The sample holds two types: "출근" with two lines, and a second group whose first child is
        // "3호차 퇴근".
        assertEquals(2, groups.getGroupCount());
        assertEquals("출근", groups.getGroup(0));
        assertEquals(2, groups.getChildrenCount(0));
        assertEquals("3호차 퇴근", groups.getChild(1, 0));

        // Groups start collapsed, so the child has no flat position until group 0 is expanded and
        // the looper has laid it out.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 of group 0 is "2호차 서부"; the tap closes the dialog and selects it.
        shadowOf(list).performItemClick(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)));
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("2호차 서부", bus.selectedBusLine);
    }

    @Test
    public void theSearchFiltersLinesAndSelectsThePickedOne() throws Exception {
        BusFragment bus = busTab();
        AlertDialog dialog = open(bus, R.id.bt_search);
        assertEquals("노선선택", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.findViewById(R.id.filterList);
        ((EditText) dialog.findViewById(R.id.filterText)).setText("퇴근");
        // Filtering runs on a worker thread, so this polls up to 200 times, 10 ms apart (about 2
        // s), until only one row is left.
        for (int i = 0; i < 200 && list.getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("3호차 퇴근", list.getItemAtPosition(0));

        shadowOf(list).performItemClick(0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("3호차 퇴근", bus.selectedBusLine);
    }

    @Test
    public void searchingWithNothingPickedAsksForALine() throws Exception {
        BusFragment bus = busTab();
        // With no row tapped, the positive button only toasts and the first line stays selected.
        press(open(bus, R.id.bt_search), DialogInterface.BUTTON_POSITIVE);
        assertEquals("노선을 선택해주십시요", ShadowToast.getTextOfLatestToast());
        assertEquals(LINE, bus.selectedBusLine);
    }

    @Test
    public void busesShowAtTheirStopsWithTimesAfterThemAndArrivalsAreToasted() throws Exception {
        BusFragment bus = busTab();
        // In the sample, bus 12가3456 stands at stop index 2 with 17 passengers; its own row reads
        // "출발", the stop before is blank, and the later stops add up minutes, 2 then 7.
        BusFragment.BusStopViewHolder atBus = stopRow(bus, 2);
        assertEquals("12가3456", atBus.tv_bus_num.getText().toString());
        assertEquals("17", atBus.tv_people_count.getText().toString());
        assertEquals("출발", atBus.tv_bus_time_remained.getText().toString());
        assertEquals("", stopRow(bus, 1).tv_bus_time_remained.getText().toString());
        assertTrue(stopRow(bus, 3).tv_bus_time_remained.getText().toString().startsWith("2분 "));
        assertTrue(stopRow(bus, 4).tv_bus_time_remained.getText().toString().startsWith("7분 "));

        // Moving the bus to stop 3 fires the live listener: a toast names that stop followed by
        // "도착", and row 2 loses the bus number.
        write("biskit/" + COMPANY + "/driving_bus/" + LINE + "/12가3456/busStopNum", 3);
        settle();
        assertEquals("전하동 도착", ShadowToast.getTextOfLatestToast());
        assertEquals("", stopRow(bus, 2).tv_bus_num.getText().toString());

        // Index 10 is this line's last stop, whose row then reads "도착" instead of a time.
        write("biskit/" + COMPANY + "/driving_bus/" + LINE + "/12가3456/busStopNum", 10);
        settle();
        assertEquals("도착", stopRow(bus, 10).tv_bus_time_remained.getText().toString());
    }

    @Test
    public void theTimetableShowsEachStopsTimeForTheChosenDeparture() throws Exception {
        BusFragment bus = busTab();
        View view = bus.getView();
        // Opening the timetable shows the list and the departure spinner; row 2 is 6시50분 plus 9
        // minutes, 6시59분, with its leg listed as "4분 소요".
        view.findViewById(R.id.bus_schedule).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.schedule_list).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_bus_start_time).getVisibility());
        assertEquals("6시59분", timeRow(bus, 2).tv_bus_stop_time.getText().toString());
        assertEquals("4분 소요", timeRow(bus, 2).tv_arrive_time.getText().toString());

        // The second departure, 7시30분, moves every stop by the same 40 minutes, so row 2 reads
        // 7시39분.
        select(bus.sp_busStartTime, 1);
        assertEquals("7시39분", timeRow(bus, 2).tv_bus_stop_time.getText().toString());

        select(bus.sp_busLine, 1);
        assertEquals(View.GONE, view.findViewById(R.id.schedule_list).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_bus_start_time).getVisibility());
    }

    /**
     * Picks stop index 2, timed 6시59분 for the first departure, then fills the minutes box and the
     * weekly switch.
     */
    private static AlertDialog alarmDialog(BusFragment bus, String minutes, boolean weekly) throws Exception {
        AlertDialog dialog = open(bus, R.id.fab_alarm);
        assertEquals(LINE, ((TextView) dialog.findViewById(R.id.selected_bus)).getText().toString());
        select((Spinner) dialog.findViewById(R.id.sp_location), 2);
        assertEquals("6시59분", ((Spinner) dialog.findViewById(R.id.sp_time)).getSelectedItem());
        ((EditText) dialog.findViewById(R.id.et_before_time)).setText(minutes);
        ((Switch) dialog.findViewById(R.id.sw_repeat)).setChecked(weekly);
        return dialog;
    }

    private static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static boolean alarmShownOn(BusFragment bus) {
        FloatingActionButton fab = bus.getView().findViewById(R.id.fab_alarm);
        return fab.getBackgroundTintList().getDefaultColor() == Color.BLACK;
    }

    @Test
    public void anAlarmIsSetThatManyMinutesBeforeTheStopsTimeAndShowsOnInANewTab() throws Exception {
        BusFragment bus = busTab();
        // 10 minutes before 6:59 is 6:49, and the alarm must fall within the next 24 hours:
        // today's 6:49 if still ahead, else tomorrow's.
        press(alarmDialog(bus, "10", false), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, alarms().size());
        long at = alarms().get(0).triggerAtTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(at);
        assertEquals(6, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(49, calendar.get(Calendar.MINUTE));
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertTrue(alarmShownOn(bus));
        // A new MainActivity reads the saved alarm state, so its tab shows on as well.
        assertTrue(alarmShownOn(busTab()));
    }

    @Test
    public void weeklyAlarmsRepeatFromMondayToFriday() throws Exception {
        BusFragment bus = busTab();
        press(alarmDialog(bus, "10", true), DialogInterface.BUTTON_POSITIVE);

        Set<Integer> days = new HashSet<>();
        // Weekly mode sets one alarm per weekday, each repeating every 7 days, and the days must
        // be exactly Monday to Friday.
        for (ScheduledAlarm alarm : alarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarm.triggerAtTime);
            days.add(calendar.get(Calendar.DAY_OF_WEEK));
        }
        assertEquals(new HashSet<>(Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY)), days);
        assertEquals(5, alarms().size());
    }

    @Test
    public void anAlarmNeedsItsMinutes() throws Exception {
        BusFragment bus = busTab();
        // An empty minutes box is refused with a toast; nothing is scheduled and the button stays
        // off.
        press(alarmDialog(bus, "", false), DialogInterface.BUTTON_POSITIVE);
        assertEquals("알람시간을 설정해주셔야 됩니다", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());
        assertFalse(alarmShownOn(bus));
    }

    @Test
    public void cancellingRemovesEveryAlarmAndShowsOffInANewTab() throws Exception {
        BusFragment bus = busTab();
        press(alarmDialog(bus, "10", true), DialogInterface.BUTTON_POSITIVE);
        // The neutral button of the reopened dialog cancels all five weekly alarms.
        press(open(bus, R.id.fab_alarm), DialogInterface.BUTTON_NEUTRAL);

        assertTrue(alarms().isEmpty());
        assertFalse(alarmShownOn(bus));
        assertFalse(alarmShownOn(busTab()));
    }
}
