/*
 * Hosts the home and my tabs as fragments swapped into one container; the release tab instead
 * opens a separate activity, chosen by whether local company data exists.
 */
package com.vellatra.enterprise.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.ui.login.LoginActivity;
import com.vellatra.enterprise.ui.release.ReleaseActivity;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;

/**
 * 启动页: 首页 (MainFragment), 发布 (ReleaseActivity, or LoginActivity when logged out) and 我的 (MyFragment).
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each tap builds a fresh fragment and replaces the current one, so a tab's state is not
        // kept between switches.
        findViewById(R.id.tvTab_home).setOnClickListener(v -> show(new MainFragment()));
        findViewById(R.id.tvTab_my).setOnClickListener(v -> show(new MyFragment()));
        findViewById(R.id.tvTab_release).setOnClickListener(v -> {
            // Login is judged only by whether the local data source holds a record, and the check
            // runs on every tap, so a logout elsewhere takes effect at once.
            boolean login = CompanyLocalDataSource.getInstance(this, SchedulerProvider.getInstance()).hasData();
            startActivity(new Intent(this, login ? ReleaseActivity.class : LoginActivity.class));
        });
        // After recreation the fragment manager restores the shown fragment itself, so home is
        // added only on a fresh start and a restored tab is not reset.
        if (savedInstanceState == null) {
            show(new MainFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.flMain, fragment).commit();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }
}
