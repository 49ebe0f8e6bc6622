/*
 * Exercises both login pages of LoginActivity, password and code, and what a successful login
 * leaves behind. The password test enters from the my page's data row. It traces when the login
 * button becomes enabled and how the eye icon unmasks the password, then checks the stored company
 * and the refreshed my page. The code test counts down and logs in, and the failure test shows
 * each refusal by its toast and checks that nothing was stored.
 */
package com.vellatra.enterprise.ui.login;

import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

public class LoginActivityTest extends AccountTest {

    @Test
    public void passwordLoginFromMyPageSavesCompanyAndShowsIt() throws Exception {
        String mobile = registerCompany("secret1");
        ActivityController<MainActivity> main = myPage();
        // With no one logged in, the data row leads to the login screen.
        click(my(main.get()), R.id.rlMy_data);
        LoginActivity login = follow(main.get(), LoginActivity.class);
        View page = page(login, LoginFragment.class).getView();
        View button = page.findViewById(R.id.btnLogin);
        assertFalse(button.isEnabled());
        type(page, R.id.etLogin_mobile, "1234567890");
        type(page, R.id.etLogin_password, "secret1");
        // With 1234567890 as the mobile, the button stays disabled even though secret1 is the
        // right password.
        assertFalse(button.isEnabled());
        type(page, R.id.etLogin_mobile, mobile);
        type(page, R.id.etLogin_password, "secre");
        // The registered mobile with the five-character secre is still not enough; the full
        // secret1 then enables the button.
        assertFalse(button.isEnabled());
        type(page, R.id.etLogin_password, "secret1");
        assertTrue(button.isEnabled());

        EditText password = page.findViewById(R.id.etLogin_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each tap on the eye swaps the password field between masked and plain text.
        click(page, R.id.ivLogin_eye);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(page, R.id.ivLogin_eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        button.performClick();
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(mobile, store().getUser(login).getMobile());
        // Pausing and resuming the main screen makes the my page show the newly stored company.
        main.pause().resume();
        assertEquals("星河科技", text(my(main.get()), R.id.tvMy_name));
    }

    @Test
    public void codeLoginCountsDownAndLogsIn() throws Exception {
        String mobile = registerCompany("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewPager) login.findViewById(R.id.vpLogin)).setCurrentItem(1);
        View page = page(login, LoginCodeFragment.class).getView();
        type(page, R.id.etLogin_mobile, mobile);
        click(page, R.id.tvLogin_code);
        waitForToast("验证码已发送");
        assertTrue(text(page, R.id.tvLogin_code).matches("\\d+秒"));
        // The code button stays disabled while it counts down.
        assertFalse(page.findViewById(R.id.tvLogin_code).isEnabled());
        type(page, R.id.etLogin_code, smsCode(mobile));
        click(page, R.id.btnLogin);
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals("星河科技", store().getUser(login).getCompanyname());
    }

    @Test
    public void wrongPasswordOrCodeAndNoCodeShowTheReasonAndSaveNothing() throws Exception {
        String mobile = registerCompany("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, LoginFragment.class).getView();
        type(page, R.id.etLogin_mobile, mobile);
        type(page, R.id.etLogin_password, "secret2");
        click(page, R.id.btnLogin);
        waitForToast("密码错误");

        View code = page(login, LoginCodeFragment.class).getView();
        type(code, R.id.etLogin_mobile, mobile);
        type(code, R.id.etLogin_code, "123456");
        click(code, R.id.btnLogin);
        // A typed code is refused before one has been requested.
        waitForToast("请获取验证码");
        click(code, R.id.tvLogin_code);
        waitForToast("验证码已发送");
        type(code, R.id.etLogin_code, wrongCode(mobile));
        click(code, R.id.btnLogin);
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        // None of the failed attempts may leave a company stored.
        assertFalse(store().hasData());
    }
}
