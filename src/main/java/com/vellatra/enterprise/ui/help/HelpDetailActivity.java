/*
 * Displays one help entry: the "title" extra goes onto the toolbar and the "content" extra into a
 * TextView, both supplied by HelpActivity's click handler. The toolbar's back icon finishes the
 * screen, and the status bar is styled the same way as on the list screen.
 */
package com.vellatra.enterprise.ui.help;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;

public class HelpDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar_help_detail);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView tvDetail = findViewById(R.id.tvHelp_detail);
        // Both extras are read once at creation; if a caller omits a key, getStringExtra returns
        // null for it.
        toolbar.setTitle(getIntent().getStringExtra("title"));
        tvDetail.setText(getIntent().getStringExtra("content"));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_help_detail;
    }
}
