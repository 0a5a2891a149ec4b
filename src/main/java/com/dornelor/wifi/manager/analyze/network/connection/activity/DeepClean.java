/*
 * Builds an overlay container, fills it with the deepclean layout showing the name from the
 * "processname" extra, and adds it to the window. It then asks ActivityManager to kill that name's
 * background processes and drops each matching entry from the shared MyApplication.appEntries
 * list, so other screens stop listing it. A delayed task opens NetMonitor and finishes. The
 * handler and the container are kept in fields so onDestroy can cancel that task and remove the
 * overlay.
 */
package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dornelor.wifi.manager.analyze.network.connection.MyApplication;
import com.dornelor.wifi.manager.analyze.network.connection.R;
import com.dornelor.wifi.manager.analyze.network.connection.customview.DeepCleanWidgetContainer;
import com.dornelor.wifi.manager.analyze.network.connection.entity.AppItem;

import java.util.Iterator;

/**
 * Stops the process named by the "processname" extra under a full-screen overlay, then goes back
 * to NetMonitor.
 */
public class DeepClean extends BaseActivity {
    private DeepCleanWidgetContainer container;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String processName = getIntent().getStringExtra("processname");
        // The container is built on the application context, and the layout is inflated into it
        // before it is added to the window.
        container = new DeepCleanWidgetContainer.ContainerBuilder().build(getApplicationContext());
        LayoutInflater.from(this).inflate(R.layout.deepclean, container);
        ((TextView) container.findViewById(R.id.tv_deepclean_name)).setText(processName);
        container.addToWindow();

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(processName);
        // Entries are removed through the Iterator because calling remove on the list inside a
        // for-each loop would throw ConcurrentModificationException. Every entry whose path equals
        // the name is dropped, not only the first one.
        for (Iterator<AppItem> it = MyApplication.appEntries.iterator(); it.hasNext(); ) {
            if (it.next().getPath().equals(processName)) {
                it.remove();
            }
        }

        handler = new Handler();
        // After 2000 ms NetMonitor is started and this activity finishes; onDestroy then removes
        // the overlay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(DeepClean.this, NetMonitor.class));
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving early also takes the overlay down.
        handler.removeCallbacksAndMessages(null);
        container.removeFromWindow();
    }
}
