/*
 * Robolectric tests for DeviceManage and DeviceDetail. Devices are either put straight into
 * MyApplication.scannedDevices with the device helper, or found by a real refresh scan of the
 * loopback range, since setUp fakes a Wi-Fi address of 127.0.0.5. The tests check each row's label
 * (a saved note if there is one, otherwise Apple, Android or unknown by vendor), the familiar flag
 * kept in "device_checked" under the MAC, and the note kept in "device_note". They also check that
 * the brand resource file agrees with the brand lists in DeviceManage.
 */
package com.dornelor.wifi.manager.analyze.network.connection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelor.wifi.manager.analyze.network.connection.activity.DeviceDetail;
import com.dornelor.wifi.manager.analyze.network.connection.activity.DeviceManage;
import com.dornelor.wifi.manager.analyze.network.connection.activity.MainActivity;
import com.dornelor.wifi.manager.analyze.network.connection.entity.AppInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device scan and device detail. Scans reach only this machine: the Wi-Fi address is loopback. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * The tests expect one row for each of these hosts and no more.
     */
    private static final int LOOPBACK_HOSTS = 253; // 127.0.0.1..254 without our own .5
    /** The MAC DeviceManage reads for a host missing from /proc/net/arp, as every loopback host is. */
    private static final String NO_ARP_ROW = "00:00:00:00:00:00";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestDevice.wifi("\"Home\"", "127.0.0.5");
        // The list is static and outlives each test in the same process, so it is emptied before
        // every test.
        MyApplication.scannedDevices.clear();
        main = Robolectric.setupActivity(MainActivity.class);
    }

    private ActivityController<DeviceManage> openDevices() {
        main.findViewById(R.id.bt_main_devices).performClick();
        // setup runs the full create-to-resume sequence; the controller is returned so a test can
        // later pause, stop and restart the screen.
        return Robolectric.buildActivity(DeviceManage.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Fills an entity the way the screens read one: name is the user's note, title the vendor,
     * summary the host name, detail the IP, path the MAC, url the time it was added, and enabled
     * whether it is familiar. It is appended to the shared list before any screen opens.
     */
    private static AppInfoEntity device(String note, String vendor, String ip, String mac, boolean familiar) {
        AppInfoEntity d = new AppInfoEntity();
        d.setName(note);
        d.setTitle(vendor);
        d.setSummary("host-" + ip);
        d.setDetail(ip);
        d.setPath(mac);
        d.setUrl("1/2/25, 9:00 AM");
        d.setEnabled(familiar);
        MyApplication.scannedDevices.add(d);
        return d;
    }

    private static View row(DeviceManage devices, int position) {
        ListView list = devices.findViewById(R.id.lv_device);
        // The row comes from the adapter rather than the ListView's children, so rows off screen
        // can be read too; passing null as the old view makes it inflate a new row each time.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String count(DeviceManage devices) {
        return ((TextView) devices.findViewById(R.id.tv_devicemanage_devicecount)).getText().toString();
    }

    private String string(int id) {
        return main.getString(id);
    }

    /**
     * Taps refresh and waits until every loopback host is counted (host names come from the
     * tests' hosts file, see pom.xml, so no lookup leaves the machine), then one more tick so the
     * list copy is taken after the last host was added.
     */
    private static void scan(DeviceManage devices) throws InterruptedException {
        devices.findViewById(R.id.iv_devicemanage_refresh).performClick();
        // The wait is bounded at 45000 ms, and the count label reaches 253 only once every host
        // has been added.
        TestDevice.idleUntil(() -> count(devices).equals(String.valueOf(LOOPBACK_HOSTS)), 45000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Properties brandFile() throws IOException {
        Properties brands = new Properties();
        try (InputStream in = main.getResources().openRawResource(R.raw.brand)) {
            // Each key is expected to be a six-hex-digit prefix of a MAC address, and each value a
            // vendor name.
            brands.load(in);
        }
        return brands;
    }

    @SuppressWarnings("unchecked")
    private static List<String> brandList(String field) {
        // appleBrands and androidBrands are static fields of DeviceManage, read by reflection and
        // compared against lowercased vendor names.
        return (List<String>) ReflectionHelpers.getStaticField(DeviceManage.class, field);
    }

    @Test
    public void brandLabelIsAppleAndroidOrUnknownAndNoteWins() {
        // All rows share one MAC, so each row's label depends only on its vendor and note.
        String mac = "aa:bb:cc:00:00:01";
        device("", "Apple", "127.0.0.11", mac, true);
        device("", "Samsung", "127.0.0.12", mac, false);
        device("", "Xiaomi Communications", "127.0.0.13", mac, false);
        device("", "TP-LINK Technologies", "127.0.0.14", mac, false);
        device("", main.getString(R.string.unknow), "127.0.0.15", mac, false);
        device("Kitchen TV", "Apple", "127.0.0.16", mac, false);

        DeviceManage devices = openDevices().get();
        assertEquals("6", count(devices));
        // Expected labels: Apple gives apple; Samsung and Xiaomi give android; TP-LINK and the
        // unknown placeholder give unknown device; a non-empty note replaces the brand label, even
        // for Apple.
        String[] labels = {string(R.string.apple), string(R.string.android), string(R.string.android),
                string(R.string.unknowdevice), string(R.string.unknowdevice), "Kitchen TV"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], text(row(devices, i), R.id.tv_deviceitem_name));
            assertEquals("127.0.0.1" + (i + 1), text(row(devices, i), R.id.tv_deviceitem_ip));
            // Only the first device was added as familiar, so only row 0 shows similar.
            assertEquals(string(i == 0 ? R.string.similar : R.string.strange), text(row(devices, i), R.id.bt_deviceitem_check));
        }
    }

    @Test
    public void brandFileKeysAreOuisAndPhoneVendorsMatchBrandLists() throws IOException {
        Properties brands = brandFile();
        List<String> apple = brandList("appleBrands");
        List<String> android = brandList("androidBrands");
        // Matching runs on the whole lowercased value, and \b means the maker's name must end a
        // word: "lg electronics" matches, "lgx" does not.
        Pattern phoneMaker = Pattern.compile("(apple|samsung|motorola|xiaomi|lenovo|meizu|htc|huawei|zte|vivo|oppo"
                + "|bbk|lg|sony|oneplus|smartisan|gionee)\\b.*");
        Set<String> appleFound = new HashSet<String>();
        Set<String> androidFound = new HashSet<String>();
        assertFalse(brands.isEmpty());
        for (String key : brands.stringPropertyNames()) {
            // Keys must be exactly six lowercase hex digits; an uppercase key or one with
            // separators fails.
            assertTrue("key " + key, key.matches("[0-9a-f]{6}"));
            String vendor = brands.getProperty(key).toLowerCase();
            assertFalse("vendor of " + key, vendor.trim().isEmpty());
            // Every phone maker's vendor name, lowercased, must appear exactly as written in one
            // of the two brand lists.
            if (phoneMaker.matcher(vendor).matches()) {
                assertTrue(vendor + " is in no brand list", apple.contains(vendor) || android.contains(vendor));
            }
            if (apple.contains(vendor)) {
                appleFound.add(vendor);
            }
            if (android.contains(vendor)) {
                androidFound.add(vendor);
            }
        }
        // Exactly one Apple vendor spelling is allowed in the file, and at least five Android ones
        // are required.
        assertEquals(1, appleFound.size());
        assertTrue(androidFound.toString(), androidFound.size() >= 5);
    }

    @Test
    public void refreshListsEveryReachableLoopbackHostWithVendorAndFamiliarity() throws Exception {
        String mac = NO_ARP_ROW;
        // The expected vendor is found by removing the colons, taking the first six hex digits,
        // lowercasing them and looking them up in the brand file, with the unknown string as the
        // fallback; the label then follows from the brand lists.
        String vendor = brandFile().getProperty(mac.replace(":", "").substring(0, 6).toLowerCase(), string(R.string.unknow));
        String v = vendor.toLowerCase();
        String label = string(brandList("appleBrands").contains(v) ? R.string.apple
                : brandList("androidBrands").contains(v) ? R.string.android : R.string.unknowdevice);
        // commit writes synchronously, so the familiar flag for this MAC is stored before the
        // screen reads it and every scanned row must show similar.
        main.getSharedPreferences("device_checked", Context.MODE_PRIVATE).edit().putBoolean(mac, true).commit();

        DeviceManage devices = openDevices().get();
        // Nothing is listed before refresh, since setUp emptied the shared list.
        assertEquals("0", count(devices));
        scan(devices);

        Set<String> ips = new HashSet<String>();
        ListView list = devices.findViewById(R.id.lv_device);
        // The adapter holds one row per host; the set comparison below, with this count, also
        // rules out duplicates.
        assertEquals(LOOPBACK_HOSTS, list.getAdapter().getCount());
        for (int i = 0; i < LOOPBACK_HOSTS; i++) {
            View row = row(devices, i);
            ips.add(text(row, R.id.tv_deviceitem_ip));
            assertEquals(label, text(row, R.id.tv_deviceitem_name));
            assertEquals(string(R.string.similar), text(row, R.id.bt_deviceitem_check));
        }
        Set<String> expected = new HashSet<String>();
        for (int host = 1; host <= 254; host++) {
            expected.add("127.0.0." + host);
        }
        // The device's own address is not part of the scan.
        expected.remove("127.0.0.5");
        assertEquals(expected, ips);
        // The scan fills the shared list that DeviceDetail later reads from.
        for (AppInfoEntity d : MyApplication.scannedDevices) {
            assertEquals(vendor, d.getTitle());
            assertEquals(mac, d.getPath());
        }
    }

    @Test
    public void detailTogglesFamiliarAndSavesNoteSeenInListAndAfterRescan() throws Exception {
        String mac = NO_ARP_ROW;
        device("", "Samsung", "127.0.0.9", mac, false);
        ActivityController<DeviceManage> devicesController = openDevices();
        DeviceManage devices = devicesController.get();
        assertEquals(string(R.string.android), text(row(devices, 0), R.id.tv_deviceitem_name));

        // Clicking a row opens DeviceDetail with the device's MAC as the "mac" extra.
        row(devices, 0).findViewById(R.id.ll_deviceitem_main).performClick();
        Intent intent = shadowOf(devices).getNextStartedActivity();
        assertEquals(mac, intent.getStringExtra("mac"));
        // Pausing and stopping the list screen mirrors leaving it, so the later restart and resume
        // show whether it rereads notes and flags.
        devicesController.pause().stop();
        DeviceDetail detail = Robolectric.buildActivity(DeviceDetail.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        // With no note saved, the note field shows the unwrite placeholder; the uptime depends on
        // the clock, so it is only checked for being non-empty.
        assertEquals(string(R.string.unwrite), text(screen, R.id.tv_devicedetail_note));
        assertEquals("Samsung", text(screen, R.id.tv_devicedetail_brand));
        assertEquals("host-127.0.0.9", text(screen, R.id.tv_devicedetail_netname));
        assertEquals("127.0.0.9", text(screen, R.id.tv_devicedetail_ip));
        assertEquals(mac, text(screen, R.id.tv_devicedetail_mac));
        assertEquals("1/2/25, 9:00 AM", text(screen, R.id.tv_devicedetail_addtime));
        assertFalse(text(screen, R.id.tv_devicedetail_uptime).isEmpty());
        assertEquals(string(R.string.strange), text(screen, R.id.bt_devicedetail_check));

        // The toggle flips the label and stores true under the MAC in device_checked.
        detail.findViewById(R.id.bt_devicedetail_check).performClick();
        assertEquals(string(R.string.similar), text(screen, R.id.bt_devicedetail_check));
        assertTrue(detail.getSharedPreferences("device_checked", Context.MODE_PRIVATE).getBoolean(mac, false));

        detail.findViewById(R.id.tv_devicedetail_note).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Kitchen TV");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the dialog click finish before the stored
        // note is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kitchen TV", detail.getSharedPreferences("device_note", Context.MODE_PRIVATE).getString(mac, ""));
        assertEquals("Kitchen TV", text(screen, R.id.tv_devicedetail_note));

        detail.findViewById(R.id.iv_devicedetail_back).performClick();
        assertTrue(detail.isFinishing());
        // After returning to the list, the row shows the note in place of the brand label, and
        // shows similar.
        devicesController.restart().resume();
        assertEquals("Kitchen TV", text(row(devices, 0), R.id.tv_deviceitem_name));
        assertEquals(string(R.string.similar), text(row(devices, 0), R.id.bt_deviceitem_check));

        // Every loopback host reads this same MAC, so each row of the new scan carries the note.
        scan(devices);
        for (int i = 0; i < LOOPBACK_HOSTS; i++) {
            assertEquals("Kitchen TV", text(row(devices, i), R.id.tv_deviceitem_name));
            assertEquals(string(R.string.similar), text(row(devices, i), R.id.bt_deviceitem_check));
        }
    }

    @Test
    public void detailOfAMissingDeviceStillTogglesAndSavesTheNote() {
        // A MAC that is not in scannedDevices still gets a working screen: the toggle and the note
        // dialog both store their values under that MAC.
        Intent intent = new Intent(main, DeviceDetail.class).putExtra("mac", "aa:bb:cc:00:00:09");
        DeviceDetail detail = Robolectric.buildActivity(DeviceDetail.class, intent).setup().get();
        detail.findViewById(R.id.bt_devicedetail_check).performClick();
        detail.findViewById(R.id.tv_devicedetail_note).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Printer");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Printer", detail.getSharedPreferences("device_note", Context.MODE_PRIVATE).getString("aa:bb:cc:00:00:09", ""));
        assertEquals("Printer", text(detail.getWindow().getDecorView(), R.id.tv_devicedetail_note));
    }
}
