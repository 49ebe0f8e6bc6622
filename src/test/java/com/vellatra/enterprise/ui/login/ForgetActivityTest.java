/*
 * Drives the password-reset screen through Robolectric and checks the result against the server
 * with loginRet. One test arrives from the login page's forget link and completes a reset with the
 * code smsCode returns. The other opens the screen directly and checks that mismatched passwords
 * disable submitting and that a missing or wrong code is refused, leaving the old password in
 * force.
 */
package com.vellatra.enterprise.ui.login;

import android.view.View;

import com.vellatra.enterprise.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class ForgetActivityTest extends AccountTest {

    @Test
    public void resetFromLoginScreenChangesThePassword() throws Exception {
        String mobile = registerCompany("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(page(login, LoginFragment.class).getView(), R.id.tvLogin_forget);
        ForgetActivity forget = follow(login, ForgetActivity.class);
        View root = forget.getWindow().getDecorView();
        type(root, R.id.etForget_phone, mobile);
        click(root, R.id.tvForget_code);
        waitForToast("验证码已发送");
        // Once a code is sent, the button shows a countdown: any digits followed by 秒, such as
        // "59秒", match.
        assertTrue(text(root, R.id.tvForget_code).matches("\\d+秒"));
        type(root, R.id.etForget_code, smsCode(mobile));
        type(root, R.id.etForget_password, "newpass2");
        type(root, R.id.etForget_again, "newpass2");
        click(root, R.id.btnForget);
        waitForToast("密码修改成功");
        assertTrue(forget.isFinishing());
        assertEquals("1", loginRet(mobile, "newpass2"));
        // The old password must now fail, which shows the change really reached the server.
        assertEquals("0", loginRet(mobile, "secret1"));
    }

    @Test
    public void noCodeOrWrongCodeKeepsTheOldPassword() throws Exception {
        String mobile = registerCompany("secret1");
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        View root = forget.getWindow().getDecorView();
        type(root, R.id.etForget_phone, mobile);
        type(root, R.id.etForget_code, "123456");
        type(root, R.id.etForget_password, "newpass2");
        type(root, R.id.etForget_again, "newpass3");
        // newpass2 and newpass3 differ, so the submit button stays disabled until the confirmation
        // matches.
        assertFalse(root.findViewById(R.id.btnForget).isEnabled());
        type(root, R.id.etForget_again, "newpass2");
        click(root, R.id.btnForget);
        waitForToast("请先获取验证码");
        click(root, R.id.tvForget_code);
        waitForToast("验证码已发送");
        type(root, R.id.etForget_code, wrongCode(mobile));
        click(root, R.id.btnForget);
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());
        assertEquals("1", loginRet(mobile, "secret1"));
    }
}
