/*
 * Reads the child keys of biskit/company once from the Firebase Realtime Database and shows them
 * in a list. A tap stores the chosen key under companyName in the private BISKIT preferences,
 * starts MainActivity and finishes this screen. The list behind the adapter is filled in place and
 * the adapter notified afterwards, so the click handler reads the same list the rows come from.
 */
package com.kt.biskit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * First run: lists the companies under biskit/company; the one tapped is saved as "companyName"
 * in the "BISKIT" preferences, which MainActivity reads, and MainActivity opens again.
 */
public class SelectCompanyActivity extends AppCompatActivity {

    ArrayList<String> companyList;
    ArrayAdapter<String> companyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_company);

        companyList = new ArrayList<>();
        // The adapter is built on companyList itself, so the clear and add calls below change what
        // it shows once notifyDataSetChanged runs.
        companyAdapter = new ArrayAdapter<>(this, R.layout.item_list, companyList);
        ListView lv_company = findViewById(R.id.lv_company);
        lv_company.setAdapter(companyAdapter);
        lv_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // apply writes to disk in the background, but the in-memory preferences already
                // hold the value when MainActivity reads it in this process.
                getSharedPreferences("BISKIT", Context.MODE_PRIVATE).edit()
                        .putString("companyName", companyList.get(i)).apply();
                startActivity(new Intent(SelectCompanyActivity.this, MainActivity.class));
                finish();
            }
        });

        // A single-value listener: later changes under the company node do not refresh the list.
        FirebaseDatabase.getInstance().getReference("biskit/company").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                companyList.clear();
                for (DataSnapshot company : dataSnapshot.getChildren()) {
                    companyList.add(company.getKey());
                }
                companyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
