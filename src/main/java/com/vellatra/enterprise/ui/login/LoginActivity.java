/*
 * Hosts password login and code login as two tabs over a ViewPager. It also acts as the
 * OnLoginListener whose callbacks show or dismiss the loading indicator and close the screen. The
 * tab labels come from mTitles through FragmentTitleAdapter, so their order must match the
 * fragments list. The status bar is styled as on the other screens.
 */
package com.vellatra.enterprise.ui.login;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.adapter.FragmentTitleAdapter;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.interfaces.OnLoginListener;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements OnLoginListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar_login);
        TabLayout tabLayout = findViewById(R.id.tabLogin);
        ViewPager viewPager = findViewById(R.id.vpLogin);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // A single space is set as the title, so no visible title text appears on the toolbar.
        toolbar.setTitle(" ");
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        ArrayList<Fragment> fragments = new ArrayList<>();
        String[] mTitles = {"密码登录", "验证码登录"};
        // Index 0 is password login and index 1 is code login, matching the two titles;
        // setCurrentItem(0) opens on password login.
        fragments.add(LoginFragment.newInstance("", ""));
        fragments.add(LoginCodeFragment.newInstance("", ""));
        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getSupportFragmentManager(), fragments, mTitles);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    /**
     * The three callbacks map one to one onto finish, showLoading and dismissLoading, so whatever
     * holds this listener can drive the loading indicator and close the screen.
     */
    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void show() {
        showLoading();
    }

    @Override
    public void onDismiss() {
        dismissLoading();
    }
}
