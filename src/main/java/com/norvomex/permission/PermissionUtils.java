/*
 * Decides which permissions the app tracks on this device and whether each is currently granted,
 * and opens system settings screens. The list is fixed once per process by API level.
 * isPermissionGranted starts from the runtime permission check and overrides it for four special
 * cases, which use app ops, overlay settings, active device admins or the enabled accessibility
 * services setting. Usage access goes through a reflective app ops call, and accessibility is
 * checked by parsing a secure setting string.
 */
package com.norvomex.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionUtils {

    /**
     * Filled once by the static block below and never reassigned; API 23 and up gets eight
     * entries, API 21–22 three, and older versions two.
     */
    private static String[] permissionNames = null;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0
            permissionNames = new String[]{
                    "ivy.permission.USAGE_ACCESS_SETTINGS",
                    "ivy.permission.access_service",
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BIND_DEVICE_ADMIN,
                    Manifest.permission.CAMERA,
                    Manifest.permission.SYSTEM_ALERT_WINDOW
            };
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//android 5.0
            // API 21–22 drops the runtime permissions and the overlay entry; below API 21 usage
            // access is dropped as well.
            permissionNames = new String[]{
                    "ivy.permission.USAGE_ACCESS_SETTINGS",
                    "ivy.permission.access_service",
                    Manifest.permission.BIND_DEVICE_ADMIN
            };
        }else{
            permissionNames = new String[]{
                    "ivy.permission.access_service",
                    Manifest.permission.BIND_DEVICE_ADMIN
            };
        }
    }

    /**
     * Linear scan with TextUtils.equals, so a null name matches nothing in the list and the method
     * returns false.
     */
    public static boolean isInPermissionList(String permissionName) {
        for (String s : permissionNames) {
            if (TextUtils.equals(permissionName, s)) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasRuntimePermission(Context context, String permission) {
        // Below API 23 permissions are granted at install, so every permission counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isUsageAccessGranted(Context context) {
        // A mode of -1 means the reflective check failed; that case is reported as granted rather
        // than denied.
        int mode = checkAppOp(context, 43);// OP_GET_USAGE_STATS
        return (mode == -1 || mode == AppOpsManager.MODE_ALLOWED);
    }

    // AppOpsManager.checkOp is hidden, so it is called via reflection; -1 on failure
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int checkAppOp(Context context, int op){
        try {
            // The op is checked against the app's own uid and package name.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            method.setAccessible(true);
            return (int) method.invoke(appOpsManager, op, applicationInfo.uid, applicationInfo.packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Opens this app's details screen; if no activity handles that, it falls back to the general
     * application list, whose start can itself throw.
     */
    public static void openAppSettings(Context context) {
        try {
            Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettings.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(appSettings);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    /**
     * Starts from an empty array, so a failed package lookup returns zero entries.
     */
    public static String[] getRequestedPermissions(Context context) {
        String[] requestedPermissions = new String[0];
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            requestedPermissions = packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return requestedPermissions;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPermissionGranted(Context context, String permission) {
        boolean isGranted = false;
        // The runtime check comes first; the four special identifiers below replace that result
        // entirely.
        isGranted = hasRuntimePermission(context, permission);
        if (TextUtils.equals(permission, "ivy.permission.USAGE_ACCESS_SETTINGS")) {
            isGranted = isUsageAccessGranted(context);
        }else if (TextUtils.equals(permission, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            isGranted = canDrawOverlays(context);
        }else if (TextUtils.equals(permission, Manifest.permission.BIND_DEVICE_ADMIN)) {
            // device admin is granted when one of this app's receivers is an active admin
            isGranted = false;
            // For example, if the active admins are [other/.A, this/.B], the second entry matches
            // this package and the result is true; a null list leaves the result false.
            List<ComponentName> admins = ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).getActiveAdmins();
            if (admins != null) {
                for (ComponentName admin : admins) {
                    if (TextUtils.equals(admin.getPackageName(), context.getPackageName()))
                        isGranted = true;
                }
            }
        }else if (TextUtils.equals(permission, "ivy.permission.access_service")) {
            isGranted = isAccessibilityServiceEnabled(context);
        }

        // Logs every result at error level.
        Log.e("PermissionUtils", permission + "--isGranted=" + isGranted);
        return isGranted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isAccessibilityServiceEnabled(Context context) {
        // Any enabled service from this package counts, whatever its class name.
        for(ComponentName componentName: getEnabledAccessibilityServices(context)){
            if(TextUtils.equals(componentName.getPackageName(), context.getPackageName()))
                return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Object context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            // Activity and Fragment arguments are resolved to a Context first; any other object
            // type is treated as allowed.
            if (context instanceof Activity) {
                return Settings.canDrawOverlays(((Activity) context).getBaseContext());
            } else if (context instanceof Fragment) {
                return Settings.canDrawOverlays((((Fragment) context).getActivity()).getBaseContext());
            } else if (context instanceof Context) {
                return Settings.canDrawOverlays((Context) context);
            } else {
                return true;
            }
        }
    }


    public static Set<ComponentName> getEnabledAccessibilityServices(Context context) {
        // The setting is a colon-separated list of flattened component names, so "a/.X:b/.Y"
        // yields two ComponentNames; a null setting yields an empty set.
        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null) {
            return Collections.emptySet();
        }
        Set<ComponentName> enabledServices = new HashSet<>();
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);
        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            // Entries that do not parse as a component name are skipped.
            if (enabledService != null) {
                enabledServices.add(enabledService);
            }
        }
        return enabledServices;
    }


}
