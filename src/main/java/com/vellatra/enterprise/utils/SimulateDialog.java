/*
 * Holds one lazily built loading dialog per instance. loading must run before show has any effect;
 * repeat calls reuse the same dialog, and show and dismiss check isShowing so extra calls do
 * nothing.
 */
package com.vellatra.enterprise.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: loading() readies it, show() and dismiss() open and close it.
 */
public class SimulateDialog {

    private final Context context;
    private Dialog dialog;

    public SimulateDialog(Context context) {
        this.context = context;
    }

    public void loading() {
        // Built once; later calls keep the existing dialog.
        if (dialog == null) {
            dialog = new Dialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // Padding values are raw pixels, not dp.
            layout.setPadding(48, 48, 48, 48);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText("加载中...");
            text.setPadding(32, 0, 0, 0);
            layout.addView(text);
            dialog.setContentView(layout);
            // The back key and outside touches cannot close it; only dismiss does.
            dialog.setCancelable(false);
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
