/*
 * Tests the home page's job list against the stub server, adding jobs with addJob and changing
 * them with call. The list shows online jobs on the first tab and offline ones on the second. It
 * reloads on a pull, shows an error layout when a tab has no jobs and shows a failure toast when a
 * request fails. Rows swipe open to reveal buttons that take a job offline or delete it. Touches
 * are dispatched by hand, and the pull's listener is invoked by reflection.
 */
package com.vellatra.enterprise.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.HttpRetrofit;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends JobsOnStub {

    /** Pulls the list down; the spinner's end, an animation Robolectric never runs, calls the listener. */
    private static void pull(View home) {
        SwipeRefreshLayout sw = home.findViewById(R.id.swMain);
        // Eight moves from y 10 to y 400 at x 160, each about 48.75 px down, which must start the
        // spinner.
        drag(sw, 160, 10, 160, 400);
        assertTrue(sw.isRefreshing());
        // mListener is the support library's private field for the listener, so this line depends
        // on that name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(sw, "mListener").onRefresh();
    }

    /** Drags row i open leftwards, then taps the uncovered button. */
    private static void swipeAndTap(RecyclerView list, int i, int button) {
        View row = list.getChildAt(i), target = row.findViewById(button);
        float y = row.getTop() + row.getHeight() / 2f;
        // A 260 px leftward drag, from x 300 to x 40.
        drag(list, 300, y, 40, y);
        // The row must be scrolled fully open, for example a delete button with right edge 1200 in
        // a row 1080 wide needs scrollX 120.
        assertEquals(row.getWidth(), row.findViewById(R.id.btnSimple_delete).getRight() - row.getScrollX());
        // The target's centre as seen after scrolling: its left edge shifted back by the scroll,
        // plus half its width.
        float x = target.getLeft() - row.getScrollX() + target.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void listsOnlineAndOfflineJobsAndReloadsOnPull() throws Exception {
        // the Gson getter has an instance of its own, which the list's plain-string getter never hands out
        assertNotSame(HttpRetrofit.getGsonRetrofit(), HttpRetrofit.getStringRetrofit());
        String mobile = loggedIn().getMobile();
        String online = addJob(mobile, "周末促销员");
        String offline = addJob(mobile, "超市理货员");
        call("GetCompanyJob", "action", "ModifyJobState", "id", offline, "state", "2");
        call("GetCompanyJob", "action", "ApplyJob", "jid", online, "uid", "101");
        View home = home(launchHome());
        RecyclerView list = rows(home, R.id.rvMain, 1);
        View row = list.getChildAt(0);
        assertEquals("周末促销员", text(row, R.id.tvSimple_title));
        assertEquals(row.findViewById(R.id.tvSimple_time).getLeft(), row.findViewById(R.id.tvSimple_title).getLeft());
        assertEquals("有1人查看了该岗位", text(row, R.id.tvSimple_number));
        // The cutoff 2030-06-30 that addJob sends appears as its month and day, 06月30日.
        assertEquals("06月30日截止", text(row, R.id.tvSimple_time));
        assertEquals("申请人数", text(row, R.id.tvSimple_state));
        // The one ApplyJob call above shows as 1条 on the online row.
        assertEquals("1条", text(row, R.id.tvSimple_news));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnSimple_down).getVisibility());

        clickTab(home, R.id.tabMain, 1);
        // The tab switch reloads asynchronously, so the test waits for the offline title; list is
        // the same RecyclerView, now holding the new rows.
        waitUntil(() -> "超市理货员".equals(text(rows(home, R.id.rvMain, 1).getChildAt(0), R.id.tvSimple_title)));
        row = list.getChildAt(0);
        assertEquals("已下线", text(row, R.id.tvSimple_state));
        assertEquals("", text(row, R.id.tvSimple_news));
        assertEquals(View.GONE, row.findViewById(R.id.btnSimple_down).getVisibility());

        call("GetCompanyJob", "action", "ModifyJobState", "id", offline, "state", "0");
        pull(home);
        // With the job's state changed again, the offline tab finds no rows and the error layout
        // replaces the list.
        waitUntil(() -> home.findViewById(R.id.lyError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swMain)).isRefreshing());

        server.failNext("GetjobList");
        pull(home);
        waitForToast("请求失败，请稍后重试");
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swMain)).isRefreshing());
    }

    @Test
    public void swipedRowTakesJobOfflineThenDeletesIt() throws Exception {
        String mobile = loggedIn().getMobile();
        addJob(mobile, "周末促销员");
        String job = addJob(mobile, "超市理货员");
        View home = home(launchHome());
        RecyclerView list = rows(home, R.id.rvMain, 2);
        assertEquals("超市理货员", text(list.getChildAt(0), R.id.tvSimple_title));
        // The button is looked up before the swipe so it is at hand for the second tap below.
        View down = list.getChildAt(0).findViewById(R.id.btnSimple_down);
        swipeAndTap(list, 0, R.id.btnSimple_down);
        down.performClick(); // tapped twice: the second tap finds the row already on its way out
        waitForToast("下线成功");
        assertEquals("周末促销员", text(rows(home, R.id.rvMain, 1).getChildAt(0), R.id.tvSimple_title));

        clickTab(home, R.id.tabMain, 1);
        waitUntil(() -> "超市理货员".equals(text(rows(home, R.id.rvMain, 1).getChildAt(0), R.id.tvSimple_title)));
        assertEquals("已下线", text(list.getChildAt(0), R.id.tvSimple_state));
        swipeAndTap(list, 0, R.id.btnSimple_delete);
        waitForToast("删除成功");
        // Waits for the offline tab to empty after the delete.
        rows(home, R.id.rvMain, 0);
        assertEquals("岗位不存在", call("GetCompanyJob", "action", "ShowJob", "id", job).getString("msg"));
    }

    @Test
    public void chosenCityShowsOnHome() {
        MainActivity activity = launchHome();
        View home = home(activity);
        home.findViewById(R.id.tvMain_city).performClick();
        // peek leaves the intent queued, so follow can still take it.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        AddressActivity address = follow(activity, AddressActivity.class).get();
        shadowOf((ListView) address.findViewById(R.id.lvAddress)).clickFirstItemContainingText("杭州");
        assertTrue(address.isFinishing());
        // Robolectric does not launch started activities, so AddressActivity's result is delivered
        // to the main screen by hand.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        assertEquals("杭州", text(home, R.id.tvMain_city));
    }

    @Test
    public void loggedOutHomeAsksNothingAndPullStopsAtOnce() {
        View home = home(launchHome());
        SwipeRefreshLayout sw = home.findViewById(R.id.swMain);
        assertFalse(sw.isRefreshing());
        pull(home);
        assertFalse(sw.isRefreshing());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rvMain)).getAdapter().getItemCount());
    }
}
