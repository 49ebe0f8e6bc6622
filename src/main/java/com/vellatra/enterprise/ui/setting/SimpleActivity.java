/*
 * Shows fixed text chosen by an int extra: a missing extra defaults to 1, and every value other
 * than 1 takes the about branch.
 */
package com.vellatra.enterprise.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.vellatra.enterprise.BuildConfig;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;

/**
 * 简单文字页面: type 1 关注微信, type 2 关于我们
 */
public class SimpleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar_simple);
        TextView tvText = findViewById(R.id.tvSimple_text);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        if (getIntent().getIntExtra("type", 1) == 1) {
            // setTitle reaches the toolbar because that toolbar was made the support action bar
            // above.
            setTitle("关注微信");
            tvText.setText("微信搜索公众号“企业招聘服务号”并关注，及时获取报名提醒、平台通知和招聘技巧。");
        } else {
            setTitle("关于我们");
            // The version shown comes from the build configuration, so it follows each build
            // without editing this text.
            tvText.setText(String.format("我们为企业提供兼职招聘服务：发布兼职岗位，查看报名者简历，沟通并录用合适的人选。\n\n版本 %s",
                    BuildConfig.VERSION_NAME));
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_simple;
    }
}
