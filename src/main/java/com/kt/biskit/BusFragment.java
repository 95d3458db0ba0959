/*
 * Shows one bus line's stops with live bus positions, a timetable for each stop, and alarms for
 * when a bus will reach a chosen stop. The line list comes from busLineListener, which fills the
 * spinner and a map of lines grouped by type. Choosing a line, whether from the spinner, the
 * grouped dialog or the filter dialog, goes through sp_busLine and runs BusTask. BusTask loads the
 * start times and the route, rebuilds the parallel stop lists, and moves drivingListener to the
 * new line's live-bus node. drivingListener marks which stop each bus is at and works out the
 * remaining seconds down the route; two RecyclerViews draw the stops and the timetable in step.
 */
package com.kt.biskit;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kt.biskit.data.DataBusItem;
import com.kt.biskit.data.DataBusStop;
import com.kt.biskit.data.DataDriving;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BusFragment extends Fragment {

    ArrayAdapter<String> spAdapter_busLine;
    Spinner sp_busLine;
    ArrayList<String> spList_busLine;
    RecyclerView busStopRecycler;
    RecyclerView scheduleRecycler;
    BusStopViewAdapter busStopViewAdapter;
    /**
     * One reference per database node under the company path: the stops of each route, the live
     * buses of each line, and each line's settings such as busType and busStartTime.
     */
    DatabaseReference mRefRoute, mRefDrivingBus, mRefData;
    /**
     * Stops of the selected route in database child order; a stop's index here is the stop number
     * that live-bus records use.
     */
    ArrayList<DataBusStop> dataBusStopList;
    /**
     * One display row per stop, in the same order as dataBusStopList; BusTask rebuilds it and
     * drivingListener changes it in place.
     */
    ArrayList<DataBusItem> busItemList;
    /**
     * Running total of each stop's arriveTime in seconds from the start of the route; for legs of
     * 0, 300 and 420 it holds 0, 300 and 720.
     */
    ArrayList<Integer> arriveTimeSumList;
    /**
     * Start times are strings with a 시 before a 분, which transBusStartTime parses; busStopNameList
     * feeds the stop spinner of the alarm dialog.
     */
    ArrayList<String> spList_busStartTime, busStopNameList;
    ArrayAdapter<String> spAdapter_busStartTime;
    /**
     * Created anew for each filter dialog; filterTextWatcher filters whichever adapter is current.
     */
    ArrayAdapter<String> adapterFilter = null;
    Spinner sp_busStartTime;
    /**
     * beforeSelectedBusLine is non-null only between a new selection and the moment its route has
     * loaded, so that the old line's drivingListener can be removed then.
     */
    String selectedBusLine, beforeSelectedBusLine;
    /**
     * Child count of the route node; it bounds every loop in drivingListener and must match
     * busItemList's size.
     */
    int busStopCount = 0;
    SharedPreferences sharedPreferences;
    /**
     * Position clicked in the filtered list, or -1 when nothing has been clicked since the dialog
     * opened.
     */
    int alertIndex;
    /**
     * Maps a busType to the line keys of that type, in database order; it backs the grouped line
     * dialog.
     */
    HashMap<String, List<String>> busLineHashMap;


    /**
     * Path segment under biskit/ that all three database references share.
     */
    String companyName = "현대중공업";

    BusStopTimeViewAdapter busStopTimeViewAdapter;
    /**
     * Chosen start time in seconds since midnight; the timetable adds each stop's running total to
     * it.
     */
    int selectedBusStartTime;
    /**
     * True while the timetable panel is open; both the schedule button and a line change flip it.
     */
    boolean busScheduleClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_bus, container, false);


        busItemList = new ArrayList<>();
        dataBusStopList = new ArrayList<>();
        arriveTimeSumList = new ArrayList<>();
        spList_busLine = new ArrayList<>();
        busStopNameList = new ArrayList<>();
        spList_busStartTime = new ArrayList<>();
        busLineHashMap=new HashMap<>();
        // Activity-scoped preferences; the last chosen spinner position is kept under BusF_BusLine
        // and restored when the line list loads.
        sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);


        final FloatingActionButton fab_alarm = baseView.findViewById(R.id.fab_alarm);
        // The same Intent is used to create, probe and cancel alarms, so each PendingIntent lookup
        // matches the one stored earlier under that request code.
        final Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);


        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // All three paths hang off companyName, so a different company only needs this string
        // changed.
        mRefRoute = database.getReference("biskit/" + companyName + "/route_bus");
        mRefDrivingBus = database.getReference("biskit/" + companyName + "/driving_bus");
        mRefData = database.getReference("biskit/" + companyName + "/data_bus");

        busStopRecycler = baseView.findViewById(R.id.rv_list);
        busStopRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        busStopViewAdapter = new BusStopViewAdapter();
        busStopRecycler.setAdapter(busStopViewAdapter);

        baseView.findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeFilterAlert();
            }
        });

        // selectBusLine's listener touches scheduleRecycler, and BusTask's callbacks touch
        // busStopTimeViewAdapter; makeBusSchedule assigns both just below.
        selectBusLine(baseView);
        makeBusSchedule(baseView);


        fab_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeAlarm(fab_alarm, alarmIntent);
            }
        });

        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null if there is
        // none, so this check reads alarm state without creating one.
        boolean alarmUp = (PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);
        // Only codes 0 and 4 are probed: 4 is Wednesday in the weekday set, so it stands in for a
        // repeating alarm being active.
        boolean weeklyAlarmUp = (PendingIntent.getBroadcast(getActivity(), 4, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);

        if (alarmUp || weeklyAlarmUp) {
            // Dark tint and the alarm_on icon mark that an alarm is set; the cancel button
            // restores the teal colour.
            fab_alarm.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#000000")));
            fab_alarm.setImageResource(R.drawable.alarm_on);
        }


        return baseView;
    }

    /**
     * Sets up the two ways to pick a line: a grouped dialog opened from the sel_bus label, and the
     * spinner itself. Both end in the spinner's selection listener.
     */
    private void selectBusLine(View baseView) {
        final TextView selBus = baseView.findViewById(R.id.sel_bus);
        selBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout ll_filter = (LinearLayout) View.inflate(getActivity(), R.layout.alert_expand, null);
                // Group titles are the bus types, sorted; the child lists come from busLineHashMap
                // in the order the database gave them.
                final List<String> expandableListTitle = new ArrayList(busLineHashMap.keySet());
                Collections.sort(expandableListTitle);
                ExpandableListView expandableListView = ll_filter.findViewById(R.id.expandableListView);
                final ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter(getActivity(), expandableListTitle, busLineHashMap);
                expandableListView.setAdapter(expandableListAdapter);
                expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    // Remembers the open group so that expanding another one collapses it, which
                    // keeps at most one group open.
                    int previousGroup = -1;

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupPosition != previousGroup)
                            expandableListView.collapseGroup(previousGroup);
                        previousGroup = groupPosition;
                    }
                });
                // Before 08:00 the second type group opens by default if there is one, otherwise
                // the first; for example at 07:30 with two types, group 1 opens.
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 8 && expandableListTitle.size() > 1) {
                    expandableListView.expandGroup(1);
                } else
                    expandableListView.expandGroup(0);


                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(ll_filter).setTitle("노선 선택").show();

                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                        alertDialog.dismiss();
                        // Turns the clicked type and child back into a line key, then into its
                        // spinner position, so the spinner listener does the actual loading.
                        sp_busLine.setSelection(spList_busLine.indexOf(busLineHashMap.get(expandableListTitle.get(groupPosition)).get(childPosition)));
                        return false;
                    }
                });
            }
        });


// spinner생성시작
        sp_busLine = baseView.findViewById(R.id.sp_bus);
        spAdapter_busLine = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spList_busLine);
        spAdapter_busLine.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_busLine.setAdapter(spAdapter_busLine);

        sp_busLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Both lists go back to the top together, because scheduleScrollListener only
                // copies scroll deltas and needs them aligned.
                busStopRecycler.scrollToPosition(0);
                scheduleRecycler.scrollToPosition(0);
                // If the timetable is open, it is hidden and the stop list slides back;
                // busScheduleClicked is flipped so the schedule button's next tap opens it again.
                if (busScheduleClicked) {
                    TranslateAnimation anim = new TranslateAnimation(200, 0, 0, 0);

                    scheduleRecycler.setVisibility(View.GONE);
                    baseView.findViewById(R.id.ll_bus_start_time).setVisibility(View.GONE);
                    anim.setDuration(500);
                    anim.setFillAfter(true);
                    busStopRecycler.startAnimation(anim);
                    busScheduleClicked = !busScheduleClicked;
                }
                // BusTask receives the spinner position; it saves it and resolves it to the line
                // key.
                new BusTask().execute(i);
                selBus.setText(spAdapter_busLine.getItem(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
// spinner생성 끝
    }

    /**
     * Opens a dialog with a searchable list of lines; only the confirm button closes it, because
     * it is not cancelable.
     */
    private void makeFilterAlert() {
        LinearLayout ll_filter = (LinearLayout) View.inflate(getActivity(), R.layout.alert_filter, null);
        final ListView filterList = ll_filter.findViewById(R.id.filterList);
        final EditText filterText = ll_filter.findViewById(R.id.filterText);
        filterText.addTextChangedListener(filterTextWatcher);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                alertIndex = position;
            }
        });
        // The adapter wraps spList_busLine and its filter shows a subset, so a clicked position
        // refers to the filtered list.
        adapterFilter = new ArrayAdapter<>(getActivity(), R.layout.item_list, spList_busLine);
        filterList.setAdapter(adapterFilter);
        // Reset for each dialog, so confirming without a click shows the toast instead of reusing
        // an old position.
        alertIndex = -1;

        new AlertDialog.Builder(getActivity()).setView(ll_filter).setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (alertIndex >= 0) {
                    // The line is read from the filtered list by position, then looked up by name
                    // in the full list to get its spinner position.
                    String filteredBusLine = filterList.getItemAtPosition(alertIndex).toString();
                    sp_busLine.setSelection(spList_busLine.indexOf(filteredBusLine));

                } else
                    Toast.makeText(getActivity(), "노선을 선택해주십시요", Toast.LENGTH_SHORT).show();

                // Removed on confirm, the only way out, so the watcher is not left attached to
                // this dialog's field.
                filterText.removeTextChangedListener(filterTextWatcher);
                dialogInterface.dismiss();
            }
        }).setTitle("노선선택").show();
    }

    /**
     * Sets up the start-time spinner, the timetable list, and the button that slides the stop list
     * aside to show the timetable.
     */
    private void makeBusSchedule(View baseView) {
        LinearLayout ll_bus_start_time = baseView.findViewById(R.id.ll_bus_start_time);
// spinner생성시작
        sp_busStartTime = baseView.findViewById(R.id.sp_bus_start_time);
        spAdapter_busStartTime = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spList_busStartTime);
        spAdapter_busStartTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_busStartTime.setAdapter(spAdapter_busStartTime);

        sp_busStartTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each timetable row is start time plus running total, so a new start time rebinds
                // every row.
                selectedBusStartTime = transBusStartTime(spList_busStartTime.get(i));
                busStopTimeViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
// spinner생성 끝

        scheduleRecycler = baseView.findViewById(R.id.schedule_list);
        scheduleRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        busStopTimeViewAdapter = new BusStopTimeViewAdapter();
        scheduleRecycler.setAdapter(busStopTimeViewAdapter);
        baseView.findViewById(R.id.bus_schedule).setOnClickListener(new View.OnClickListener() {
            // Kept per listener: only the first opening resets both lists to the top; later
            // openings keep the shared offset.
            boolean busScheduleFirstClicked=false;
            @Override
            public void onClick(View view) {

                TranslateAnimation anim;
                if (busScheduleClicked == false) {
                    if(busScheduleFirstClicked == false){
                        busStopRecycler.scrollToPosition(0);
                        scheduleRecycler.scrollToPosition(0);
                    }
                    busScheduleFirstClicked = true;
                    // Shifts the stop list 200 pixels right, and fillAfter keeps it there; closing
                    // plays the reverse shift.
                    anim = new TranslateAnimation(0, 200, 0, 0);
                    scheduleRecycler.setVisibility(View.VISIBLE);
                    ll_bus_start_time.setVisibility(View.VISIBLE);
                } else {
                    anim = new TranslateAnimation(200, 0, 0, 0);
                    scheduleRecycler.setVisibility(View.GONE);
                    ll_bus_start_time.setVisibility(View.GONE);
                }
                anim.setDuration(500);
                anim.setFillAfter(true);
                busStopRecycler.startAnimation(anim);

                busScheduleClicked = !busScheduleClicked;
            }
        });
    }

    /**
     * Builds the alarm dialog for the selected line. The user picks a stop, the time a bus is due
     * there, and how many minutes ahead to be alerted, then either schedules or cancels alarms.
     */
    private void makeAlarm(final FloatingActionButton fab_alarm, final Intent alarmIntent) {
        final LinearLayout linearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.alert_alarm_popup, null);
        final TextView tv = linearLayout.findViewById(R.id.selected_bus);
        tv.setText(selectedBusLine);
        final Spinner sp_location = linearLayout.findViewById(R.id.sp_location);
        ArrayAdapter<String> sp_location_Adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, busStopNameList);
        sp_location_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_location.setAdapter(sp_location_Adapter);
        final Spinner sp_time = linearLayout.findViewById(R.id.sp_time);
        final ArrayList<String> spList_busStopStartTime = new ArrayList<>();
        final ArrayAdapter<String> sp_time_Adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spList_busStopStartTime);
        sp_time_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_time.setAdapter(sp_time_Adapter);
        // When a stop is chosen, each start time is shifted by that stop's running total; for
        // example 7시30분 is 27000 s, plus 720 gives 27720, listed as 7시42분.
        sp_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                spList_busStopStartTime.clear();
                for (int j = 0; j < spList_busStartTime.size(); j++) {
                    // Index i lines up with arriveTimeSumList because busStopNameList and
                    // arriveTimeSumList are filled in the same loop.
                    int busStopStartTime = transBusStartTime(spList_busStartTime.get(j)) + arriveTimeSumList.get(i);
                    spList_busStopStartTime.add(String.valueOf(busStopStartTime / 3600) + "시" + String.valueOf((busStopStartTime % 3600) / 60) + "분");
                }
                sp_time_Adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(linearLayout).setPositiveButton("예약", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText et_before_time = linearLayout.findViewById(R.id.et_before_time);
                Switch sw_repeat = linearLayout.findViewById(R.id.sw_repeat);
                // An empty minutes field only shows a toast; the dialog is still dismissed below.
                if (et_before_time.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "알람시간을 설정해주셔야 됩니다", Toast.LENGTH_SHORT).show();
                } else {
                    String selectedBusStopStartTime = sp_time.getSelectedItem().toString();
                    int hour = Integer.parseInt(selectedBusStopStartTime.substring(0, selectedBusStopStartTime.indexOf("시")));
                    int minute = Integer.parseInt(selectedBusStopStartTime.substring(selectedBusStopStartTime.indexOf("시") + 1, selectedBusStopStartTime.indexOf("분")));

                    // Keeps today's date and the current seconds; only hour and minute come from
                    // the chosen time.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);

                    int beforeTime = Integer.valueOf(et_before_time.getText().toString());
                    // Moves the alarm earlier by the lead time, for example 7:42 with 10 becomes
                    // 7:32; Calendar.add carries across midnight into the previous day.
                    calendar.add(Calendar.MINUTE, -beforeTime);

                    // FLAG_UPDATE_CURRENT below replaces the extras of any existing matching
                    // PendingIntent, so the receiver gets this message.
                    alarmIntent.putExtra("alarmContent","'"+sp_location.getSelectedItem().toString()+"' 도착 "+beforeTime+"분전 입니다.");
                    if (sw_repeat.isChecked()) {
                        // weekly alarms from Monday to Friday
                        for (int i = Calendar.MONDAY; i <= Calendar.FRIDAY; i++) {
                            // Moves the date to that weekday of the current week; a time already
                            // past is pushed a week ahead. Request codes are the Calendar day
                            // values 2 to 6, separate from code 0 for a one-time alarm.
                            calendar.set(Calendar.DAY_OF_WEEK, i);
                            long alarmTime = calendar.getTimeInMillis();
                            if (alarmTime - System.currentTimeMillis() < 0)
                                alarmTime += AlarmManager.INTERVAL_DAY * 7;
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), i, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                        }
                    } else {
                        // A one-time alarm whose time today has passed is moved to the same time
                        // tomorrow.
                        long alarmTime = calendar.getTimeInMillis();
                        if (alarmTime - System.currentTimeMillis() < 0)
                            alarmTime += AlarmManager.INTERVAL_DAY;
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Uses setAlarmClock on API 21 and above, setExact on 19 and 20, and plain
                        // set below that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(alarmTime, pendingIntent);
                            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                            } else {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                            }
                        }
                    }
                    fab_alarm.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#000000")));
                    fab_alarm.setImageResource(R.drawable.alarm_on);
                }
                dialog.dismiss();
            }
        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNeutralButton("기존예약취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel request codes 0 to 6, which covers both the one-time alarm and all
                // weekday alarms. The same intent must be used so each PendingIntent matches the
                // stored one; the PendingIntent itself is cancelled too, so that onCreateView's
                // FLAG_NO_CREATE check no longer finds it.
                for (int j = 0; j < 7; j++) {
                    // Uses the same flags and Intent as scheduling, so each of codes 0 to 6
                    // resolves to the stored PendingIntent if one exists.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), j, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pendingIntent);
                    pendingIntent.cancel();
                }
                fab_alarm.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00bfa9")));
                fab_alarm.setImageResource(R.drawable.alarm);
                dialogInterface.dismiss();
            }
        }).show();
        // The dialog's width is the screen width minus 200 pixels.
        final WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = getResources().getDisplayMetrics().widthPixels - 200;
        alertDialog.getWindow().setAttributes(params);
    }

    /**
     * busLineListener fires at once with the current line list. drivingListener is re-attached
     * only for a line whose route has finished loading; if a switch is pending, BusTask's route
     * callback attaches it instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        mRefData.addValueEventListener(busLineListener);
        // The condition mirrors onStop, so register and remove calls stay paired across stop and
        // start.
        if(selectedBusLine!=null&&beforeSelectedBusLine==null)
            mRefDrivingBus.child(selectedBusLine).addValueEventListener(drivingListener);
        busStopRecycler.addOnScrollListener(scheduleScrollListener);

    }

    /**
     * Detaches all live listeners while the fragment is not visible; no live-bus updates or
     * arrival toasts arrive until onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        mRefData.removeEventListener(busLineListener);
        if(selectedBusLine!=null)
            mRefDrivingBus.child(selectedBusLine).removeEventListener(drivingListener);
        busStopRecycler.removeOnScrollListener(scheduleScrollListener);

    }

    /**
     * Converts a start time to seconds since midnight: 7시30분 gives 7*3600 + 30*60 = 27000. The
     * string must contain 시 before 분, or substring or parseInt throws.
     */
    private int transBusStartTime(String busStartTime) {
        int hour = Integer.parseInt(busStartTime.substring(0, busStartTime.indexOf("시")));
        int minute = Integer.parseInt(busStartTime.substring(busStartTime.indexOf("시") + 1, busStartTime.indexOf("분")));
        return hour * 3600 + minute * 60;

    }

    /**
     * Each child of driving_bus/<line> is one bus, keyed by its bus number. Every snapshot redraws
     * bus markers and the remaining times for the whole route.
     */
    ValueEventListener drivingListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                Iterator<DataSnapshot> childIterator = dataSnapshot.getChildren().iterator();
                ArrayList<Integer> currentBusStopNum = new ArrayList();
                // Stops that had a bus before this snapshot are recorded first, then all markers
                // are cleared and rebuilt from the snapshot.
                for (int i = 0; i < busStopCount; i++) {
                    if(busItemList.get(i).getBusNum()!=null)
                        currentBusStopNum.add(i);
                    busItemList.get(i).setBusNum(null);
                }
                while (childIterator.hasNext()) {
                    DataSnapshot childSnapshot = childIterator.next();
                    DataDriving dataDriving = childSnapshot.getValue(DataDriving.class);
                    // The bus's stop number indexes busItemList directly; a number outside the
                    // route throws and ends up in the catch below.
                    busItemList.get(dataDriving.getBusStopNum()).setCurrentBusStopNum(dataDriving.getBusStopNum());
                    busItemList.get(dataDriving.getBusStopNum()).setPeopleCount(dataDriving.getPeopleCount());
                    busItemList.get(dataDriving.getBusStopNum()).setBusNum(childSnapshot.getKey());
                    // The time the bus reports until its next stop is stored on that next stop's
                    // row, if such a stop exists.
                    if (dataDriving.getBusStopNum() + 1 < busStopCount)
                        busItemList.get(dataDriving.getBusStopNum() + 1).setBusTimeRemained(dataDriving.getRemainNextBusStopTime());
                    // Toasts only when an earlier snapshot had buses and this stop had none, so
                    // the first snapshot for a freshly loaded line, with all markers null, shows
                    // no arrival toasts.
                    if (currentBusStopNum.size()>0 && currentBusStopNum.indexOf(dataDriving.getBusStopNum()) < 0) {
                        String busStopName = dataBusStopList.get(dataDriving.getBusStopNum()).getBusStopName();
                        Toast.makeText(getActivity(), busStopName + " 도착", Toast.LENGTH_LONG).show();
                    }
                }
                // Walks the route. After a stop with a bus, the next row gets that bus's reported
                // time, or the whole leg if it reported 0, and each later row adds its own leg
                // until the next bus restarts the count. Example: a bus at stop 0 with 120 s left
                // and legs of 300 and 200 into stops 2 and 3 gives 120, 420 and 620.
                int remainTime=0;
                for (int i = 0; i < busStopCount - 1; i++) {
                    if(remainTime!=0)
                        remainTime+=dataBusStopList.get(i+1).getArriveTime();
                    if (busItemList.get(i).getBusNum() != null) {
                        remainTime = busItemList.get(i + 1).getBusTimeRemained();
                        if (remainTime == 0 && i + 1 < busStopCount)
                            remainTime = dataBusStopList.get(i + 1).getArriveTime();
                    }
                    busItemList.get(i+1).setBusTimeRemained(remainTime);
                }
                // The first stop has no leg before it, so it never shows a countdown.
                busItemList.get(0).setBusTimeRemained(0);
                busStopViewAdapter.notifyDataSetChanged();


            } catch (Exception e) {
                // Any failure during the update, such as an out-of-range stop number, is logged to
                // Crashlytics, and the partly changed rows are not redrawn.
                Crashlytics.logException(e);
            }
        }
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Rebuilds the line list and the type map on every change under data_bus, then selects the
     * saved spinner position, 0 by default, which loads that line.
     */
    ValueEventListener busLineListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Iterator<DataSnapshot> childIterator = dataSnapshot.getChildren().iterator();
            spList_busLine.clear();
            busLineHashMap.clear();
            while (childIterator.hasNext()) {
                DataSnapshot childSnapshot = childIterator.next();
                spList_busLine.add(childSnapshot.getKey());
                String busType=childSnapshot.child("busType").getValue(String.class);
                // Lines of the same busType are collected under one key in the order they arrive.
                if(busLineHashMap.containsKey(busType))
                    busLineHashMap.get(busType).add(childSnapshot.getKey());
                else {
                    List<String> typeToBusLine = new ArrayList<>();
                    typeToBusLine.add(childSnapshot.getKey());
                    busLineHashMap.put(busType,typeToBusLine);
                }
            }
            spAdapter_busLine.notifyDataSetChanged();
            sp_busLine.setSelection(sharedPreferences.getInt("BusF_BusLine", 0));

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    public void temp(){
    }


    class BusStopViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_bus_stop;
        public TextView tv_bus_stop, tv_bus_time_remained, tv_people_count, tv_bus_num;

        public BusStopViewHolder(View itemView) {
            super(itemView);
            iv_bus_stop = itemView.findViewById(R.id.iv_bus_stop);
            tv_bus_stop = itemView.findViewById(R.id.tv_bus_stop);
            tv_bus_time_remained = itemView.findViewById(R.id.tv_bus_time);
            tv_people_count = itemView.findViewById(R.id.tv_people_count);
            tv_bus_num = itemView.findViewById(R.id.tv_bus_num);
        }
    }

    class BusStopViewAdapter extends RecyclerView.Adapter<BusStopViewHolder> {

        @NonNull
        @Override
        public BusStopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View baseView = getActivity().getLayoutInflater().inflate(R.layout.item_bus, parent, false);
            return new BusStopViewHolder(baseView);
        }

        @Override
        public void onBindViewHolder(@NonNull final BusStopViewHolder holder, int position) {

            // Rows are read from busItemList by position; its size matches getItemCount.
            DataBusItem item = busItemList.get(position);

            // Countdowns under a minute are rounded down to tens of seconds, 47 gives 40; under an
            // hour they show whole minutes; longer ones show hours and minutes, 3725 gives 1 and
            // 2. The expected wall-clock time is now plus the remaining seconds.
            if (item.getBusTimeRemained() > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, item.getBusTimeRemained());
                String arriveTime=" (" + calendar.get(Calendar.HOUR_OF_DAY) + "시 " + calendar.get(Calendar.MINUTE) + "분 예정)";
                if (item.getBusTimeRemained() < 60)
                    holder.tv_bus_time_remained.setText(String.valueOf((item.getBusTimeRemained() / 10)*10) + "초 "+arriveTime);
                else if (item.getBusTimeRemained() < 3600)
                    holder.tv_bus_time_remained.setText(String.valueOf(item.getBusTimeRemained() / 60) + "분 "+arriveTime);
                else
                    holder.tv_bus_time_remained.setText(String.valueOf(item.getBusTimeRemained() / 3600) + "시간 " + String.valueOf((item.getBusTimeRemained() / 60) % 60) + "분 "+arriveTime);
            } else {
                holder.tv_bus_time_remained.setText("");
            }


            // A stop with a bus shows the bus icon, number and head count, and replaces the
            // countdown with one label for a middle stop and another for the last stop.
            if (item.getBusNum() != null) {
                holder.iv_bus_stop.setImageResource(R.drawable.location_bus);
                holder.tv_bus_num.setText(item.getBusNum());
                holder.tv_people_count.setText(String.valueOf(item.getPeopleCount()));
                if (busStopCount > item.getCurrentBusStopNum() + 1)
                    holder.tv_bus_time_remained.setText("출발");
                else
                    holder.tv_bus_time_remained.setText("도착");

            } else {
                holder.iv_bus_stop.setImageResource(R.drawable.bus_line);
                holder.tv_bus_num.setText("");
                holder.tv_people_count.setText("");
            }

            holder.tv_bus_stop.setText(item.getBusStopName());
        }

        @Override
        public int getItemCount() {
            return busItemList.size();
        }
    }

    /**
     * Handles one line selection: it saves the choice, swaps the selected line, and starts two
     * one-off reads whose callbacks rebuild the start times and the route.
     */
    class BusTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("BusF_BusLine", integers[0]);
            editor.apply();
            // The previous line is kept so the route callback can detach drivingListener from it.
            beforeSelectedBusLine = selectedBusLine;
            selectedBusLine = spAdapter_busLine.getItem(integers[0]);

            if (selectedBusLine != null) {
                mRefData.child(selectedBusLine).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        spList_busStartTime.clear();
                        // Start times are stored as children named 0, 1, 2 and so on, and are read
                        // in that numeric order up to the child count.
                        for (int j = 0; j < dataSnapshot.child("busStartTime").getChildrenCount(); j++) {
                            spList_busStartTime.add(dataSnapshot.child("busStartTime").child(String.valueOf(j)).getValue(String.class));
                        }
                        spAdapter_busStartTime.notifyDataSetChanged();
                        sp_busStartTime.setSelection(0);
                        // The first start time is chosen after each load, so the timetable shows
                        // it until the user picks another.
                        selectedBusStartTime = transBusStartTime(spList_busStartTime.get(0));
                        busStopTimeViewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                mRefRoute.child(selectedBusLine).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        Iterator<DataSnapshot> childIterator = dataSnapshot.getChildren().iterator();
                        // busStopCount comes from the child count, so it matches the number of
                        // rows the loop below adds.
                        busStopCount = (int) dataSnapshot.getChildrenCount();
                        busStopNameList.clear();
                        busItemList.clear();
                        dataBusStopList.clear();
                        arriveTimeSumList.clear();
                        int busTime=0;
                        while (childIterator.hasNext()) {
                            DataBusStop dataBusStop = childIterator.next().getValue(DataBusStop.class);
                            dataBusStopList.add(dataBusStop);
                            busStopNameList.add(dataBusStop.getBusStopName());
                            // Every row starts with no bus, no count and no countdown;
                            // drivingListener fills these in.
                            busItemList.add(new DataBusItem(0, 0, null, dataBusStop.getBusStopName(), 0));
                            busTime+=dataBusStop.getArriveTime();
                            arriveTimeSumList.add(busTime);
                        }
                        busStopViewAdapter.notifyDataSetChanged();
                        // The old line's listener is removed before the new one is added, so only
                        // one line's live buses update the shared rows.
                        if(beforeSelectedBusLine!=null){
                            mRefDrivingBus.child(beforeSelectedBusLine).removeEventListener(drivingListener);
                            beforeSelectedBusLine=null;
                        }
                        mRefDrivingBus.child(selectedBusLine).addValueEventListener(drivingListener);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {

            }
        }
    }

    class BusStopTimeViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_bus_stop_time, tv_arrive_time;

        public BusStopTimeViewHolder(View itemView) {
            super(itemView);
            tv_bus_stop_time = itemView.findViewById(R.id.tv_bus_stop_time);
            tv_arrive_time = itemView.findViewById(R.id.tv_arrive_time);
        }
    }

    class BusStopTimeViewAdapter extends RecyclerView.Adapter<BusStopTimeViewHolder> {

        @NonNull
        @Override
        public BusStopTimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View baseView = getActivity().getLayoutInflater().inflate(R.layout.item_bus_time, parent, false);
            return new BusStopTimeViewHolder(baseView);
        }

        @Override
        public void onBindViewHolder(@NonNull final BusStopTimeViewHolder holder, int position) {


            // Row time is start time plus running total: 27000 + 720 gives 7시42분; the second label
            // is that stop's leg in whole minutes, rounded down.
            int busTime = selectedBusStartTime + arriveTimeSumList.get(position);
            holder.tv_bus_stop_time.setText(String.valueOf(busTime / 3600) + "시" + String.valueOf((busTime % 3600) / 60) + "분");
            holder.tv_arrive_time.setText(dataBusStopList.get(position).getArriveTime() / 60 + "분 소요");

        }

        @Override
        public int getItemCount() {
            // Counts dataBusStopList; arriveTimeSumList has the same length because both are
            // filled in the same loop.
            return dataBusStopList.size();
        }
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Each keystroke narrows the list to matching lines through ArrayAdapter's filter,
            // which runs asynchronously.
            adapterFilter.getFilter().filter(s);
        }

    };

    /**
     * Every scroll step of the stop list is copied to the timetable, so the two stay row-aligned
     * only if they start at the same offset; that is why both are reset to the top together.
     */
    RecyclerView.OnScrollListener scheduleScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scheduleRecycler.scrollBy(dx,dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
