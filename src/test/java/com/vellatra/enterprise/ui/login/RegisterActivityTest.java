/*
 * Drives RegisterActivity, both from the login page and on its own. A successful registration must
 * close the register and login screens, store the company and show its name on the my page. The
 * refusal test fixes one field at a time, so each toast shows the next check in turn: phone format
 * before sending a code, then a requested code, name, company name, matching passwords and finally
 * the code's value, with nothing stored.
 */
package com.vellatra.enterprise.ui.login;

import android.view.View;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

public class RegisterActivityTest extends AccountTest {

    @Test
    public void registerFromLoginSavesCompanyClosesBothAndMyPageShowsIt() {
        ActivityController<MainActivity> main = myPage();
        click(my(main.get()), R.id.rlMy_data);
        LoginActivity login = follow(main.get(), LoginActivity.class);
        click(page(login, LoginFragment.class).getView(), R.id.tvLogin_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        View root = register.getWindow().getDecorView();
        String mobile = newMobile();
        type(root, R.id.etRegister_mobile, mobile);
        click(root, R.id.tvRegister_code);
        waitForToast("验证码已发送");
        assertTrue(text(root, R.id.tvRegister_code).matches("\\d+秒"));
        // The code smsCode returns for the number completes a valid form.
        fill(root, "张经理", "星河科技", "secret1", smsCode(mobile));
        click(root, R.id.btnRegister);
        // Registration closes the login screen too, so the wait covers both finishing.
        waitUntil(() -> register.isFinishing() && login.isFinishing());
        assertEquals(mobile, store().getUser(register).getMobile());
        main.pause().resume();
        assertEquals("星河科技", text(my(main.get()), R.id.tvMy_name));
    }

    @Test
    public void badInputAndWrongCodeAreRefusedAndNothingIsSaved() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = register.getWindow().getDecorView();
        type(root, R.id.etRegister_mobile, "1390000");
        click(root, R.id.tvRegister_code);
        // The seven-digit 1390000 is refused before any code is sent.
        waitForToast("请输入正确的电话号码");
        String mobile = newMobile();
        type(root, R.id.etRegister_mobile, mobile);
        fill(root, "张经理", "星河科技", "secret1", "123456");
        click(root, R.id.btnRegister);
        waitForToast("请先获取验证码");
        click(root, R.id.tvRegister_code);
        waitForToast("验证码已发送");
        type(root, R.id.etRegister_code, wrongCode(mobile));
        type(root, R.id.etRegister_name, "张");
        // The code is wrong here, yet the one-character name is reported first.
        click(root, R.id.btnRegister);
        waitForToast("请输入姓名");
        type(root, R.id.etRegister_name, "张经理");
        type(root, R.id.etRegister_company_name, "星");
        click(root, R.id.btnRegister);
        waitForToast("请输入公司名称");
        type(root, R.id.etRegister_company_name, "星河科技");
        type(root, R.id.etRegister_again, "secret2");
        click(root, R.id.btnRegister);
        // secret2 against secret1 fails the match before the code is checked.
        waitForToast("请您两次输入的密码一致");
        type(root, R.id.etRegister_again, "secret1");
        click(root, R.id.btnRegister);
        waitForToast("验证码错误");
        assertFalse(register.isFinishing());
        // Nothing may be stored after the refusals.
        assertFalse(store().hasData());
    }

    /**
     * Types the password into both the password and confirmation fields, so they always match.
     */
    private static void fill(View root, String name, String company, String password, String code) {
        type(root, R.id.etRegister_name, name);
        type(root, R.id.etRegister_company_name, company);
        type(root, R.id.etRegister_password, password);
        type(root, R.id.etRegister_again, password);
        type(root, R.id.etRegister_code, code);
    }
}
