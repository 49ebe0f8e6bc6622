package com.vellatra.enterprise.ui.detail;

import android.os.Bundle;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;

/**
 * 职位详情, 内容由 DetailFragment 显示
 */
public class DetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter registers itself with the fragment through setPresenter, so no
        // reference to it is kept here.
        DetailFragment fragment = new DetailFragment();
        // The fragment calls getData while building its view, so the presenter comes first.
        new DetailPresenter(fragment);
        getSupportFragmentManager().beginTransaction().add(R.id.flDetail, fragment).commit();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_detail;
    }
}
