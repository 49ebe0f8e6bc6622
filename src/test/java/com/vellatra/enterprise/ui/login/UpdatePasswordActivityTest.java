/*
 * Tests UpdatePasswordActivity's two pages for a logged-in company whose password the tests take
 * as secret1. The first page, reached through the settings screen, changes the password using the
 * old one. The second, page 1 of the pager, does it with a code and closes the screen. Each test
 * checks the result by logging in against the server with loginRet.
 */
package com.vellatra.enterprise.ui.login;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.main.MainActivity;
import com.vellatra.enterprise.ui.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class UpdatePasswordActivityTest extends AccountTest {

    @Test
    public void changeWithOldPasswordFromSettings() throws Exception {
        // Only the mobile is needed: the pages fill it in themselves and loginRet checks against
        // it.
        String mobile = loggedIn().getMobile();
        MainActivity main = myPage().get();
        click(my(main), R.id.ivMy_setting);
        SettingActivity setting = follow(main, SettingActivity.class);
        // The password row of the settings screen opens the update screen.
        click(setting.getWindow().getDecorView(), R.id.lySetting_password);
        UpdatePasswordActivity update = follow(setting, UpdatePasswordActivity.class);
        View page = page(update, UpdatePasswordFragment.class).getView();
        // The mobile field comes prefilled with the logged-in company's number.
        assertEquals(mobile, text(page, R.id.etUpdate_mobile));
        type(page, R.id.etUpdate_old_password, "secret1");
        type(page, R.id.etUpdate_new_password, "newpass2");
        type(page, R.id.etUpdate_again, "newpass2");
        click(page, R.id.btnUpdate);
        waitForToast("密码修改成功");
        assertEquals("1", loginRet(mobile, "newpass2"));
    }

    @Test
    public void changeWithCodeClosesTheScreen() throws Exception {
        String mobile = loggedIn().getMobile();
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        ((ViewPager) update.findViewById(R.id.vpUpdate)).setCurrentItem(1);
        View page = page(update, UpdateCodeFragment.class).getView();
        assertEquals(mobile, text(page, R.id.etForget_phone));
        click(page, R.id.tvForget_code);
        waitForToast("验证码已发送");
        type(page, R.id.etForget_code, smsCode(mobile));
        type(page, R.id.etForget_password, "newpass3");
        type(page, R.id.etForget_again, "newpass3");
        click(page, R.id.btnForget);
        waitForToast("密码修改成功");
        assertTrue(update.isFinishing());
        assertEquals("1", loginRet(mobile, "newpass3"));
    }

    @Test
    public void wrongOldPasswordOrNoCodeKeepsThePassword() throws Exception {
        String mobile = loggedIn().getMobile();
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        View page = page(update, UpdatePasswordFragment.class).getView();
        // Empty fields leave the update button disabled, as does a confirmation that differs from
        // the new password.
        assertFalse(page.findViewById(R.id.btnUpdate).isEnabled());
        type(page, R.id.etUpdate_old_password, "secret9");
        type(page, R.id.etUpdate_new_password, "newpass2");
        type(page, R.id.etUpdate_again, "newpass");
        assertFalse(page.findViewById(R.id.btnUpdate).isEnabled());
        type(page, R.id.etUpdate_again, "newpass2");
        click(page, R.id.btnUpdate);
        // Once the fields match, the wrong old password secret9 is refused with a toast.
        waitForToast("原密码错误");

        View code = page(update, UpdateCodeFragment.class).getView();
        type(code, R.id.etForget_code, "123456");
        type(code, R.id.etForget_password, "newpass2");
        type(code, R.id.etForget_again, "newpass2");
        click(code, R.id.btnForget);
        // The code page refuses a typed code when none was requested.
        waitForToast("请先获取验证码");
        assertFalse(update.isFinishing());
        // After both refusals, secret1 still logs in.
        assertEquals("1", loginRet(mobile, "secret1"));
    }
}
