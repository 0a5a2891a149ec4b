/*
 * Asks the user to turn WiFi on. The title shows whatever text the caller passed in the
 * "fromwhere" extra. The open button requests WiFi on through WifiManager and closes the screen,
 * and the back icon just closes it.
 */
package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelor.wifi.manager.analyze.network.connection.R;

public class WifiOpen extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifiopen);
        TextView title = (TextView)findViewById(R.id.tv_title_name);
        Button openButton = (Button)findViewById(R.id.bt_open);
        String fromwhere = getIntent().getStringExtra("fromwhere");
        title.setText(fromwhere);
        // Keeps the activity as a Context, because inside the anonymous listener `this` refers to
        // the listener.
        final Context activity = this;
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
                finish();
            }
        });
        ImageView backIv = (ImageView)findViewById(R.id.iv_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
