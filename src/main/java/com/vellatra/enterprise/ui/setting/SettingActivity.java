/*
 * A settings screen built around the local company record: it sends the user to password change or
 * to login, clears the record on logout, and shows the logout button only while a record exists.
 */
package com.vellatra.enterprise.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.ui.login.LoginActivity;
import com.vellatra.enterprise.ui.login.UpdatePasswordActivity;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;

/**
 * 设置: 修改密码, 退出登录
 */
public class SettingActivity extends BaseActivity {

    /**
     * Kept as a field because the click handlers and onResume query it after onCreate has
     * returned.
     */
    private CompanyLocalDataSource source;
    private Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        LinearLayout lyPassword = findViewById(R.id.lySetting_password);
        btnLogout = findViewById(R.id.btnSetting_logout);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        source = CompanyLocalDataSource.getInstance(this, SchedulerProvider.getInstance());

        // Checked at tap time, so after logging in from here and coming back, the next tap goes to
        // password change.
        lyPassword.setOnClickListener(v -> {
            if (source.hasData()) {
                startActivity(new Intent(this, UpdatePasswordActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        });
        btnLogout.setOnClickListener(v -> {
            // Removes every stored user record, then closes the screen, so whichever screen was
            // below reappears.
            source.deleteAllUsers();
            Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so coming back after signing in shows the button again
        // without recreating the activity.
        btnLogout.setVisibility(source.hasData() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }
}
