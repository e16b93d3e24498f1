/*
 * Keeps at most one dialog in a static field, used by BaseActivity's showLoading and hideLoading.
 */
package com.daltato.gc.utils;

import android.app.Activity;
import android.app.ProgressDialog;

// Shows one shared, non-cancelable progress dialog.
public class ProgressHelper {
    private static ProgressDialog dialog;

    public static void show(Activity activity) {
        // Any dialog already showing is dismissed first, so two show calls in a row leave one
        // dialog on screen, not two.
        hide();
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when nothing was showing, so hiding twice, or hiding with nothing shown,
        // does nothing.
        dialog = null;
    }
}
