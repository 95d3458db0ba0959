/*
 * Checks the notice list of MainActivity's first fragment against the harness's saved company
 * data. Three notices are shown newest first, and the image view is hidden on row 0 but shown on
 * row 1. Rebinding a holder resets that view. A notice written later appears on top with its time
 * formatted.
 */
package com.kt.biskit;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import java.util.GregorianCalendar;

public class NotifyFragmentTest extends BiskitHarness {

    /**
     * Creates a fresh holder and binds it as the RecyclerView would, so tests can read bound views
     * without layout or scrolling.
     */
    private static NotifyFragment.NotifyViewHolder row(NotifyFragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.rv_list);
        NotifyFragment.NotifyViewHolder holder = fragment.notifyViewAdapter.onCreateViewHolder(list, 0);
        fragment.notifyViewAdapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void noticesShowNewestFirstAndFollowChanges() throws Exception {
        saveCompany();
        NotifyFragment fragment = (NotifyFragment) start(MainActivity.class).arrFragments[0];

        assertEquals(3, fragment.notifyViewAdapter.getItemCount());
        NotifyFragment.NotifyViewHolder newest = row(fragment, 0);
        assertEquals("연말 운행 시간", newest.tv_noti_title.getText().toString());
        assertEquals("12월 31일은 퇴근버스가 16시30분에 출발합니다.", newest.tv_noti_content.getText().toString());
        assertEquals(View.GONE, newest.iv_noti_img.getVisibility());
        NotifyFragment.NotifyViewHolder recycled = row(fragment, 1);
        assertEquals(View.VISIBLE, recycled.iv_noti_img.getVisibility());
        // Binding the holder that showed an image to row 0 must hide the image again, so the
        // adapter has to set visibility on every bind.
        fragment.notifyViewAdapter.onBindViewHolder(recycled, 0);
        assertEquals(View.GONE, recycled.iv_noti_img.getVisibility());

        // GregorianCalendar months are 0-based, so month 0 shows as 1 in the expected time text,
        // and minute 5 shows as 05.
        long key = new GregorianCalendar(2026, 0, 5, 9, 5).getTimeInMillis();
        write("biskit/" + COMPANY + "/notification/" + key, new JSONObject("{title: '새해 운행', content: '1월 5일부터 정상 운행합니다.'}"));
        settle();
        // The new key is larger than the existing ones, so newest-first order puts it at position
        // 0.
        NotifyFragment.NotifyViewHolder added = row(fragment, 0);
        assertEquals("새해 운행", added.tv_noti_title.getText().toString());
        assertEquals("2026.1.5 / 9:05", added.tv_noti_time.getText().toString());
    }
}
