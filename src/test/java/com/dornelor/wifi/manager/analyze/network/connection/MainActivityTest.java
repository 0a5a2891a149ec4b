/*
 * Checks the home screen's routing under Robolectric: each tool button must start its own
 * activity, and the security button must tell its screen, through the boolean extra "net_status",
 * whether the current Wi-Fi name is stored as true in the "wifisafe" preferences. Each test starts
 * from a Wi-Fi connection named "Home".
 */
package com.dornelor.wifi.manager.analyze.network.connection;

import android.content.Context;
import android.content.Intent;

import com.dornelor.wifi.manager.analyze.network.connection.activity.DeviceManage;
import com.dornelor.wifi.manager.analyze.network.connection.activity.MainActivity;
import com.dornelor.wifi.manager.analyze.network.connection.activity.NetMonitor;
import com.dornelor.wifi.manager.analyze.network.connection.activity.NetworkBoost;
import com.dornelor.wifi.manager.analyze.network.connection.activity.OneStep;
import com.dornelor.wifi.manager.analyze.network.connection.activity.SecurityCheck;
import com.dornelor.wifi.manager.analyze.network.connection.activity.SignalBoost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The SSID is given with quotes, as the framework reports it; the third security case
        // shows that the stored key is the bare name "Home".
        TestDevice.wifi("\"Home\"", "127.0.0.5");
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Takes the next queued start intent, so each call consumes it; a button that starts nothing
     * yields null, and the caller's getComponent then fails.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsTool() {
        assertEquals(NetworkBoost.class.getName(), click(R.id.bt_main_netboost).getComponent().getClassName());
        assertEquals(SignalBoost.class.getName(), click(R.id.bt_main_signalboost).getComponent().getClassName());
        assertEquals(SecurityCheck.class.getName(), click(R.id.bt_main_security).getComponent().getClassName());
        assertEquals(OneStep.class.getName(), click(R.id.bt_main_onestep).getComponent().getClassName());
        assertEquals(DeviceManage.class.getName(), click(R.id.bt_main_devices).getComponent().getClassName());
        assertEquals(NetMonitor.class.getName(), click(R.id.bt_main_netmonitor).getComponent().getClassName());
    }

    @Test
    public void securityButtonPassesWhetherThisNetworkWasRecordedSafe() {
        // Each default is the opposite of the expected value, so a missing extra fails the
        // assertion. With no key stored yet, the extra is false.
        assertFalse(click(R.id.bt_main_security).getBooleanExtra("net_status", true));

        // A true entry for a different network must not count.
        main.getSharedPreferences("wifisafe", Context.MODE_PRIVATE).edit().putBoolean("Other", true).commit();
        assertFalse(click(R.id.bt_main_security).getBooleanExtra("net_status", true));

        main.getSharedPreferences("wifisafe", Context.MODE_PRIVATE).edit().putBoolean("Home", true).commit();
        assertTrue(click(R.id.bt_main_security).getBooleanExtra("net_status", false));
    }
}
