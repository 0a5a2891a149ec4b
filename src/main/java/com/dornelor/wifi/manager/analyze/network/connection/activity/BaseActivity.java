package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.app.Activity;

/**
 * Base of the app's screens; each screen looks up its views in initViews.
 */
public class BaseActivity extends Activity {

    /**
     * Does nothing by default, and this class never calls it. A screen that overrides it calls it
     * itself, as MainActivity does after setContentView.
     */
    public void initViews() {
    }
}
