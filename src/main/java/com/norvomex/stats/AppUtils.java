package com.norvomex.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * One Gson instance, shared by all callers through getGson.
     */
    private static Gson gson =new Gson();

    public static Gson getGson(){
        return gson;
    }

    public static final int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }

    /**
     * Open the given app (specified by package name or url) in the Google Play store
     */
    public static void openStore(Context context, String packageName) {
        // Null or empty input opens nothing.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        final Intent storeIntent = new Intent(Intent.ACTION_VIEW);
        final String url = toMarketUrl(packageName);
        if (isPlayStoreUrl(url)) {
            if (isPlayStoreEnabled(context)) {
                openInPlayStore(context, url, storeIntent);
            } else {
                openInBrowser(context, url, storeIntent);
            }
        } else {
            openInBrowser(context, url, storeIntent);
        }
    }

    /**
     * Convenience method for deriving a Google Play market url from a package name string
     * Example URL: https://play.google.com/store/apps/details?id=com.android.vending
     */
    public static String toMarketUrl(String packageName) {

        // Anything starting with "http" is used as is; for example, "com.example.app" becomes the
        // details URL ending in id=com.example.app.
        if (!packageName.startsWith("http")) {
            return "https://play.google.com/store/apps/details?id=" + packageName;
        } else {
            return packageName;
        }
    }

    public static boolean isPlayStoreUrl(String packageName) {
        // Only the https Play details prefix counts; any other http link takes the browser path.
        return packageName.startsWith("https://play.google.com/store/apps/details?id=");
    }

    public static boolean isPlayStoreEnabled(Context context) {

        try {
            // Both the default state and the explicitly enabled state count as enabled. Any
            // exception, such as when the store package is absent, gives false.
            int enabledSetting = context.getPackageManager().getApplicationEnabledSetting("com.android.vending");
            return enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                    enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Open the given app in the Google Play store app.
     */
    public static void openInPlayStore(Context context, String packageUrl, Intent storeIntent) {
        String convertedAppDetailsPrefixUrl = packageUrl.replace(
                "https://play.google.com/store/apps/details?id=",
                "market://details?id=");
        storeIntent.setPackage("com.android.vending");
        storeIntent.setData(Uri.parse(convertedAppDetailsPrefixUrl));
        startIntentSafely(context, storeIntent);
    }

    public static void startIntentSafely(Context context, Intent intent) {
        try {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and
            // setFlags replaces any flags already set. Failures are printed and swallowed.
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the given URL with the first app that can handle it,
     * otherwise just falls back to the default resolution.
     */
    public static void openInBrowser(Context context, String url, Intent storeIntent) {
        storeIntent.setData(Uri.parse(url));
        // The lookup runs before any package is set, so it picks the first handler of the plain
        // URL; when nothing matches, the intent stays unpinned.
        final String pkg = findBrowserPackage(context, storeIntent);
        if (null != pkg) {
            storeIntent.setPackage(pkg);
        }
        startIntentSafely(context, storeIntent);
    }

    public static String findBrowserPackage(Context context, Intent intent) {
        final List<ResolveInfo> browsers = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // Returns the first resolved activity's package, or null when nothing matches.
        if (browsers.size() > 0) {
            return browsers.get(0).activityInfo.packageName;
        }
        return null;
    }


    public static void putPref(Context ctx, String prefsName, String key, Object value) {
        SharedPreferences sp = getPrefs(ctx, prefsName);
        savePref(sp, key, value);
    }

    public static Object getPref(Context ctx, String prefsName, String key, Object defValue) {
        SharedPreferences prefs = getPrefs(ctx, prefsName);
        // Reads the whole map, so a stored value of any type comes back unchanged; defValue is
        // returned only when the key is absent.
        Map<String, ?> map = prefs.getAll();
        if (map.containsKey(key))
            return map.get(key);
        else
            return defValue;
    }

    private static SharedPreferences getPrefs(Context ctx, String prefsName) {
        return ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private static void savePref(SharedPreferences sp, String key, Object v) {
        SharedPreferences.Editor editor = sp.edit();
        // Only String, Integer, Boolean and Float values are written; any other type, including
        // null, still applies an editor with no change.
        if (v instanceof String) {
            editor.putString(key, v.toString());
        } else if (v instanceof Integer) {
            editor.putInt(key, (Integer) v);
        } else if (v instanceof Boolean) {
            editor.putBoolean(key, (Boolean) v);
        } else if (v instanceof Float) {
            editor.putFloat(key, (Float) v);
        }

        // apply commits in memory at once and writes to disk in the background.
        editor.apply();
    }

    public static void setHaveCommented(Context context,boolean isCommented){
        AppUtils.putPref(context, "ivy_module_ivyui_comment", AppUtils.versionedKey("ishavecomment", AppUtils.getVersionCode(context)), isCommented);
    }

    public static boolean hasShownEvaluationDialog(Context context) {
        return (boolean)AppUtils.getPref(context, "ivy_module_ivyui_comment", AppUtils.versionedKey("evaluation_dialog_have_shown", AppUtils.getVersionCode(context)), false);
    }

    public static void setEvaluationDialogShown(Context context, boolean isShown) {
        AppUtils.putPref(context, "ivy_module_ivyui_comment", AppUtils.versionedKey("evaluation_dialog_have_shown", AppUtils.getVersionCode(context)), isShown);
    }

    public static String versionedKey(String key, int version) {
        // Returns null for an empty key or a negative version; for example, ("ishavecomment", 12)
        // gives "ishavecomment_12".
        if (TextUtils.isEmpty(key) || version < 0) return null;
        return key + '_' + version;
    }

    public static void loadImage(Context context, String url, ImageView view, int defaultDrawable) {
        loadImageWithResource(context, url, defaultDrawable, view);
    }

    public static void loadImageWithResource(Context context, String url, int defaultDrawable, ImageView view) {
        AppUtils.loadImageWithCallback(context, url, defaultDrawable, view, null);
    }

    public static void loadImageWithCallback(Context context, String url, int defaultDrawable, ImageView view, Callback callback) {
        // A null, empty or whitespace-only URL shows the default drawable directly, without
        // calling Picasso.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            view.setImageResource(defaultDrawable);
        } else {
            // The default drawable doubles as the placeholder. fit scales the image to the view's
            // measured size, and RGB_565 uses half the memory per pixel of ARGB_8888. The callback
            // may be null.
            Picasso.with(context).load(url).placeholder(defaultDrawable).fit()
                    .config(Bitmap.Config.RGB_565).into(view, callback);
        }
    }

    public static void trackEvent(String category, String action, String label, int value) {
        try {
            // The analytics class is looked up by name at run time, so a build without it only
            // logs an exception instead of failing.
            Class analyticsClass = Class.forName("com.android.client.AndroidSdk");
            Method method = analyticsClass.getMethod("track", String.class, String.class, String.class, int.class);
            method.setAccessible(true);
            method.invoke(analyticsClass, category, action, label, value);
        } catch (Exception e) {
            Log.e("Utility", "track exception=" + e.getMessage());
        }
    }
}
