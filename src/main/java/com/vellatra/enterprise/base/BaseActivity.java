/*
 * Base for screens: onCreate registers with ActivityManager before inflating getContentViewId, and
 * onDestroy dismisses any dialog and unregisters, so subclasses must call super in both.
 */
package com.vellatra.enterprise.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vellatra.enterprise.utils.SimulateDialog;

/**
 * Sets the subclass's layout, keeps the activity in ActivityManager while it lives and offers a
 * loading dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private SimulateDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(getContentViewId());
    }

    protected abstract int getContentViewId();

    public void showLoading() {
        // There is one dialog per activity, built on the first showLoading and reused after that.
        if (dialog == null) {
            dialog = new SimulateDialog(this);
        }
        dialog.loading();
        dialog.show();
    }

    public void dismissLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps a dialog that is still showing from outliving its
        // window.
        dismissLoading();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
