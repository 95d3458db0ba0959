/*
 * Shows notices as a live list, in the reverse of the database's child order. onCreateView builds
 * the list, the adapter and the database reference. onStart attaches a value listener and onStop
 * removes it, so updates arrive only while the fragment is started. Each change rebuilds notiList
 * from the snapshot's children, taking each child's key as its time in milliseconds, and then
 * refreshes the RecyclerView. Its adapter binds an image, title, content and formatted date to
 * each row.
 */
package com.kt.biskit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kt.biskit.data.DataNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class NotifyFragment extends Fragment {

    DatabaseReference mRefNoti;
    ArrayList<DataNotification> notiList;
    NotifyViewAdapter notifyViewAdapter;
    /**
     * Fixed value used as the path segment under biskit/ when the reference is built.
     */
    String companyName = "현대중공업";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_notify, container, false);

        //파이어베이스 데이터베이스 연결 부분
        notiList = new ArrayList<>();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        mRefNoti = database.getReference("biskit/" + companyName + "/notification");

        RecyclerView recyclerView = baseView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        notifyViewAdapter = new NotifyViewAdapter();
        recyclerView.setAdapter(notifyViewAdapter);

        return baseView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Firebase delivers the current value right after attaching, so the list is rebuilt each
        // time the fragment starts again.
        mRefNoti.addValueEventListener(notiListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing the same listener instance that was added stops updates while the fragment is
        // stopped.
        mRefNoti.removeEventListener(notiListener);
    }

    ValueEventListener notiListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Iterator<DataSnapshot> childIterator = dataSnapshot.getChildren().iterator();
            // The whole list is cleared and rebuilt on every change instead of being patched.
            notiList.clear();
            while (childIterator.hasNext()) {
                DataSnapshot childSnapshot = childIterator.next();
                DataNotification dataNotification = childSnapshot.getValue(DataNotification.class);
                // Each child's key must be a decimal number; it becomes the notice time in
                // milliseconds.
                dataNotification.setNotiTime(Long.parseLong(childSnapshot.getKey()));
                // Inserting at index 0 reverses the snapshot order. Example: children with keys
                // 1000, 2000 and 3000, in that order, end up as 3000, 2000, 1000.
                notiList.add(0,dataNotification);
            }
            // A full refresh, because the list was rebuilt from scratch.
            notifyViewAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    class NotifyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_noti_img;
        public TextView tv_noti_title;
        public TextView tv_noti_content;
        public TextView tv_noti_time;

        public NotifyViewHolder(View itemView) {
            super(itemView);

            iv_noti_img = itemView.findViewById(R.id.iv_noti_img);
            tv_noti_title = itemView.findViewById(R.id.tv_noti_title);
            tv_noti_content = itemView.findViewById(R.id.tv_noti_content);
            tv_noti_time = itemView.findViewById(R.id.tv_noti_time);
        }
    }

    class NotifyViewAdapter extends RecyclerView.Adapter<NotifyViewHolder> {

        @Override
        public NotifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches the row itself.
            View baseView = getActivity().getLayoutInflater().inflate(R.layout.item_notify, parent, false);
            return new NotifyViewHolder(baseView);
        }

        @Override
        public void onBindViewHolder(NotifyViewHolder holder, int position) {

            DataNotification item = notiList.get(position);

            Calendar calendar = Calendar.getInstance();
            // The Calendar uses the device's default time zone, so the date shown depends on where
            // the device is set.
            calendar.setTimeInMillis(item.getNotiTime());

            // The image view is hidden again for a notice without an image, so a recycled row
            // does not keep showing an earlier image.
            if (item.getImageUrl() != null) { // 이미지가 null일때(빈 데이터가 들어왔을때) 때문에 임시로 이렇게 처리함.
                holder.iv_noti_img.setVisibility(View.VISIBLE);
                Glide.with(NotifyFragment.this).load(item.getImageUrl())
                        .centerCrop()
                        .crossFade()
                        .into(holder.iv_noti_img);
            } else {
                holder.iv_noti_img.setVisibility(View.GONE);
            }

            holder.tv_noti_title.setText(item.getTitle());
            holder.tv_noti_content.setText(item.getContent());
            // MONTH is zero-based, hence +1. MINUTE is padded to two digits, so 9:05 shows as "9:05".
            holder.tv_noti_time.setText(Integer.toString(calendar.get(Calendar.YEAR))+"."+Integer.toString(calendar.get(Calendar.MONTH)+1)+"."+Integer.toString(calendar.get(Calendar.DATE))+" / "+Integer.toString(calendar.get(Calendar.HOUR_OF_DAY))+":"+String.format("%02d", calendar.get(Calendar.MINUTE)));
        }

        @Override
        public int getItemCount() {
            return notiList.size();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
