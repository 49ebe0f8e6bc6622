package com.vellatra.enterprise.ui.company;

import android.os.Bundle;
import android.view.Menu;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;

/**
 * 完善企业信息, 内容由 CompanyFragment 显示
 */
public class CompanyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompanyFragment fragment = new CompanyFragment();
        // The fragment uses the presenter while building its view, so the presenter comes first.
        new CompanyPresenter(fragment);
        getSupportFragmentManager().beginTransaction().add(R.id.flCompany, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This activity does not handle item clicks, so by default they pass on to its fragments,
        // where the save action is handled.
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_company;
    }
}
