/*
 * Robolectric tests check AppUtils, PermissionUtils and ConnectionUtils against shadowed system
 * services. Each test sets device state through shadows, such as installed packages, resolvable
 * intents, granted permissions, app-op modes, secure settings and active admins. It then calls a
 * helper and checks the returned value or the intent it started, read back from the shadow
 * application or activity. The Ops shadow is turned on only for the permission test and answers a
 * hidden checkOp call from the shadow's stored modes. The image test uses native graphics and
 * waits on the main looper until the view has a size and the loaded drawable arrives.
 */
package com.norvomex;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornelor.wifi.manager.analyze.network.connection.R;
import com.dornelor.wifi.manager.analyze.network.connection.TestDevice;
import com.dornelor.wifi.manager.analyze.network.connection.util.ConnectionUtils;
import com.norvomex.permission.PermissionUtils;
import com.norvomex.stats.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowResolveInfo.newResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to build the expected "package:" uris, admin component and accessibility service names.
     */
    private final String pkg = app.getPackageName();

    /**
     * The helper starts its intent from the application context, so the intent is read from the
     * shadow app; getNextStartedActivity removes it, so each call sees only its own intent.
     */
    private Intent openStore(String name) {
        AppUtils.openStore(app, name);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openStoreUsesPlayAppWhenInstalledElseBrowser() {
        // With no store app installed the helper falls back to an https store url with no target
        // package, so any browser may take it.
        Intent browser = openStore("com.example.app");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", browser.getDataString());
        assertNull(browser.getPackage());
        // NEW_TASK is needed because the intent is started from an application context, not an
        // activity.
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
        Intent store = openStore("com.example.app");
        assertEquals("market://details?id=com.example.app", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // Disabling the store app brings back the untargeted intent, so the helper checks whether
        // the package is enabled, not only whether it is installed.
        app.getPackageManager().setApplicationEnabledSetting("com.android.vending",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertNull(openStore("com.example.app").getPackage());

        // an http url is kept and is no Play url, so it goes to the first browser for it
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("http://example.com/app")), newResolveInfo("Browser", "org.browser"));
        Intent http = openStore("http://example.com/app");
        assertEquals("http://example.com/app", http.getDataString());
        assertEquals("org.browser", http.getPackage());
    }

    @Test
    public void prefsKeepSupportedTypesAndKeysCarryTheVersion() {
        AppUtils.putPref(app, "p", "s", "text");
        AppUtils.putPref(app, "p", "i", 7);
        AppUtils.putPref(app, "p", "b", true);
        AppUtils.putPref(app, "p", "f", 1.5f);
        AppUtils.putPref(app, "p", "l", 9L);
        assertEquals("text", AppUtils.getPref(app, "p", "s", null));
        assertEquals(7, AppUtils.getPref(app, "p", "i", null));
        assertEquals(true, AppUtils.getPref(app, "p", "b", null));
        assertEquals(1.5f, AppUtils.getPref(app, "p", "f", null));
        // A long does not come back: the getter returns the given default "none", so longs are not
        // among the kept types.
        assertEquals("none", AppUtils.getPref(app, "p", "l", "none"));

        // versionedKey joins key and version with an underscore ("ishavecomment" and 12 give
        // "ishavecomment_12"); an empty key or a negative version gives null.
        assertEquals("ishavecomment_12", AppUtils.versionedKey("ishavecomment", 12));
        assertNull(AppUtils.versionedKey("", 12));
        assertNull(AppUtils.versionedKey("k", -1));
        assertEquals(1, AppUtils.getVersionCode(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadImageShowsDefaultForBlankUrlAndLoadsAFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ImageView view = new ImageView(activity);
        // A fixed 40 by 30 size gives the loader a known target to scale to.
        root.addView(view, new LinearLayout.LayoutParams(40, 30));
        activity.setContentView(root);

        // A blank or whitespace url skips loading and sets the default resource directly.
        AppUtils.loadImage(activity, "  ", view, R.drawable.ivy_star);
        assertEquals(R.drawable.ivy_star, shadowOf(view.getDrawable()).getCreatedFromResId());

        File file = File.createTempFile("red", ".png");
        file.deleteOnExit();
        // An 8 by 8 solid red PNG is written to a temp file and loaded through its file: uri.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Waits up to 5000 ms for layout to give the view a width, so the load below sees the
        // view's real size.
        TestDevice.idleUntil(() -> view.getWidth() > 0, 5000);
        AppUtils.loadImage(activity, file.toURI().toString(), view, R.drawable.ivy_star);
        // The loaded drawable is recognised by its class's simple name, and the wait allows up to
        // 10 seconds for background decoding.
        TestDevice.idleUntil(() -> view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"), 10000);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The 8 by 8 source comes back scaled to the 40 by 30 view, and its center pixel at (20,
        // 15) is still red.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(20, 15));
    }

    /** The hidden checkOp that PermissionUtils calls by reflection answers from the shadow's modes. */
    @Implements(AppOpsManager.class)
    public static class Ops extends ShadowAppOpsManager {
        /**
         * Returns the stored mode through checkOpNoThrow instead of throwing, so an op with no
         * mode set reads as the shadow's default.
         */
        @Implementation
        protected int checkOp(int op, int uid, String packageName) {
            return checkOpNoThrow(op, uid, packageName);
        }
    }

    @Test
    @Config(shadows = Ops.class)
    public void permissionListAndGrantedChecks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Platform names and the app's own "ivy.permission." names are in the list; INTERNET and
        // null are not.
        assertTrue(PermissionUtils.isInPermissionList(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(PermissionUtils.isInPermissionList("ivy.permission.USAGE_ACCESS_SETTINGS"));
        assertFalse(PermissionUtils.isInPermissionList(Manifest.permission.INTERNET));
        assertFalse(PermissionUtils.isInPermissionList(null));

        assertFalse(PermissionUtils.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionUtils.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION));

        // Usage access reads as granted before any mode is set; setting op 43 to MODE_IGNORED for
        // this uid and package makes it read as denied.
        assertTrue(PermissionUtils.isPermissionGranted(activity, "ivy.permission.USAGE_ACCESS_SETTINGS"));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(43, app.getApplicationInfo().uid, pkg, AppOpsManager.MODE_IGNORED);
        assertFalse(PermissionUtils.isUsageAccessGranted(activity));

        // The overlay check gives the same answer for an activity and for the application context,
        // and follows ShadowSettings.
        assertFalse(PermissionUtils.isPermissionGranted(activity, Manifest.permission.SYSTEM_ALERT_WINDOW));
        assertFalse(PermissionUtils.isPermissionGranted(app, Manifest.permission.SYSTEM_ALERT_WINDOW));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionUtils.isPermissionGranted(activity, Manifest.permission.SYSTEM_ALERT_WINDOW));
        assertTrue(PermissionUtils.isPermissionGranted(app, Manifest.permission.SYSTEM_ALERT_WINDOW));

        assertFalse(PermissionUtils.isPermissionGranted(activity, Manifest.permission.BIND_DEVICE_ADMIN));
        // Device admin counts as granted once a component in this package is an active admin.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, pkg + ".Admin"));
        assertTrue(PermissionUtils.isPermissionGranted(activity, Manifest.permission.BIND_DEVICE_ADMIN));
    }

    @Test
    public void accessibilityServiceOfThisPackage() {
        // Entries in ENABLED_ACCESSIBILITY_SERVICES are flattened components, "package/class",
        // joined by ':'.
        String service = pkg + "/" + pkg + ".service.AccessibilityService";
        assertFalse(PermissionUtils.isPermissionGranted(app, "ivy.permission.access_service"));
        assertFalse(ConnectionUtils.isAccessibilityServiceEnabled(app));

        // Another service comes first in the list, so the check must split the entries rather than
        // compare the whole string.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/other.app.Service:" + service);
        assertTrue(PermissionUtils.isPermissionGranted(app, "ivy.permission.access_service"));
        // PermissionUtils looks only at the list, but ConnectionUtils also needs
        // ACCESSIBILITY_ENABLED set to 1: it is false with 0 and true with 1.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertFalse(ConnectionUtils.isAccessibilityServiceEnabled(app));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertTrue(ConnectionUtils.isAccessibilityServiceEnabled(app));

        // With only another app's service listed, both helpers report false.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/other.app.Service");
        assertFalse(PermissionUtils.isAccessibilityServiceEnabled(app));
        assertFalse(ConnectionUtils.isAccessibilityServiceEnabled(app));
    }

    @Test
    public void requestedPermissionsAndAppSettingsWithFallback() {
        // The requested permissions are read from the app's own package info, so they include
        // every manifest entry, INTERNET among them.
        assertTrue(Arrays.asList(PermissionUtils.getRequestedPermissions(app)).containsAll(Arrays.asList(
                Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET)));

        Activity activity = Robolectric.setupActivity(Activity.class);
        // By default the app details screen for this package is opened.
        PermissionUtils.openAppSettings(activity);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + pkg, details.getDataString());

        // checkActivities(true) makes the details intent fail because nothing resolves it; only
        // the manage applications screen is registered, so the helper falls back to that one.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), newResolveInfo("Settings", "com.android.settings"));
        PermissionUtils.openAppSettings(activity);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
