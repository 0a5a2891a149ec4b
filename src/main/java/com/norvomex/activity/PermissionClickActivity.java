package com.norvomex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvomex.resources.ResourceIds;

/**
 * Guide shown over the app-details settings screen: tells the user to allow the permission there
 * for this app. Tapping it or OK closes it.
 */
public class PermissionClickActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; asking for a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.LayoutRes.permission_click_activity);

        // The label the user sees for this app in settings, so the guide names the same entry they
        // must tap.
        String appName = this.getApplicationInfo().loadLabel(this.getPackageManager()).toString();
        ((TextView) findViewById(ResourceIds.IdRes.permission_title)).setText(
                getString(ResourceIds.StringRes.ivy_permission_click_dialog_title).replace("%s", appName));
        ((TextView) findViewById(ResourceIds.IdRes.permission_app_name)).setText(appName);

        // Tapping anywhere on the guide closes it, the same as OK, so it never blocks the settings
        // screen behind it.
        findViewById(ResourceIds.IdRes.rootview).setOnClickListener(this);
        findViewById(ResourceIds.IdRes.permission_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
