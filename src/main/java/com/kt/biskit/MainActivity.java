/*
 * Hosts the three-tab main screen and runs the start-up checks. onCreate opens the splash screen
 * and reads the saved company name from the BISKIT preferences. When no name is saved, it switches
 * to company selection after one second and finishes. It then asks Firebase once for the required
 * user version and once for the company's coordinates, which go into the static initLatLng. A
 * pager adapter serves three prebuilt fragments, and each tab gets an icon view. The activity also
 * handles the options menu, the permission result and a double-press back exit.
 */
package com.kt.biskit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.kt.biskit.data.DataCompanyInfo;

public class MainActivity extends AppCompatActivity {
        /**
         * Built once in onCreate and returned by index from MainPagerAdapter; its length sets the
         * number of pages and tabs.
         */
        Fragment[] arrFragments;
    /**
     * onRequestPermissionsResult matches this code; a result that arrives with any other code
     * takes the same refusal path as a denial.
     */
    public static final int PERMISSION_REQUEST_CODE = 2000;

    /**
     * Window in milliseconds for a second back press to exit; backPressedTime holds the press that
     * opened the window and is 0 before any press.
     */
    private final long	FINISH_INTERVAL_TIME    = 2000;
    private long		backPressedTime         = 0;

    DatabaseReference mRefCompany, mRefVersion;
    StorageReference storageRef;

    /**
     * Static, so every instance of this class shares it; null means no company is saved yet, and
     * the update dialog is then not shown.
     */
    static String companyName;

    /**
     * Static and set only from the asynchronous company lookup, so it can be read as null until
     * that callback has run.
     */
    static LatLng initLatLng;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash activity is started before the layout is set, and this activity keeps
        // building its screen underneath it.
        startActivity(new Intent(this, SplashActivity.class));
        setContentView(R.layout.activity_main);

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://biskit-199506.appspot.com/biskit");
        FirebaseMessaging.getInstance().subscribeToTopic("all");  // 모든 메시지 구독.

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // A missing companyName key yields null, which sends the user to company selection below.
        SharedPreferences sp = getSharedPreferences("BISKIT", Context.MODE_PRIVATE);
        companyName = sp.getString("companyName", null);

        if(companyName == null) {
            // The switch happens one second later and the rest of onCreate still runs in the
            // meantime, so the version check starts but the company lookup is skipped because the
            // name is null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, SelectCompanyActivity.class));
                    finish();
                }
            }, 1000);
        }

        // Read once with a single-value listener; onCancelled ignores read errors, so a failed
        // read shows nothing.
        mRefVersion = database.getReference("biskit/update/versionForUser");
        // 새버전 정보 확인
        mRefVersion.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node gives null and asks nothing. A value above the installed
                // versionCode forces the update dialog.
                Integer newVersion = dataSnapshot.getValue(Integer.class);
                // Stays 0 if the package lookup fails, so any positive remote version then
                // triggers the dialog. Example: remote 12 with installed 11 shows it; remote 11
                // does not.
                int installedVersion = 0;
                try {
                    installedVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (newVersion != null && newVersion > installedVersion && companyName != null) {
                    // The dialog cannot be cancelled, so back or an outside tap cannot dismiss it.
                    // Both buttons finish this activity, and the positive one first opens the
                    // store listing.
                    new AlertDialog.Builder(MainActivity.this)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.kt.biskit"));
                                    startActivity(browserIntent);
                                    finish();
                                }
                            })
                            .setNegativeButton("종료", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .setTitle("업데이트")
                            .setMessage("최신버젼으로 업데이트가 필요합니다.")
                            .show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Path segment comes directly from the saved name; a missing node makes dataCompanyInfo
        // null, and initLatLng then stays null.
        if(companyName != null) {
            // Single-value read of this company's node; Firebase maps it onto DataCompanyInfo by
            // property names.
            mRefCompany = database.getReference("biskit/company/" + companyName);
            mRefCompany.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DataCompanyInfo dataCompanyInfo = dataSnapshot.getValue(DataCompanyInfo.class);
                    if (dataCompanyInfo != null)
                        initLatLng = new LatLng(dataCompanyInfo.getLatitude(), dataCompanyInfo.getLongitude());
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // The array order sets the tab order: notices, bus and location, matching the icons set
        // below.
        arrFragments = new Fragment[3];
        arrFragments[0] = new NotifyFragment();
        arrFragments[1] = new BusFragment();
        arrFragments[2] = new LocationFragment();



        //Viewpager 설정
        ViewPager viewPager = findViewById(R.id.vp_pager);
        TabLayout tabLayout = findViewById(R.id.tl_tabs);

        // getItem hands back the same prebuilt instances from arrFragments instead of creating new
        // ones.
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, so the getTabAt calls below must
        // come after it. Indices 0 to 2 exist only because arrFragments has three entries.
        tabLayout.setupWithViewPager(viewPager);

        // tab별 이미지 등록
        View tabView1 = getLayoutInflater().inflate(R.layout.item_customtab, null);
        tabView1.findViewById(R.id.icon).setBackgroundResource(R.drawable.notify_main);
        tabLayout.getTabAt(0).setCustomView(tabView1);

        View tabView2 = getLayoutInflater().inflate(R.layout.item_customtab, null);
        tabView2.findViewById(R.id.icon).setBackgroundResource(R.drawable.bus_main);
        tabLayout.getTabAt(1).setCustomView(tabView2);

        View tabView3 = getLayoutInflater().inflate(R.layout.item_customtab, null);
        tabView3.findViewById(R.id.icon).setBackgroundResource(R.drawable.location_main);
        tabLayout.getTabAt(2).setCustomView(tabView3);
    }

    void updateOld() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 오른쪽 상단 메뉴 클릭시 이벤트
        switch (item.getItemId()) {
            // Only system_ask is handled here; every other item id goes to the default handling.
            case R.id.system_ask:
                startActivity(new Intent(MainActivity.this, SystemAskActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // 권한 요청
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant of the location permissions asks nothing more. A refusal, or an empty result
        // such as a cancelled request, shows the toast and finishes.
        if (requestCode != PERMISSION_REQUEST_CODE || grantResults.length == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(MainActivity.this, "권한사용을 동의해주셔야 이용이 가능합니다", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    // 2초 내로 백버튼 두번 누르면 종료되도록.
    @Override
    public void onBackPressed() {
        long tempTime       = System.currentTimeMillis();
        long intervalTime   = tempTime - backPressedTime;

        // Example: a press at 10,000 ms stores that time. A second press at 11,500 gives 1,500,
        // which is within 2,000, so the activity exits. A second press at 12,500 gives 2,500, so
        // the time is reset and the toast shows again. The first press never exits, because
        // backPressedTime starts at 0. A negative interval after a clock change also resets the
        // time.
        if ( 0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime){
            super.onBackPressed();
        }
        else{
            backPressedTime = tempTime;
            Toast.makeText(MainActivity.this,"한번 더 누르시면 종료됩니다.",Toast.LENGTH_SHORT).show();
        }
    }


    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Position must be 0 to 2; a larger one throws ArrayIndexOutOfBoundsException.
            return arrFragments[i];
        }

        @Override
        public int getCount() {
            return arrFragments.length;
        }
    }
}
