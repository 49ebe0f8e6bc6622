/*
 * Robolectric tests of the settings screen. The first test logs out from a signed-in session and
 * then checks that MainActivity's My page shows the logged-out name and that its data,
 * certification and news rows all lead to LoginActivity. The second opens the settings screen
 * without signing in and checks that the log-out button is hidden and that the password row leads
 * to LoginActivity.
 */
package com.vellatra.enterprise.ui.setting;

import android.view.View;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.login.AccountTest;
import com.vellatra.enterprise.ui.login.LoginActivity;
import com.vellatra.enterprise.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

public class SettingActivityTest extends AccountTest {

    @Test
    public void logOutForgetsTheCompanyAndMyPageAsksToLogIn() throws Exception {
        loggedIn();
        ActivityController<MainActivity> main = myPage();
        assertEquals("星河科技", text(my(main.get()), R.id.tvMy_name));
        click(my(main.get()), R.id.ivMy_setting);
        SettingActivity setting = follow(main.get(), SettingActivity.class);
        // Pausing and stopping MainActivity puts it in the background while SettingActivity is on
        // top, so the restart().resume() further down brings it back through the same lifecycle
        // steps as returning from settings.
        main.pause().stop();
        click(setting.getWindow().getDecorView(), R.id.btnSetting_logout);
        waitForToast("已退出登录");
        assertTrue(setting.isFinishing());
        // Logging out must both close the settings screen and empty the stored account data.
        assertFalse(store().hasData());
        main.restart().resume();
        View my = my(main.get());
        assertEquals("未登录", text(my, R.id.tvMy_name));
        // Each of these rows is clicked in turn, and each must lead to LoginActivity.
        for (int row : new int[]{R.id.rlMy_data, R.id.rlMy_certification, R.id.rlMy_news}) {
            click(my, row);
            follow(main.get(), LoginActivity.class);
        }
    }

    @Test
    public void loggedOutSettingsHideLogOutAndSendPasswordChangeToLogin() {
        // No extras are passed and loggedIn() is not called, so the screen is built in the state
        // the test account starts in.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View root = setting.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.btnSetting_logout).getVisibility());
        click(root, R.id.lySetting_password);
        follow(setting, LoginActivity.class);
    }
}
