/*
 * Activities that extend this class get a shared loading dialog, which show and hide through
 * ProgressHelper, and a check for an active connection.
 */
package com.daltato.gc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

// Common base of the app's activities: loading dialog and network check.
public class BaseActivity extends AppCompatActivity {

    public void showLoading() {
        ProgressHelper.show(this);
    }

    public void hideLoading() {
        ProgressHelper.hide();
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then gives null.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
