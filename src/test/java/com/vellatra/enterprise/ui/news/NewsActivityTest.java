/*
 * Robolectric tests of the message flow that starts on the main screen's "my" tab. They check the
 * notifications posted for unread system notices, the conversation list with its unread dots, the
 * detail screen with its day headers, and the read state the server keeps. myPage returns the
 * controller so a test can pause and resume the screen to make it load again. Read state is
 * checked on the server through `call`, and the UI is then polled with `waitUntil` until it
 * matches.
 */
package com.vellatra.enterprise.ui.news;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Method;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsActivityTest extends AppTest {

    /**
     * Sets up MainActivity (create, start, resume), switches to the "my" tab, and waits until the
     * message label reads "3个消息". Callers get the controller so they can later pause and resume
     * the main activity.
     */
    private static ActivityController<MainActivity> myPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        main.findViewById(R.id.tvTab_my).performClick();
        // The null check comes first because the label may not be in the tab's layout yet when the
        // click returns, and `text` would fail on a missing view.
        waitUntil(() -> main.findViewById(R.id.tvMy_news) != null && text(main.getWindow().getDecorView(), R.id.tvMy_news).equals("3个消息"));
        return controller;
    }

    private static String title(Activity activity, int toolbar) {
        // String.valueOf gives "null" for a toolbar with no title instead of throwing.
        return String.valueOf(((Toolbar) activity.findViewById(toolbar)).getTitle());
    }

    private static boolean dot(RecyclerView list, int row) {
        // `row` is a child index among the laid-out rows, not an adapter position. A visible
        // vSimple view is the row's unread dot.
        return list.getChildAt(row).findViewById(R.id.vSimple).getVisibility() == View.VISIBLE;
    }

    /** Whether the server has the conversation in this row of the list (latest first) as read. */
    private static boolean read(String mobile, int row) throws Exception {
        // `row` indexes the server's messagelist, latest first, and a readstate of "1" counts as
        // read.
        return call("GetCompanyInfo", "action", "GetMessage", "mobile", mobile).getJSONArray("messagelist")
                .getJSONObject(row).getString("readstate").equals("1");
    }

    /** Conversation id → the intent its notification opens. */
    private static TreeMap<String, Intent> notified(ShadowNotificationManager manager) {
        // A TreeMap keeps the ids sorted, so keySet prints in a fixed order such as "[1, 3]". A
        // second notification with the same id would replace the first.
        TreeMap<String, Intent> opens = new TreeMap<>();
        for (Notification n : manager.getAllNotifications()) {
            // The saved intent is the one the notification's PendingIntent was built from, so it
            // must target NewsDetailActivity.
            Intent intent = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
            opens.put(intent.getStringExtra("id"), intent);
        }
        return opens;
    }

    /** Drags the list down. Robolectric runs the spinner's animation without drawing it, so the end that a
     *  drawn frame reports (the spinner view's onAnimationEnd) is reported here. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Every event shares one down time `t`, and each event time moves on by as many
        // milliseconds as the finger has moved in pixels.
        long t = SystemClock.uptimeMillis();
        // Pressing at y=20 and moving in 40 px steps down to 1000 gives a 980 px drag, enough to
        // reach the refreshing state asserted below.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 1000; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertEquals(true, layout.isRefreshing());
        // onAnimationEnd is protected on View, so it is reached through reflection. The
        // RecyclerView is skipped so only the spinner child gets the call.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!(layout.getChildAt(i) instanceof RecyclerView)) end.invoke(layout.getChildAt(i));
        }
    }

    @Test
    public void myPageNotifiesEachUnreadSystemNoticeWhichOpensItsConversation() throws Exception {
        // Notifications are read from the ShadowNotificationManager of the main activity's
        // NotificationManager.
        String mobile = loggedIn().getMobile();
        ActivityController<MainActivity> controller = myPage();
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager manager = shadowOf(notifications);
        // Each unread system notice (1 and 3) is posted under an id of its own.
        TreeMap<String, Intent> opens = notified(manager);
        assertEquals("[1, 3]", opens.keySet().toString());
        String first = opens.firstKey();

        // Builds the detail screen from the notification's own intent, the same as tapping that
        // notification would.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opens.get(first)).setup().get();
        RecyclerView messages = detail.findViewById(R.id.rvNews_detail);
        waitUntil(() -> messages.getChildCount() > 0);
        assertEquals("系统消息", title(detail, R.id.toolbar_news_detail));

        // Read now, that notice is not notified again on the next visit; the other one still is.
        String other = first.equals("1") ? "3" : "1";
        // The read flag is polled on the server, since the detail screen has no visible sign that
        // marking has finished.
        waitUntil(() -> call("GetCompanyInfo", "action", "GetMessageList", "mobile", mobile, "id", first)
                .getJSONArray("messagelist").getJSONObject(0).getString("readstate").equals("1"));
        // Clearing the notifications first means the next check only sees what the resume posts.
        notifications.cancelAll();
        // Pausing and resuming the main screen makes it fetch the messages again and post notices
        // for the ones still unread.
        controller.pause().resume();
        waitUntil(() -> !manager.getAllNotifications().isEmpty());
        assertEquals("[" + other + "]", notified(manager).keySet().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aConversationShowsItsDaysAndIsMarkedReadAndPullingRefreshesTheList() throws Exception {
        String mobile = loggedIn().getMobile();
        MainActivity main = myPage().get();
        main.findViewById(R.id.rlMy_news).performClick();
        // Clicking the news row started NewsActivity, and the test builds it from that intent.
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        NewsActivity news = controller.get();
        RecyclerView list = news.findViewById(R.id.rvNews);
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("系统消息", text(list.getChildAt(0), R.id.tvSimple_name));
        assertEquals("李晓雨", text(list.getChildAt(1), R.id.tvSimple_name));
        assertEquals("请问需要带什么材料去面试呢？", text(list.getChildAt(1), R.id.tvSimple_content));
        // All three conversations start unread.
        assertEquals(true, dot(list, 0) && dot(list, 1) && dot(list, 2));
        waitUntil(() -> shownColour((ImageView) list.getChildAt(0).findViewById(R.id.ivSimple_icon)) == 0xFFFB8C00);

        // Row 1 is the conversation whose name and last message were checked above.
        list.getChildAt(1).performClick();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(news).getNextStartedActivity()).setup().get();
        RecyclerView messages = detail.findViewById(R.id.rvNews_detail);
        waitUntil(() -> messages.getChildCount() == 3);
        assertEquals("李晓雨", title(detail, R.id.toolbar_news_detail));
        waitUntil(() -> shownColour((ImageView) messages.getChildAt(0).findViewById(R.id.ivSimple_icon)) == 0xFFE53935);
        assertEquals("您好，请问周末促销员的岗位还招人吗？", text(messages.getChildAt(0), R.id.tvSimple_content));
        assertEquals("请问需要带什么材料去面试呢？", text(messages.getChildAt(2), R.id.tvSimple_content));
        // The sticky-header decoration is the list's first decoration. It builds the header view
        // for an adapter position, so messages 1 and 2 falling on different days show different
        // dates.
        StickyRecyclerHeadersDecoration days = (StickyRecyclerHeadersDecoration) messages.getItemDecorationAt(0);
        assertEquals("2024/05/21", text(days.getHeaderView(messages, 1), R.id.tvSimple_title));
        assertEquals("2024/05/22", text(days.getHeaderView(messages, 2), R.id.tvSimple_title));

        // Back in the list, once the server has the conversation as read.
        waitUntil(() -> read(mobile, 1));
        controller.pause().resume();
        waitUntil(() -> !dot(list, 1));
        assertEquals(true, dot(list, 0));

        // Marks conversation 1 read on the server behind the app's back, so only a refresh can
        // clear row 0's dot.
        call("GetCompanyInfo", "action", "UpdateMessageState", "mobile", mobile, "id", "1");
        SwipeRefreshLayout swipe = news.findViewById(R.id.swNews);
        pull(swipe);
        // Waits for both the dot to clear and the spinner to stop, since the reload ends the
        // refresh.
        waitUntil(() -> !dot(list, 0) && !swipe.isRefreshing());
    }
}
