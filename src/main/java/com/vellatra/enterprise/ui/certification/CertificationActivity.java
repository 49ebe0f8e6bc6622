/*
 * A chooser screen with a back toolbar and two tappable rows, each starting its own certification
 * form activity with no extras while this screen stays underneath.
 */
package com.vellatra.enterprise.ui.certification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;

/**
 * 认证方式选择: 个人认证 / 企业认证
 */
public class CertificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar_cert);
        LinearLayout lyPersonal = findViewById(R.id.lyCert_personal);
        LinearLayout lyEnterprise = findViewById(R.id.lyCert_enterprise);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // No result is requested, so whatever the form screens do is not reported back here.
        lyPersonal.setOnClickListener(v -> startActivity(
                new Intent(this, CertificationPersonalActivity.class)));
        lyEnterprise.setOnClickListener(v -> startActivity(
                new Intent(this, CertificationEnterpriseActivity.class)));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_certification;
    }
}
