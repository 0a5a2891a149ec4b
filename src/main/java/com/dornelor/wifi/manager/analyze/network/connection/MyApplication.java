package com.dornelor.wifi.manager.analyze.network.connection;

import android.app.Application;

import com.dornelor.wifi.manager.analyze.network.connection.entity.AppInfoEntity;
import com.dornelor.wifi.manager.analyze.network.connection.entity.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the lists the screens share: the devices found by the last scan (DeviceManage, read by
 * DeviceDetail) and the running apps NetworkBoost found (read by NetMonitor and OneStep).
 */
public class MyApplication extends Application {
    /**
     * Static, so the list lives as long as the process rather than any one screen, and starts
     * empty in each new process.
     */
    public static List<AppInfoEntity> scannedDevices = new ArrayList<AppInfoEntity>();
    /**
     * Entries leave this list by path, as DeepClean does when it stops a process.
     */
    public static List<AppItem> appEntries = new ArrayList<AppItem>();
}
