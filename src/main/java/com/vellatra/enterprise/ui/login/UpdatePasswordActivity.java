/*
 * Hosts two password-change pages as fixed, filling tabs over a ViewPager, with
 * UpdatePasswordFragment first and UpdateCodeFragment second.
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

import java.util.ArrayList;

public class UpdatePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same white status bar as the login screens; from API 23 the icons are dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        Toolbar mToolBar = findViewById(R.id.toolbar_update);
        TabLayout tabLayout = findViewById(R.id.tabUpdate);
        ViewPager viewPager = findViewById(R.id.vpUpdate);
        setSupportActionBar(mToolBar);
        // The navigation icon closes the screen and both pages with it.
        mToolBar.setNavigationOnClickListener(vg -> finish());
        mToolBar.setTitle("更改密码");
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The TabLayout is bound before the adapter exists. It builds its tabs when setAdapter is
        // called below, taking their labels from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Titles and fragments are matched by index, so the two lists must keep the same order and
        // length.
        String[] mTitles = {"密码修改", "验证码修改"};
        fragments.add(UpdatePasswordFragment.newInstance());
        fragments.add(UpdateCodeFragment.newInstance());
        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getSupportFragmentManager(), fragments, mTitles);
        viewPager.setAdapter(adapter);
        // Opens on the first tab, index 0.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_update_password;
    }
}
