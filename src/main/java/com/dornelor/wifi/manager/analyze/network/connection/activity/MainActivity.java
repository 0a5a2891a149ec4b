/*
 * Home screen that sends all six tool buttons to one click handler. The handler maps the clicked
 * view's id to a target screen and starts it. Only the security button adds data to its intent: a
 * flag for the current network, read from the "wifisafe" preferences.
 */
package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.dornelor.wifi.manager.analyze.network.connection.R;

/**
 * Home screen: one button for each tool.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // initViews must run after setContentView, because findViewById returns null before the
        // layout is set.
        initViews();
    }

    @Override
    public void initViews() {
        findViewById(R.id.bt_main_netboost).setOnClickListener(this);
        findViewById(R.id.bt_main_signalboost).setOnClickListener(this);
        findViewById(R.id.bt_main_security).setOnClickListener(this);
        findViewById(R.id.bt_main_onestep).setOnClickListener(this);
        findViewById(R.id.bt_main_devices).setOnClickListener(this);
        findViewById(R.id.bt_main_netmonitor).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == R.id.bt_main_netboost) {
            intent = new Intent(this, NetworkBoost.class);
        } else if (id == R.id.bt_main_signalboost) {
            intent = new Intent(this, SignalBoost.class);
        } else if (id == R.id.bt_main_security) {
            intent = new Intent(this, SecurityCheck.class);
            // The network counts as safe once SecurityCheck or OneStep recorded its SSID, without
            // quotes, in "wifisafe".
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getSSID wraps a UTF-8 network name in double quotes, so "\"Home\"" becomes Home here
            // and matches the preference key.
            String ssid = wifi.getConnectionInfo().getSSID().replaceAll("\"", "");
            // A network that was never recorded reads as false, so by default SecurityCheck
            // receives net_status false.
            intent.putExtra("net_status", getSharedPreferences("wifisafe", Context.MODE_PRIVATE).getBoolean(ssid, false));
        } else if (id == R.id.bt_main_onestep) {
            intent = new Intent(this, OneStep.class);
        } else if (id == R.id.bt_main_devices) {
            intent = new Intent(this, DeviceManage.class);
        } else {
            // This last branch catches any id not listed above; of the six buttons wired in
            // initViews, that is only bt_main_netmonitor.
            intent = new Intent(this, NetMonitor.class);
        }
        startActivity(intent);
    }
}
