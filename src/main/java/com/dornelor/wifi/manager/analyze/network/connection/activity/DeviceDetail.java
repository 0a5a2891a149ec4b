/*
 * Shows one scanned device and lets the user toggle its familiar flag and edit its note. onCreate
 * calls initViews before reading the extra, because every later step writes into the views it
 * looks up. The loop fills the labels from the first entity whose path equals the MAC extra and
 * keeps that entity in deviceInfo. Both click handlers then write through that same object and
 * through SharedPreferences, so DeviceManage sees each change. When no entity matches, the labels
 * keep their layout text and deviceInfo stays null.
 */
package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.dornelor.wifi.manager.analyze.network.connection.MyApplication;
import com.dornelor.wifi.manager.analyze.network.connection.R;
import com.dornelor.wifi.manager.analyze.network.connection.entity.AppInfoEntity;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;

/**
 * Detail screen for one scanned device, found by the "mac" extra among MyApplication.scannedDevices.
 * Notes, "familiar" flags and first-seen times are kept in SharedPreferences keyed by the MAC
 * string.
 */
public class DeviceDetail extends BaseActivity {

    private TextView noteText;
    private TextView brandText;
    private TextView netNameText;
    private TextView ipText;
    private TextView macText;
    private TextView addTimeText;
    private TextView upTimeText;
    private Button checkButton;
    private ImageView backImage;
    /**
     * The matching entity from MyApplication.scannedDevices, held by reference, so setEnabled and
     * setName here also change what the list adapter shows; it stays null when nothing matched.
     */
    private AppInfoEntity deviceInfo;
    /**
     * The MAC string from the intent; it is also the key into the device_note preferences, which
     * the note dialog reads even when no entity matched.
     */
    private String mac;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.devicedetail);
        // Must run first, since every view field is null until initViews assigns it.
        this.initViews();
        mac = this.getIntent().getStringExtra("mac");
        // Linear search that stops at the first match, so with duplicate MACs (for example several
        // hosts whose ARP lookup fell back to all zeros) the earliest added entry is shown.
        for (AppInfoEntity appInfoEntity : MyApplication.scannedDevices) {
            // A null mac extra never matches, because equals(null) is false, which leaves
            // deviceInfo null.
            if (appInfoEntity.getPath().equals(mac)) {
                deviceInfo = appInfoEntity;
                // An empty name means no note was saved for this MAC, so the placeholder string is
                // shown instead.
                if ("".equals(appInfoEntity.getName()))
                    noteText.setText(getResources().getString(R.string.unwrite));
                else
                    noteText.setText(appInfoEntity.getName());
                // The entity's generic fields are reused as DeviceManage fills them: title holds
                // the vendor looked up from the MAC prefix, summary the host name, detail the IP,
                // path the MAC and url the first-seen time.
                brandText.setText(appInfoEntity.getTitle());
                netNameText.setText(appInfoEntity.getSummary());
                ipText.setText(appInfoEntity.getDetail());
                macText.setText(appInfoEntity.getPath());
                addTimeText.setText(appInfoEntity.getUrl());
                // This label shows the current time at the moment the screen opens, in short date
                // and time style, not a value stored on the entity.
                upTimeText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT).format(new Date()));
                // Enabled true is shown as familiar with a blue button, and false as strange with
                // a gray one; the click handler below switches between exactly these two states.
                if (appInfoEntity.getEnabled()) {
                    checkButton.setText(this.getResources().getString(R.string.similar));
                    checkButton.setBackgroundResource(R.drawable.button_blue);
                } else {
                    checkButton.setText(this.getResources().getString(R.string.strange));
                    checkButton.setBackgroundResource(R.drawable.button_gray);
                }
                break;
            }
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceDetail.this.finish();
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSdk.track("点击熟悉陌生开关", "DeviceDetail","", 1);
                // This flips the in-memory entity and the "device_checked" preference together, so
                // the list screen shows the same state when it reloads scannedDevices. Without a
                // matching device there is nothing to flip.
                if (deviceInfo == null) {
                    return;
                }
                if (deviceInfo.getEnabled()) {
                    deviceInfo.setEnabled(false);
                    // The key is the entity's path, which equals the mac extra, so DeviceManage
                    // reads this same flag back on its next scan.
                    DeviceDetail.this.getSharedPreferences("device_checked",MODE_PRIVATE).edit().putBoolean(deviceInfo.getPath(), false).commit();
                    checkButton.setText(DeviceDetail.this.getResources().getString(R.string.strange));
                    checkButton.setBackgroundResource(R.drawable.button_gray);
                } else {
                    deviceInfo.setEnabled(true);
                    DeviceDetail.this.getSharedPreferences("device_checked",MODE_PRIVATE).edit().putBoolean(deviceInfo.getPath(), true).commit();
                    checkButton.setText(DeviceDetail.this.getResources().getString(R.string.similar));
                    checkButton.setBackgroundResource(R.drawable.button_blue);
                }
            }
        });

        noteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSdk.track("点击添加备注", "DeviceDetail","", 1);
                final AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetail.this);
                builder.setTitle("");
                builder.setMessage(getResources().getString(R.string.addbeizhu));
                final EditText noteInput = new EditText(DeviceDetail.this);
                // The input is pre-filled from device_note under the intent MAC rather than from
                // the entity name, so the dialog works even when deviceInfo is null.
                final SharedPreferences pref = getSharedPreferences("device_note",MODE_PRIVATE);
                noteInput.setText(pref.getString(mac, ""));
                builder.setView(noteInput);

                builder.setPositiveButton(R.string.netboost_complete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty input is saved as an empty note; the list then falls back to
                        // its brand-based label, while this screen shows the empty text.
                        String value = noteInput.getText().toString();

                        if (value == null) {
                            try {
                                // Reflection sets a field named mShowing on the dialog's
                                // superclass; any failure, such as the field not existing, is only
                                // printed, and the toast below still shows.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Toast.makeText(DeviceDetail.this, R.string.password_error,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(mac, value);
                        editor.commit();

                        noteText.setText(value);
                        // The shared entity, when there is one, is updated as well as the
                        // preference, so the list shows the new note without a rescan.
                        if (deviceInfo != null)
                            deviceInfo.setName(value);

                        // After saving, mShowing is set to true through the same reflective
                        // lookup; if the lookup throws, only the stack trace is printed and the
                        // save above has already happened.
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                    "mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Cancel stores nothing; it only sets the same reflective flag.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                    "mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                builder.create();
                // Builder.show() creates and displays its own dialog; the one returned by create()
                // above is not kept.
                builder.show();
            }
        });
    }

    @Override
    public void initViews() {
        // Each lookup depends on the layout that onCreate set with setContentView; before that
        // call every findViewById returns null.
        noteText = (TextView) this.findViewById(R.id.tv_devicedetail_note);
        brandText = (TextView) this.findViewById(R.id.tv_devicedetail_brand);
        netNameText = (TextView) this.findViewById(R.id.tv_devicedetail_netname);
        ipText = (TextView) this.findViewById(R.id.tv_devicedetail_ip);
        macText = (TextView) this.findViewById(R.id.tv_devicedetail_mac);
        addTimeText = (TextView) this.findViewById(R.id.tv_devicedetail_addtime);
        upTimeText = (TextView) this.findViewById(R.id.tv_devicedetail_uptime);
        checkButton = (Button) this.findViewById(R.id.bt_devicedetail_check);
        backImage = (ImageView) this.findViewById(R.id.iv_devicedetail_back);
    }

}
