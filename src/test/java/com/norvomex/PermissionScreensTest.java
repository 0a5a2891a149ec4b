/*
 * Robolectric tests drive the permission center screen and its two guide screens through lifecycle
 * calls and clicks. Each test builds the center with an intent that carries the next action under
 * "permission_intent_action". It then drains the main looper so that posted work runs before rows
 * are read. describe flattens a row's text and granted icon into one string, so a grant made
 * through the shadow app or ShadowSettings shows up after a pause and resume. Click tests read
 * started intents back from the shadow activity and advance the main looper in steps to pin the
 * one-second delay before a guide opens.
 */
package com.norvomex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelor.wifi.manager.analyze.network.connection.R;
import com.norvomex.activity.PermissionCenterActivity;
import com.norvomex.activity.PermissionClickActivity;
import com.norvomex.activity.PermissionSwitchActivity;
import com.norvomex.permission.PermissionAdapter;
import com.norvomex.permission.PermissionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    /**
     * The action the center is told to start when it closes; the exit test checks that the started
     * intent carries exactly this value.
     */
    private static final String NEXT = "com.example.host.MAIN";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume; idle(0) then runs anything already due on the main
     * looper, so the list is filled before a test reads it.
     */
    private ActivityController<PermissionCenterActivity> center() {
        Intent intent = new Intent(app, PermissionCenterActivity.class).putExtra("permission_intent_action", NEXT);
        ActivityController<PermissionCenterActivity> c = Robolectric.buildActivity(PermissionCenterActivity.class, intent).setup();
        idle(0);
        return c;
    }

    /**
     * Moves the main looper clock forward by the given time and runs tasks that fall due; with 0
     * it only runs tasks that are already due.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * getChildAt indexes laid-out child views, not adapter positions, so index 0 is the first
     * visible row.
     */
    private static View row(Activity a, int i) {
        return ((ListView) a.findViewById(R.id.listview)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Number, title and description of a row, and whether it shows the granted icon. */
    private static String describe(View row) {
        // getCreatedFromResId reports which drawable resource the icon was built from, so " +"
        // marks the granted drawable and " -" marks any other.
        int icon = shadowOf(((ImageView) row.findViewById(R.id.img_permission_granted)).getDrawable()).getCreatedFromResId();
        return text(row, R.id.permission_num) + " " + text(row, R.id.permission_title) + ": "
                + text(row, R.id.permission_des) + (icon == R.drawable.permission_granted ? " +" : " -");
    }

    @Test
    public void centerListsRequestedPermissionsAndEnablesOkWhenAllGranted() {
        ActivityController<PermissionCenterActivity> c = center();
        Activity a = c.get();
        // The adapter count minus one is two, so the adapter holds one entry beyond the two
        // permission rows (count 3 gives 2).
        assertEquals(2, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount() - 1);
        assertEquals("1 Draw over other apps: Show the cleaning window over other apps. -", describe(row(a, 0)));
        assertEquals("2 Location: Read the name of the Wi-Fi network. -", describe(row(a, 1)));
        assertFalse(a.findViewById(R.id.permission_ok).isEnabled());

        // A grant through the shadow changes nothing on screen by itself; the pause and resume let
        // the center check again, and idle runs the refresh.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        c.pause().resume();
        idle(0);
        assertTrue(describe(row(a, 1)).endsWith("+"));
        // OK stays disabled while the overlay row is still not granted, even though location now
        // is.
        assertFalse(a.findViewById(R.id.permission_ok).isEnabled());

        // ShadowSettings makes Settings.canDrawOverlays return true, which is what the overlay row
        // checks.
        ShadowSettings.setCanDrawOverlays(true);
        c.pause().resume();
        idle(0);
        assertTrue(describe(row(a, 0)).endsWith("+"));
        assertTrue(a.findViewById(R.id.permission_ok).isEnabled());
    }

    @Test
    public void rowOpensItsSettingsThenTheGuideOneSecondLater() {
        Activity a = center().get();
        row(a, 0).performClick();
        Intent overlay = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        // At 990 ms no guide has started; 10 ms more reaches 1000, so the delay is pinned to one
        // second within a 10 ms window.
        idle(990);
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(10);
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(PermissionSwitchActivity.class.getName(), guide.getComponent().getClassName());
        // The guide receives the row's description under "des" and shows it as its text.
        assertEquals("Show the cleaning window over other apps.", guide.getStringExtra("des"));

        // The location row opens the app details screen instead, and its delayed guide is
        // PermissionClickActivity rather than the switch guide.
        row(a, 1).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        idle(990);
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(10);
        assertEquals(PermissionClickActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceAdminRowWithNoSuchSettingsScreenStaysOnTheCenter() {
        Activity a = center().get();
        PermissionItem admin = new PermissionItem();
        admin.permissionName = Manifest.permission.BIND_DEVICE_ADMIN;
        // With checkActivities(true), startActivity fails for any intent that no activity
        // resolves, and nothing resolves the device admin screen here.
        shadowOf(app).checkActivities(true);
        // A one-item adapter with only the permission name set builds its row without a list; the
        // click goes to the card view inside that row.
        new PermissionAdapter(Arrays.asList(admin), a).getView(0, null, null)
                .findViewById(R.id.permission_card).performClick();
        // A full second passes, so any delayed guide would already have been started.
        idle(1000);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void skipOkAndBackStartTheNextActivityAndClose() {
        // Each pass builds a fresh center because the previous one is finishing: 0 taps skip, 1
        // taps OK, 2 presses back.
        for (int exit = 0; exit < 3; exit++) {
            Activity a = center().get();
            if (exit == 0) {
                a.findViewById(R.id.permission_skip).performClick();
            } else if (exit == 1) {
                // performClick calls the listener even while OK is disabled, so this pass checks
                // the handler, not the button's enabled state.
                a.findViewById(R.id.permission_ok).performClick();
            } else {
                a.onBackPressed();
            }
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(NEXT, next.getAction());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertTrue(a.isFinishing());
        }
    }

    /**
     * Builds a guide screen, checks its title and app name, taps the given view and expects the
     * screen to finish; it returns the activity so that callers can read more views.
     */
    private static Activity guide(Class<? extends Activity> cls, Intent intent, String title, int closeId) {
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // The guide is read through the decor view, which holds every view of the window.
        assertEquals(title, text(a.getWindow().getDecorView(), R.id.permission_title));
        assertEquals("WiFi Manager", text(a.getWindow().getDecorView(), R.id.permission_app_name));
        a.findViewById(closeId).performClick();
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void guidesShowTheirTextAndCloseOnTapOrOk() {
        Intent intent = new Intent(app, PermissionSwitchActivity.class).putExtra("des", "Allow it.");
        String title = "Find WiFi Manager and turn the switch on";
        // A tap on the root view closes the guide, just as the OK button does in the next call.
        Activity a = guide(PermissionSwitchActivity.class, intent, title, R.id.rootview);
        assertEquals("Allow it.", text(a.getWindow().getDecorView(), R.id.permission_des));
        guide(PermissionSwitchActivity.class, intent, title, R.id.permission_ok);

        title = "Open Permissions and allow what WiFi Manager asks for";
        // PermissionClickActivity is built with no intent, so it needs no extras to show its fixed
        // title.
        guide(PermissionClickActivity.class, null, title, R.id.rootview);
        guide(PermissionClickActivity.class, null, title, R.id.permission_ok);
    }
}
