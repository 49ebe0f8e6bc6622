package com.vellatra.enterprise.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.detail.DetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs put on the stub as the release form sends them, and the screens driven as a person does. */
public abstract class JobsOnStub extends AppTest {

    /** Posts a job with the release form's keys (later pairs override earlier ones); returns its id. */
    protected static String addJob(String mobile, String name, String... extra) throws Exception {
        // These are defaults for every field. The cutofftime here is what the home rows show as
        // their deadline.
        String[] form = {"action", "AddCompanyJob", "mobile", mobile, "name", name, "jobtype", "兼职",
                "btradetype", "2", "stradetype", "21", "jobdatetype", "长期", "jobdate", "周末或节假日",
                "jobtime", "不限工作时间", "addresstype", "不限工作地点", "address", "", "salary", "80元",
                "unit", "天", "settlement", "日结", "commission", "", "welfare", "", "sex", "不限", "edu", "不限",
                "showcity", "北京", "agetype", "0", "agestart", "", "ageend", "", "heighttype", "0",
                "heightstart", "", "heightend", "", "health", "0", "cutofftime", "2030-06-30",
                "username", "张经理", "ncontent", "商场周末促销", "recruitment", "5", "mark", "",
                "city", "", "area", "", "province", ""};
        // Extras are appended after the defaults. For example, ("salary", "100元") follows the
        // default salary pair.
        String[] all = Arrays.copyOf(form, form.length + extra.length);
        System.arraycopy(extra, 0, all, form.length, extra.length);
        call("GetCompanyJob", all);
        // Takes element 0, which is right only while the newest online job comes first, as
        // HomeTest shows.
        return call("GetCompanyJob", "action", "GetjobList", "mobile", mobile, "state", "1")
                .getJSONArray("CompanyJobInfoList").getJSONObject(0).getString("id");
    }

    protected static MainActivity launchHome() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static View home(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flMain).getView();
    }

    /** Waits until the list shows this many rows. */
    protected static RecyclerView rows(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        // The adapter count changes before layout adds the children. Waiting on both makes
        // getChildAt usable straight after.
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    protected static void clickTab(View root, int tabs, int position) {
        ((ViewGroup) ((TabLayout) root.findViewById(tabs)).getChildAt(0)).getChildAt(position).performClick();
    }

    protected static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, so every event is a fresh, immediate one.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger drag across the view, from (x0, y0) to (x1, y1) in its own coordinates. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Eight equal moves. For example, 10→400 steps 48.75px each, enough to pass the touch slop
        // the way a finger would.
        for (int step = 1; step <= 8; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 8, y0 + (y1 - y0) * step / 8);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Launches the activity the given one started last, as the system would. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // getNextStartedActivity pops the intent, so each start can be followed once, and in
        // order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Built from the started intent so its extras reach the new screen.
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** The home page of the logged-in company, its only row tapped: the job's detail screen. */
    protected static ActivityController<DetailActivity> openFirstJob() {
        MainActivity main = launchHome();
        rows(home(main), R.id.rvMain, 1).getChildAt(0).findViewById(R.id.rlSimple).performClick();
        return follow(main, DetailActivity.class);
    }

    /** Page i of the detail screen's pager (待沟通, 已录用, 已拒绝). */
    protected static View page(DetailActivity detail, int i) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.flDetail).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpDetail + ":" + i).getView();
    }
}
