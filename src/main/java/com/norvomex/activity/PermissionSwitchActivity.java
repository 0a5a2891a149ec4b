/*
 * Shows a title-less screen whose body is the text from the "des" extra. Its title is a string
 * resource with the app label put in place of "%s", and the label is also shown on its own. A tap
 * on the root view or on OK just finishes the activity.
 */
package com.norvomex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvomex.resources.ResourceIds;

public class PermissionSwitchActivity extends Activity {
    private TextView descriptionView;
    private Button okButton;
    private TextView appNameView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceIds.LayoutRes.permission_switch_activity);
        // A missing extra gives null, and the description view then shows empty text.
        String des = getIntent().getStringExtra("des");


        okButton = (Button) findViewById(ResourceIds.IdRes.permission_ok);
        titleView = (TextView) findViewById(ResourceIds.IdRes.permission_title);
        descriptionView = (TextView) findViewById(ResourceIds.IdRes.permission_des);
        appNameView = (TextView) findViewById(ResourceIds.IdRes.permission_app_name);
        descriptionView.setText(des);

        String appName = this.getApplicationInfo().loadLabel(this.getPackageManager()).toString();

        titleView.setText(getString(ResourceIds.StringRes.ivy_permission_switch_dialog_title).replace("%s", appName));

        appNameView.setText(appName);

        // A tap anywhere on the root closes the screen, much like tapping outside a dialog. The OK
        // button handles its own clicks.
        findViewById(ResourceIds.IdRes.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionSwitchActivity.this.finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionSwitchActivity.this.finish();
            }
        });
    }
}
