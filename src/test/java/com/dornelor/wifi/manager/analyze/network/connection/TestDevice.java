package com.dornelor.wifi.manager.analyze.network.connection;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sets up the device state the screens read: the network, and shadows that record what the
 * framework is asked to do.
 */
public class TestDevice {

    /** Connects Wi-Fi with this SSID (as the framework reports it, quoted) and IPv4 address. */
    public static void wifi(String ssid, String ip) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo info = network(ConnectivityManager.TYPE_WIFI, "WIFI");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Both the active network and the Wi-Fi slot are set, so either query sees Wi-Fi
        // connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        // NetworkToolsTest expects a boost result of 73–77 Mbps from this speed.
        shadowOf(wifiInfo).setLinkSpeed(72);
        // A literal IP address is parsed without a DNS lookup.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ip));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
    }

    /** Mobile data only: Wi-Fi is disconnected. */
    public static void mobile() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        // The Wi-Fi slot is set to disconnected explicitly; otherwise a connection from an earlier
        // wifi() call in the same test would remain.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
    }

    /** No network at all. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how "offline" reads.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
    }

    private static NetworkInfo network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
        // A device always names the network type; the shadow leaves it null.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * Moves the clock on in small steps. While a screen animates, one long idleFor runs only the
     * first of a chain of delayed tasks.
     */
    public static void advance(long millis) {
        // Time moves in 50 ms steps, rounded up: advance(5) idles 50 ms, and advance(2000) takes
        // 40 steps.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper, and lets background threads work, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline uses wall time, because the looper's clock moves only when idled.
        long end = System.nanoTime() + timeoutMillis * 1_000_000;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass gives the looper 100 ms and background threads 20 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Records every package that is asked to be killed. */
    @Implements(ActivityManager.class)
    public static class KilledPackages extends ShadowActivityManager {
        /**
         * This list is static and shared by all tests, so callers must clear it in setUp.
         */
        public static final List<String> killed = new ArrayList<String>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    /** The per-app counters are supported, so the totals that the test sets are read. */
    @Implements(TrafficStats.class)
    public static class CountedTraffic extends ShadowTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            // Every uid reports zero, so only the totals a test sets move the rates.
            return 0;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }
}
