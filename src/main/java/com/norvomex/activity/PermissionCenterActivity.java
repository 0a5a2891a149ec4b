/*
 * Shows a full-screen list of the permissions this app requests that PermissionUtils also lists,
 * each with a title, a description and a grant state, and then leaves toward the activity named by
 * the "permission_intent_action" extra. onCreate builds the item list once from the requested
 * permissions. onResume checks each item's grant state again every time the screen comes back, for
 * example after the user returns from a settings page. It enables OK only when every item is
 * granted, and it creates the adapter on first resume or refreshes it later. Skip, OK and back all
 * call launchAction before the activity closes.
 */
package com.norvomex.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvomex.permission.PermissionAdapter;
import com.norvomex.permission.PermissionItem;
import com.norvomex.permission.PermissionUtils;
import com.norvomex.resources.ResourceIds;

import java.util.ArrayList;

public class PermissionCenterActivity extends FragmentActivity implements View.OnClickListener {
    private PermissionAdapter adapter;
    private ListView listView;
    private Button okButton;
    private TextView skipButton;
    private String action;

    /**
     * The adapter gets this same list, so the grant flags that onResume writes into these items
     * appear after notifyDataSetChanged without building a new list.
     */
    private ArrayList<PermissionItem> items = new ArrayList<PermissionItem>();

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setFullscreen();
        setContentView(ResourceIds.LayoutRes.permission_center_activity);
        initViews();
        // The action is null when the extra is absent, and launchAction then starts nothing.
        this.action = getIntent().getStringExtra("permission_intent_action");

        skipButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Rows follow the order of the requested-permission array, and only names that
        // PermissionUtils.isInPermissionList accepts become rows.
        String[] requestedPermissions = PermissionUtils.getRequestedPermissions(this);
        for (String requestedPermission : requestedPermissions) {
            if (PermissionUtils.isInPermissionList(requestedPermission)) {
                items.add(createItem(requestedPermission));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When no item exists the flag stays true, so an empty list leaves OK enabled.
        boolean allGranted = true;
        for (PermissionItem item : items) {

            item.granted = PermissionUtils.isPermissionGranted(PermissionCenterActivity.this, item.permissionName);
            if (!item.granted) {
                allGranted = false;
            }
        }

        okButton.setEnabled(allGranted);

        // The adapter is first made on resume rather than in onCreate, after the grant states
        // above are filled in. Later resumes only redraw the rows.
        if (adapter == null) {
            adapter = new PermissionAdapter(items, PermissionCenterActivity.this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private PermissionItem createItem(String permissionName) {
        PermissionItem item = new PermissionItem();
        item.permissionName = permissionName;
        loadItemText(item);
        return item;
    }

    /**
     * Sets the item's grant state, then compares the name against each known permission in turn.
     * The first match fills title and description from string resources and returns. A name that
     * matches no branch keeps a null title and description. The usage-access and device-admin
     * texts put the app label in place of every literal "%s" through String.replace, not through
     * format arguments. For example, "%s needs access" with the label "Notes" becomes "Notes needs
     * access".
     */
    public void loadItemText(PermissionItem item) {
        item.granted = PermissionUtils.isPermissionGranted(this, item.permissionName);


        String appName = this.getApplicationInfo().loadLabel(this.getPackageManager()).toString();

        if (TextUtils.equals(item.permissionName, "ivy.permission.USAGE_ACCESS_SETTINGS")) {


            item.title = getString(ResourceIds.StringRes.ivy_permission_usage_access_settings_title);
            item.description = getString(ResourceIds.StringRes.ivy_permission_usage_access_settings_des).replace("%s", appName);
            return;
        }

        if (TextUtils.equals(item.permissionName, Manifest.permission.RECORD_AUDIO)) {

            item.title = getString(ResourceIds.StringRes.ivy_permission_record_audio_title);
            item.description = getString(ResourceIds.StringRes.ivy_permission_record_audio_des);
            return;
        }

        if (TextUtils.equals(item.permissionName, Manifest.permission.READ_CONTACTS)) {

            item.title = getString(ResourceIds.StringRes.ivy_permission_read_contacts_title);
            item.description = getString(ResourceIds.StringRes.ivy_permission_read_contacts_des);
            return;
        }

        if (TextUtils.equals(item.permissionName, Manifest.permission.ACCESS_FINE_LOCATION)) {


            item.title = getString(ResourceIds.StringRes.ivy_permission_access_fine_location_title);
            item.description = getString(ResourceIds.StringRes.ivy_permission_access_fine_location_des);
            return;
        }

        if (TextUtils.equals(item.permissionName, "android.permission.BIND_DEVICE_ADMIN")) {

            item.title = getString(ResourceIds.StringRes.ivy_permission_bind_device_admin_title);

            item.description = getString(ResourceIds.StringRes.ivy_permission_bind_device_admin_des).replace("%s", appName);
            return;
        }
        if (TextUtils.equals(item.permissionName, Manifest.permission.CAMERA)) {

            item.title = getString(ResourceIds.StringRes.ivy_permission_camera_title);
            item.description = getString(ResourceIds.StringRes.ivy_permission_camera_des);
            return;
        }
        if (TextUtils.equals(item.permissionName, Manifest.permission.SYSTEM_ALERT_WINDOW)) {

            item.title = getString(ResourceIds.StringRes.ivy_permission_system_alert_window_title);
            item.description = getString(ResourceIds.StringRes.ivy_permission_system_alert_window_des);
            return;
        }

        if (TextUtils.equals(item.permissionName, "ivy.permission.access_service")) {
            item.title = getString(ResourceIds.StringRes.ivy_permission_access_service_title);
            item.description = getString(ResourceIds.StringRes.ivy_permission_access_service_des);
            return;
        }
    }

    public void setFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void initViews() {
        listView = (ListView) findViewById(ResourceIds.IdRes.listview);
        // The footer is added here, before onResume sets the adapter, which older platform
        // versions require for addFooterView. It is inflated with no parent.
        View footView = LayoutInflater.from(this).inflate(ResourceIds.LayoutRes.permission_footview, null);
        listView.addFooterView(footView);
        okButton = (Button) findViewById(ResourceIds.IdRes.permission_ok);
        skipButton = (TextView) findViewById(ResourceIds.IdRes.permission_skip);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Skip and OK take the same path: start the target action if there is one, then finish.
        int id = view.getId();
        if (id == ResourceIds.IdRes.permission_skip) {
            launchAction();
            finish();
        } else if (id == ResourceIds.IdRes.permission_ok) {
            launchAction();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // The next activity is started before super closes this one, so leaving by back reaches
        // the same destination as the buttons.
        launchAction();
        super.onBackPressed();
    }

    private void launchAction() {
        // Covers both a null and an empty action.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // startActivity throws ActivityNotFoundException when nothing handles the action. The
            // error is only logged, so the caller still finishes normally.
            startActivity(intent);
        } catch (Exception e) {
            Log.e("PermissionCenter", "not found activity for intent action=" + action);
        }
    }
}
