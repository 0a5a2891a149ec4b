/*
 * Pairs a NetworkStatsManager with an int network type in package-private fields set by the
 * constructor; the class targets API level 23 (Android M).
 */
package com.dornelor.wifi.manager.analyze.network.connection.util;

import android.annotation.TargetApi;
import android.app.usage.NetworkStatsManager;
import android.os.Build;

/**
 * @Description 联网流量持有
 */
@TargetApi(Build.VERSION_CODES.M)
public class NetworkStatsHolder {
    NetworkStatsManager statsManager;
    int networkType;
    public NetworkStatsHolder(NetworkStatsManager statsManager, int networkType) {
        this.statsManager = statsManager;
        this.networkType = networkType;
    }
}
