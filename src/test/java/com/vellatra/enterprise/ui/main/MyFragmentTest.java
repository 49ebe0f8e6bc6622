/*
 * Tests the my page of MainActivity for a logged-in company and for a logged-out one. The
 * logged-in test waits for the page to load, then has another client change the contact, logo and
 * certification. It checks that a pause and resume refreshes both the page and the stored company,
 * then checks which screen each row opens. The logged-out test checks the placeholders and that
 * rows needing an account open the login screen. It also checks that a stored company the server
 * does not know yields the server's message while its local name stays.
 */
package com.vellatra.enterprise.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.vellatra.enterprise.AppTest;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.ui.certification.CertificationActivity;
import com.vellatra.enterprise.ui.company.CompanyActivity;
import com.vellatra.enterprise.ui.help.HelpActivity;
import com.vellatra.enterprise.ui.login.LoginActivity;
import com.vellatra.enterprise.ui.news.NewsActivity;
import com.vellatra.enterprise.ui.setting.SettingActivity;
import com.vellatra.enterprise.ui.setting.SimpleActivity;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends AppTest {

    /**
     * Switches to the my tab and waits until its name view exists; flMain is returned as the
     * page's root.
     */
    private static View myPage(Activity main) {
        main.findViewById(R.id.tvTab_my).performClick();
        waitUntil(() -> main.findViewById(R.id.tvMy_name) != null);
        return main.findViewById(R.id.flMain);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the screen its
     * own tap started; the intent is returned for its extras.
     */
    private static Intent open(Activity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertBadge(ImageView badge, int res) {
        // Drawables from one resource share a ConstantState, so sameness shows the badge was set
        // from res.
        assertSame(badge.getContext().getDrawable(res).getConstantState(), badge.getDrawable().getConstantState());
    }

    @Test
    public void showsTheCompanyRefreshesItFromTheServerOnResumeAndOpensEachRow() throws Exception {
        String mobile = loggedIn().getMobile();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View page = myPage(main);
        // The test waits for the message count before reading the other fields.
        waitUntil(() -> text(page, R.id.tvMy_news).equals("3个消息"));
        assertEquals("星河科技", text(page, R.id.tvMy_name));
        assertEquals("张经理", text(page, R.id.tvMy_school));
        ImageView badge = page.findViewById(R.id.ivMy_auth);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertBadge(badge, R.mipmap.icon_unverified);

        // Another client clears the contact, sets a logo and certifies the company.
        String logo = server.baseUrl() + "files/logo.jpg";
        call("GetCompanyInfo", "action", "CompanyInfo", "mobile", mobile, "username", "", "logo", logo);
        call("GetCompanyInfo", "action", "CompanyAuth", "mobile", mobile, "type", "2", "name", "张三", "cardno", "1101");
        controller.pause().resume();
        // An empty contact name shows a prompt instead.
        waitUntil(() -> text(page, R.id.tvMy_school).equals("请完善联系人姓名"));
        assertBadge(badge, R.mipmap.icon_authenticated);
        Company stored = CompanyLocalDataSource.getInstance(main, SchedulerProvider.getInstance()).getUser(main);
        // The three fields are joined by |, so with the cleared username the expected text ends in
        // 已认证| with nothing after it.
        assertEquals(logo + "|已认证|", stored.getLogo() + "|" + stored.getIsauth() + "|" + stored.getUsername());

        open(main, R.id.rlMy_data, CompanyActivity.class);
        open(main, R.id.ivMy_setting, SettingActivity.class);
        open(main, R.id.rlMy_certification, CertificationActivity.class);
        open(main, R.id.rlMy_news, NewsActivity.class);
        open(main, R.id.lyMy_help, HelpActivity.class);
        // A missing type extra would read 0 and fail both checks: about expects 2, wx expects 1.
        assertEquals(2, open(main, R.id.lyMy_about, SimpleActivity.class).getIntExtra("type", 0));
        assertEquals(1, open(main, R.id.lyMy_wx, SimpleActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void loggedOutRowsAskForALoginAndAnUnknownAccountGetsTheServersMessage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View page = myPage(main);
        assertEquals("未登录", text(page, R.id.tvMy_name));
        assertEquals("0个新消息", text(page, R.id.tvMy_news));
        assertEquals(View.GONE, page.findViewById(R.id.ivMy_auth).getVisibility());
        for (int row : new int[]{R.id.rlMy_data, R.id.rlMy_certification, R.id.rlMy_news}) {
            open(main, row, LoginActivity.class);
        }
        // Help opens without a login.
        open(main, R.id.lyMy_help, HelpActivity.class);

        // A company left on the device whose account the server does not know.
        CompanyLocalDataSource.getInstance(main, SchedulerProvider.getInstance()).saveUser(
                new Gson().fromJson("{\"mobile\":\"13000000000\",\"companyname\":\"旧公司\"}", Company.class));
        // A fresh main screen loads the stale company, and the server's answer appears as a toast.
        View stale = myPage(Robolectric.setupActivity(MainActivity.class));
        waitForToast("该用户不存在");
        // The locally stored name stays on the page.
        assertEquals("旧公司", text(stale, R.id.tvMy_name));
    }
}
