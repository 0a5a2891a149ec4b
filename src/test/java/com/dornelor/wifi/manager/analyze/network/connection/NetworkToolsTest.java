/*
 * Drives the boost, monitor, deep-clean and one-step screens under Robolectric against a faked
 * device. TestDevice sets the network, one shadow records each package the screens ask to kill,
 * and another makes per-app traffic counters read as zero. runApp creates a real host process and
 * an installed package so the boost screen's process scan finds it, while entry fills the shared
 * MyApplication.appEntries list directly for screens that only read it. Time moves only through
 * TestDevice.advance and idleUntil, which step the paused main looper, and tearDown destroys the
 * processes and removes the folders the test created.
 */
package com.dornelor.wifi.manager.analyze.network.connection;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelor.wifi.manager.analyze.network.connection.activity.DeepClean;
import com.dornelor.wifi.manager.analyze.network.connection.activity.MainActivity;
import com.dornelor.wifi.manager.analyze.network.connection.activity.NetMonitor;
import com.dornelor.wifi.manager.analyze.network.connection.activity.NetworkBoost;
import com.dornelor.wifi.manager.analyze.network.connection.activity.OneStep;
import com.dornelor.wifi.manager.analyze.network.connection.activity.WifiOpen;
import com.dornelor.wifi.manager.analyze.network.connection.entity.AppItem;
import com.dornelor.wifi.manager.analyze.network.connection.util.ConnectionUtils;
import com.dornelor.wifi.manager.analyze.network.connection.util.NetworkStateMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * These shadows replace ActivityManager and TrafficStats for every test here, so kills are
 * recorded instead of carried out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestDevice.KilledPackages.class, TestDevice.CountedTraffic.class})
public class NetworkToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Both lists exist only for tearDown: each process started and each folder this test created
    // is added here.
    private final List<Process> processes = new ArrayList<Process>();
    private final List<File> madeFolders = new ArrayList<File>();

    @Before
    public void setUp() throws Exception {
        // Time moves only as a test says, even while the screens animate.
        ShadowChoreographer.setPaused(true);
        // Clears the cached singleton so each test builds a fresh monitor instead of reusing one
        // left from an earlier test.
        ReflectionHelpers.setStaticField(NetworkStateMonitor.class, "instance", null);
        // The list is static and outlives a test, so without this each test would also see kills
        // from the tests before it.
        TestDevice.KilledPackages.killed.clear();
        // Also static and read by the screens; a fresh empty list keeps one test's apps out of the
        // next.
        MyApplication.appEntries = new ArrayList<AppItem>();
        TestDevice.wifi("\"Home\"", "127.0.0.5");
    }

    @After
    public void tearDown() {
        for (Process process : processes) {
            process.destroy();
        }
        // Deletes in reverse creation order so each child folder goes before its parent, since
        // File.delete does not remove a folder that still has contents.
        for (int i = madeFolders.size() - 1; i >= 0; i--) {
            madeFolders.get(i).delete();
        }
    }

    /** Starts a real process that AndroidProcesses takes for the app, and installs the app. */
    private void runApp(String packageName, String label, boolean system) throws Exception {
        // Only folders that mkdir really created are recorded, so folders already present on the
        // host are left in place after the test.
        makeFolder(new File("/data"));
        makeFolder(new File("/data/data"));
        makeFolder(new File("/data/data", packageName));
        // exec -a replaces bash with cat and sets its argv[0] to the package name, so the process
        // is listed under that name; cat waits on its open stdin and stays alive until tearDown
        // destroys it.
        processes.add(new ProcessBuilder("bash", "-c", "exec -a " + packageName + " cat").start());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // With FLAG_SYSTEM set the package counts as a system app, which the boost screen leaves
        // out of its list.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void makeFolder(File folder) {
        if (folder.mkdir()) {
            madeFolders.add(folder);
        }
    }

    private NetworkBoost startBoost(Intent intent) throws Exception {
        final NetworkBoost boost = Robolectric.buildActivity(NetworkBoost.class, intent).setup().get();
        // The clean button becomes visible only once loading is done; the loader runs on another
        // thread, so this polls with real sleeps for up to 15 seconds.
        TestDevice.idleUntil(() -> boost.findViewById(R.id.bt_clean).getVisibility() == View.VISIBLE, 15000);
        return boost;
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView builds a new row each time, so labels are read from
            // fresh views rather than recycled ones.
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.ram_item_lable)).getText().toString());
        }
        return labels;
    }

    private static int tick(View row) {
        // Returns the resource id the tick image was created from, e.g. R.mipmap.netselect for a
        // ticked row and R.mipmap.netnoselect for an unticked one.
        return shadowOf(((ImageView) row.findViewById(R.id.check_iv)).getDrawable()).getCreatedFromResId();
    }

    private static AppItem entry(String name, String processName) {
        AppItem item = new AppItem();
        item.setName(name);
        // The path field holds the process name; the stop button later hands this value to
        // DeepClean as the "processname" extra.
        item.setPath(processName);
        item.setSelected(true);
        item.setUrl("0 KB/s");
        item.setExtra("0 KB/s");
        return item;
    }

    private List<View> overlays() {
        List<View> overlays = new ArrayList<View>();
        // Overlays are views added straight to the window manager rather than activity windows;
        // one that holds tv_deepclean_name is the deep-clean overlay.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.tv_deepclean_name) != null) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void networkBoostListsRunningUserAppsAndStopsThemAll() throws Exception {
        runApp("com.example.one", "One", false);
        runApp("com.example.two", "Two", false);
        runApp("com.example.sys", "Sys", true);
        NetworkBoost boost = startBoost(new Intent(app, NetworkBoost.class).putExtra("notify", true));

        ListView list = boost.findViewById(R.id.lv_ram);
        // Compared as sets because the row order is not fixed; the system app Sys must be absent.
        assertEquals(new HashSet<String>(Arrays.asList("One", "Two")), new HashSet<String>(labels(list)));
        // Rows start out ticked.
        assertEquals(R.mipmap.netselect, tick(list.getAdapter().getView(0, null, list)));
        List<String> running = new ArrayList<String>();
        for (AppItem item : MyApplication.appEntries) {
            running.add(item.getPath());
        }
        assertEquals(new HashSet<String>(Arrays.asList("com.example.one", "com.example.two")), new HashSet<String>(running));

        boost.findViewById(R.id.bt_clean).performClick();
        // Clicking clean kills exactly the packages that appEntries held, at once, before any time
        // passes.
        assertEquals(new HashSet<String>(running), new HashSet<String>(TestDevice.KilledPackages.killed));
        TestDevice.advance(2000);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.net_best), text(boost, R.id.tv_net_result));
        // TestDevice sets the Wi-Fi link speed to 72; the figure shown here must fall between 73
        // and 77 Mbps.
        assertTrue(text(boost, R.id.tv_net_speed).matches("7[3-7]Mbps"));
        assertEquals(View.VISIBLE, boost.findViewById(R.id.ll_bt_ok).getVisibility());

        boost.findViewById(R.id.bt_net_ok).performClick();
        Intent home = shadowOf(boost).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries "secjump" as true, and the boost screen finishes itself.
        assertTrue(home.getBooleanExtra("secjump", false));
        assertTrue(boost.isFinishing());
    }

    @Test
    public void networkBoostKeepsAnUntickedApp() throws Exception {
        runApp("com.example.one", "One", false);
        runApp("com.example.two", "Two", false);
        NetworkBoost boost = startBoost(new Intent(app, NetworkBoost.class));
        ListView list = boost.findViewById(R.id.lv_ram);
        // Row 0 may be either app, so its label is read first, and the expected kill is the other
        // package.
        View row = list.getAdapter().getView(0, null, list);
        String kept = ((TextView) row.findViewById(R.id.ram_item_lable)).getText().toString();

        // Tapping a row toggles its tick off.
        row.performClick();
        assertEquals(R.mipmap.netnoselect, tick(row));
        boost.findViewById(R.id.bt_clean).performClick();
        TestDevice.advance(2000);

        assertEquals(Arrays.asList(kept.equals("One") ? "com.example.two" : "com.example.one"),
                TestDevice.KilledPackages.killed);
        // After the clean, only the unticked app stays in the list.
        assertEquals(Arrays.asList(kept), labels(list));
        assertEquals(app.getString(R.string.net_best), text(boost, R.id.tv_net_result));
    }

    @Test
    public void networkBoostFillsItsListOnTheUiThreadAndStopsSpinningWhenLeftMidClean() throws Exception {
        runApp("com.example.one", "One", false);
        runApp("com.example.two", "Two", false);
        ActivityController<NetworkBoost> controller = Robolectric.buildActivity(NetworkBoost.class).setup();
        final NetworkBoost boost = controller.get();
        ListView list = boost.findViewById(R.id.lv_ram);
        // The loader runs on while the UI thread stands still, so the list the screen reads stays as it is.
        int shown = list.getAdapter().getCount();
        // Real time passes for the background loader while the main looper does not run, so the
        // count must not change.
        Thread.sleep(1200);
        assertEquals(shown, list.getAdapter().getCount());
        TestDevice.idleUntil(() -> boost.findViewById(R.id.bt_clean).getVisibility() == View.VISIBLE, 15000);
        // Both running apps appear only after the looper runs the loader's posted result.
        assertEquals(2, list.getAdapter().getCount());

        boost.findViewById(R.id.bt_clean).performClick();
        // Leaves the screen in the middle of the clean, then tears the activity down.
        boost.findViewById(R.id.iv_net_back).performClick();
        controller.pause().stop().destroy();
        TestDevice.advance(2500);
        View spinner = boost.findViewById(R.id.iv_net_checkroll);
        // The rotation after 2.5 s is the baseline; a spinner still animating would change it
        // within the next 500 ms.
        float rotation = spinner.getRotation();
        TestDevice.advance(500);
        assertEquals(rotation, spinner.getRotation(), 0f);
    }

    @Test
    public void networkBoostWithNothingRunningShowsTheResultAtOnce() throws Exception {
        NetworkBoost boost = startBoost(new Intent(app, NetworkBoost.class));
        // With no apps found, the result shows without pressing clean, the list panel is hidden
        // and the OK row is visible.
        assertEquals(app.getString(R.string.net_best), text(boost, R.id.tv_net_result));
        assertEquals(View.GONE, boost.findViewById(R.id.ll_ram_list).getVisibility());
        assertEquals(View.VISIBLE, boost.findViewById(R.id.ll_bt_ok).getVisibility());
    }

    @Test
    public void networkBoostWithoutAnyNetworkOpensWifiOpen() {
        // No active network at all, not just Wi-Fi off.
        TestDevice.offline();
        NetworkBoost boost = Robolectric.setupActivity(NetworkBoost.class);
        // The screen redirects to WifiOpen and finishes instead of scanning.
        assertEquals(WifiOpen.class.getName(), shadowOf(boost).getNextStartedActivity().getComponent().getClassName());
        assertTrue(boost.isFinishing());
    }

    @Test
    public void netMonitorShowsSpeedAndRunningAppsAndReloadsOnNetworkChange() throws Exception {
        MyApplication.appEntries.add(entry("One", "com.example.one"));
        MyApplication.appEntries.add(entry("Two", "com.example.two"));
        // Both totals start at 1000 before the screen takes its first sample, so the first rates
        // measure only the later change.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        ActivityController<NetMonitor> controller = Robolectric.buildActivity(NetMonitor.class).setup();
        NetMonitor monitor = controller.get();

        // The SSID shows without the quotes the framework reports.
        assertEquals("Home", text(monitor, R.id.tv_netmon_ssid));
        ListView list = monitor.findViewById(R.id.lv_netmon);
        assertEquals(2, list.getAdapter().getCount());
        // Rows follow appEntries order, so row 1 is "Two".
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Two", ((TextView) row.findViewById(R.id.tv_netmonitem_name)).getText().toString());

        // The rate divides by the wall-clock gap between samples, so only its band is checked.
        ShadowTrafficStats.setTotalRxBytes(1000 + 512000000);
        // Guarantees a real gap of at least 5 ms between samples; 512,000,000 bytes over a gap
        // between 5 ms and a few seconds lands in the MB or GB band.
        Thread.sleep(5);
        TestDevice.advance(5000);
        assertTrue(text(monitor, R.id.tv_netmon_down).matches("[0-9.]+ (MB|GB)/s"));
        // The transmit total did not change, so upload reads zero.
        assertEquals("0 B/s", text(monitor, R.id.tv_netmon_up));
        TestDevice.advance(5000);
        // With no new bytes in the next interval, download drops back to zero, which shows the
        // rate comes from the change between samples and not from the total.
        assertEquals("0 B/s", text(monitor, R.id.tv_netmon_down));

        MyApplication.appEntries.add(entry("Three", "com.example.three"));
        // A connectivity broadcast makes the resumed screen reload its rows from appEntries, which
        // picks up "Three".
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());

        // Once the screen is paused, the broadcast no longer reloads the list, so "Four" is not
        // shown.
        controller.pause();
        MyApplication.appEntries.add(entry("Four", "com.example.four"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void netMonitorOnMobileWithNoAppsShowsOperatorAndNonePanel() {
        TestDevice.mobile();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // On mobile data the name field shows the SIM operator instead of an SSID.
        shadowOf(telephony).setSimOperatorName("Carrier");
        NetMonitor monitor = Robolectric.setupActivity(NetMonitor.class);

        assertEquals("Carrier", text(monitor, R.id.tv_netmon_ssid));
        // With no apps, the none panel is hidden at first and appears only after a delay; here it
        // is visible 2 s later.
        assertEquals(View.GONE, monitor.findViewById(R.id.ll_netmon_none).getVisibility());
        TestDevice.advance(2000);
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.ll_netmon_none).getVisibility());
        assertEquals(View.GONE, monitor.findViewById(R.id.iv_empty).getVisibility());
    }

    @Test
    public void netMonitorOpenedOfflineTakesWifiConnectingLater() throws Exception {
        TestDevice.offline();
        NetMonitor monitor = Robolectric.setupActivity(NetMonitor.class);
        // Opened without a network, the screen shows its unconnected panel and must then react to
        // a later connectivity broadcast.
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.ll_netmon_unconnect).getVisibility());
        TestDevice.wifi("\"Home\"", "127.0.0.5");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestDevice.advance(100);
        // Within 100 ms of Wi-Fi connecting, the empty image is hidden.
        assertEquals(View.GONE, monitor.findViewById(R.id.iv_empty).getVisibility());
    }

    @Test
    public void stopOnAMonitorRowDeepCleansThatProcess() {
        MyApplication.appEntries.add(entry("One", "com.example.one"));
        MyApplication.appEntries.add(entry("Two", "com.example.two"));
        NetMonitor monitor = Robolectric.setupActivity(NetMonitor.class);
        ListView list = monitor.findViewById(R.id.lv_netmon);
        // Stopping row 0 hands its process name to DeepClean and closes the monitor.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_netmonitem_stop).performClick();
        Intent intent = shadowOf(monitor).getNextStartedActivity();
        assertEquals(DeepClean.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.one", intent.getStringExtra("processname"));
        assertTrue(monitor.isFinishing());

        ActivityController<DeepClean> controller = Robolectric.buildActivity(DeepClean.class, intent).setup();
        List<View> overlays = overlays();
        // DeepClean shows a single window of type TYPE_APPLICATION_OVERLAY that names the process.
        assertEquals(1, overlays.size());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) overlays.get(0).getLayoutParams()).type);
        assertEquals("com.example.one",
                ((TextView) overlays.get(0).findViewById(R.id.tv_deepclean_name)).getText().toString());
        // The kill happens during setup, and that process's entry is removed from appEntries,
        // leaving one of the two.
        assertEquals(Arrays.asList("com.example.one"), TestDevice.KilledPackages.killed);
        assertEquals(1, MyApplication.appEntries.size());

        TestDevice.advance(2000);
        // After 2 s DeepClean returns to NetMonitor; destroying DeepClean must also remove its
        // overlay.
        Intent back = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NetMonitor.class.getName(), back.getComponent().getClassName());
        controller.destroy();
        assertTrue(overlays().isEmpty());

        // A monitor built from that return intent lists only the entry that remained.
        NetMonitor again = Robolectric.buildActivity(NetMonitor.class, back).setup().get();
        ListView rows = again.findViewById(R.id.lv_netmon);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Two", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.tv_netmonitem_name)).getText().toString());
    }

    @Test
    public void oneStepRunsEveryStageStopsTheAppsAndRecordsTheNetworkSafe() {
        MyApplication.appEntries.add(entry("One", "com.example.one"));
        MyApplication.appEntries.add(entry("Two", "com.example.two"));
        OneStep oneStep = Robolectric.setupActivity(OneStep.class);

        // After 6.5 s the security stage has given way to the signal stage, and no app has been
        // stopped yet.
        TestDevice.advance(6500);
        assertEquals(View.GONE, oneStep.findViewById(R.id.rl_security).getVisibility());
        assertEquals(View.VISIBLE, oneStep.findViewById(R.id.rl_signal).getVisibility());
        assertTrue(TestDevice.KilledPackages.killed.isEmpty());

        TestDevice.advance(4000);
        // By 10.5 s every entry has been killed in appEntries order, while the OK button is still
        // hidden.
        assertEquals(Arrays.asList("com.example.one", "com.example.two"), TestDevice.KilledPackages.killed);
        assertEquals(View.GONE, oneStep.findViewById(R.id.bt_signal_ok).getVisibility());

        TestDevice.advance(5000);
        // By 15.5 s the result text shows; OK then stores the SSID "Home", without quotes, as safe
        // in "wifisafe", the value the home screen's security button reads.
        assertEquals(app.getString(R.string.alloptimise), text(oneStep, R.id.tv_signal_result));
        oneStep.findViewById(R.id.bt_signal_ok).performClick();
        assertTrue(app.getSharedPreferences("wifisafe", Context.MODE_PRIVATE).getBoolean("Home", false));
        Intent home = shadowOf(oneStep).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void formatSpeedPicksItsBand() {
        // Zero and negative values both give "0 B/s", and 999 stays in bytes. 1500 gives "1.5
        // KB/s" and 5000000 gives "5 MB/s", with trailing zeros dropped, while 2000000000 gives
        // "1.86 GB/s".
        assertEquals("0 B/s", ConnectionUtils.formatSpeed(0));
        assertEquals("0 B/s", ConnectionUtils.formatSpeed(-5));
        assertEquals("999 B/s", ConnectionUtils.formatSpeed(999));
        assertEquals("1.5 KB/s", ConnectionUtils.formatSpeed(1500));
        assertEquals("5 MB/s", ConnectionUtils.formatSpeed(5000000));
        assertEquals("1.86 GB/s", ConnectionUtils.formatSpeed(2000000000L));
    }
}
