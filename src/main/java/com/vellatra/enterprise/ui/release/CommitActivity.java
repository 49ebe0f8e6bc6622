/*
 * Confirms a release flow. The commit button closes ReleaseActivity through the shared
 * ActivityManager and then closes this screen, while the toolbar's navigation closes only this
 * screen.
 */
package com.vellatra.enterprise.ui.release;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.ActivityManager;
import com.vellatra.enterprise.base.BaseActivity;

public class CommitActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same status bar setup as the other screens: content behind a white bar, with dark icons
        // from Marshmallow on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_commit);
        Button btnCommit = findViewById(R.id.btnCommit);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        // Asks ActivityManager to finish ReleaseActivity before finishing this activity, so both
        // screens of the flow close, not just this one.
        btnCommit.setOnClickListener(view -> {
            ActivityManager.getInstance().finishActivity(ReleaseActivity.class);
            finish();
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_commit;
    }
}
