/*
 * Checks MainActivity's tabs with nobody logged in: it opens on the home fragment, the my tab
 * swaps in MyFragment showing 未登录, and the release tab starts LoginActivity.
 */
package com.vellatra.enterprise.ui.main;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsHomeThenMyPageAndSendsLoggedOutPublishToLogin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.flMain);
        assertTrue(home instanceof MainFragment);

        activity.findViewById(R.id.tvTab_my).performClick();
        // The fragment swap is not immediate, so the test waits for it before reading the name.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.flMain) instanceof MyFragment);
        Fragment my = activity.getSupportFragmentManager().findFragmentById(R.id.flMain);
        assertEquals("未登录", text(my.getView(), R.id.tvMy_name));

        activity.findViewById(R.id.tvTab_release).performClick();
        // getNextStartedActivity gives the intent the release tap produced, whose target must be
        // the login screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
