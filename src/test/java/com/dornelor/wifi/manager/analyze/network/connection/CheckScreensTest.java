package com.dornelor.wifi.manager.analyze.network.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.dornelor.wifi.manager.analyze.network.connection.activity.MainActivity;
import com.dornelor.wifi.manager.analyze.network.connection.activity.SecurityCheck;
import com.dornelor.wifi.manager.analyze.network.connection.activity.SignalBoost;
import com.dornelor.wifi.manager.analyze.network.connection.activity.WifiOpen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Security check, signal boost and the Wi-Fi prompt, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckScreensTest {
    /**
     * A fresh home screen is built in setUp; the tests click its buttons and read colors and
     * strings through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Frames wait for the clock: else the endless spinner animations would advance it frame by
        // frame on every idle, past the one-second ticks.
        ShadowChoreographer.setPaused(true);
        // The SSID is given with quotes, as the platform reports it; MainActivity strips them, so
        // the preference key is Home.
        TestDevice.wifi("\"Home\"", "127.0.0.5");
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /** Clicks a button of the home screen and starts the activity it asks for. */
    private <T extends Activity> T open(MainActivity home, int button, Class<T> cls) {
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Fails at once if the button opens a different screen than expected, before that screen
        // is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the fired intent keeps its extras, such as net_status, which setupActivity
        // alone would not carry.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visible(Activity a, int... ids) {
        int n = 0;
        for (int id : ids) {
            // Only VISIBLE counts; INVISIBLE and GONE are both treated as hidden.
            n += a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    private static int background(Activity a, int id) {
        // The background must be a ColorDrawable; any other drawable ends in a ClassCastException.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void securityDangerOptimizeDoneMakesNextCheckSafe() {
        int[] rows = {R.id.iv_security_check1, R.id.iv_security_check2, R.id.iv_security_check3,
                R.id.iv_security_check4, R.id.iv_security_check5};
        SecurityCheck check = open(main, R.id.bt_main_security, SecurityCheck.class);
        // Each second reveals one more check row while the result and button stay hidden; for
        // example, after 3 s exactly 3 of the 5 rows are visible.
        for (int second = 1; second <= 5; second++) {
            TestDevice.advance(1000);
            assertEquals(second, visible(check, rows));
            assertEquals(0, visible(check, R.id.tv_security_result, R.id.bt_security_ok));
        }
        // The result appears at the sixth second; with nothing recorded for Home, the screen is
        // red and the button offers to optimize.
        TestDevice.advance(1000);
        assertEquals(main.getColor(R.color.red_100), background(check, R.id.ll_security_main));
        assertEquals(main.getString(R.string.net_danger), text(check, R.id.tv_security_result));
        assertEquals(main.getString(R.string.optimize), text(check, R.id.bt_security_ok));

        // Back while in danger reports the network unsafe to the home screen.
        check.onBackPressed();
        Intent back = shadowOf(check).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("security_safe", true));
        assertTrue(check.isFinishing());

        // The second check waits the full 6000 ms before optimize is clicked. One second later the
        // result still reads danger; two seconds later the screen is blue and reads safe.
        check = open(main, R.id.bt_main_security, SecurityCheck.class);
        TestDevice.advance(6000);
        check.findViewById(R.id.bt_security_ok).performClick();
        TestDevice.advance(1000);
        assertEquals(main.getString(R.string.net_danger), text(check, R.id.tv_security_result));
        TestDevice.advance(1000);
        assertEquals(main.getColor(R.color.blue_100), background(check, R.id.ll_security_main));
        assertEquals(main.getString(R.string.net_safe), text(check, R.id.tv_security_result));
        assertEquals(main.getString(R.string.netboost_complete), text(check, R.id.bt_security_ok));

        // Clicking the button in the safe state must store true for Home in wifisafe and go back
        // to the home screen.
        check.findViewById(R.id.bt_security_ok).performClick();
        assertTrue(main.getSharedPreferences("wifisafe", Context.MODE_PRIVATE).getBoolean("Home", false));
        Intent done = shadowOf(check).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(check.isFinishing());

        // A new MainActivity built from that intent passes on the stored flag, so the third check
        // ends safe after six seconds with no optimizing.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, done).setup().get();
        check = open(home, R.id.bt_main_security, SecurityCheck.class);
        TestDevice.advance(6000);
        assertEquals(main.getColor(R.color.blue_100), background(check, R.id.ll_security_main));
        assertEquals(main.getString(R.string.net_safe), text(check, R.id.tv_security_result));
        assertEquals(main.getString(R.string.netboost_complete), text(check, R.id.bt_security_ok));
    }

    @Test
    public void signalBoostChecksFourRowsThenSucceeds() {
        int[] rows = {R.id.iv_signal_check1, R.id.iv_signal_check2, R.id.iv_signal_check3, R.id.iv_signal_check4};
        SignalBoost boost = open(main, R.id.bt_main_signalboost, SignalBoost.class);
        // Signal boost has four rows, revealed one per second; its result and button appear
        // together at the fifth second.
        for (int second = 1; second <= 4; second++) {
            TestDevice.advance(1000);
            assertEquals(second, visible(boost, rows));
        }
        assertEquals(0, visible(boost, R.id.tv_signal_result, R.id.bt_signal_ok));
        TestDevice.advance(1000);
        assertEquals(2, visible(boost, R.id.tv_signal_result, R.id.bt_signal_ok));
        assertEquals(main.getString(R.string.signal_success), text(boost, R.id.tv_signal_result));
        boost.findViewById(R.id.bt_signal_ok).performClick();
        // OK only finishes the screen and starts no other one.
        assertTrue(boost.isFinishing());
        assertNull(shadowOf(boost).getNextStartedActivity());
    }

    @Test
    public void signalBoostWithWifiOffAsksToOpenIt() {
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, SignalBoost finishes at once and opens WifiOpen instead of running its
        // checks.
        wifi.setWifiEnabled(false);
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
        SignalBoost boost = open(main, R.id.bt_main_signalboost, SignalBoost.class);
        assertTrue(boost.isFinishing());
        Intent prompt = shadowOf(boost).getNextStartedActivity();
        assertEquals(WifiOpen.class.getName(), prompt.getComponent().getClassName());

        WifiOpen open = Robolectric.buildActivity(WifiOpen.class, prompt).setup().get();
        // bt_open turns Wi-Fi on and closes the prompt; iv_back, below, closes it and leaves Wi-Fi
        // off.
        open.findViewById(R.id.bt_open).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(open.isFinishing());

        wifi.setWifiEnabled(false);
        // The same prompt intent builds a fresh WifiOpen to test the back path.
        open = Robolectric.buildActivity(WifiOpen.class, prompt).setup().get();
        open.findViewById(R.id.iv_back).performClick();
        assertTrue(open.isFinishing());
        assertFalse(wifi.isWifiEnabled());
    }
}
