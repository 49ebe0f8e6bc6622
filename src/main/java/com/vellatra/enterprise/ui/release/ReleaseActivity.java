package com.vellatra.enterprise.ui.release;

import android.os.Bundle;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;

/**
 * 发布兼职, 内容由 ReleaseFragment 显示
 */
public class ReleaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity opens this screen only when login data is stored.
        ReleaseFragment fragment = ReleaseFragment.newInstance();
        // The fragment calls presenter.start() while building its view, so the presenter comes first.
        new ReleasePresenter(fragment);
        getSupportFragmentManager().beginTransaction().add(R.id.flRelease, fragment).commit();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_release;
    }
}
