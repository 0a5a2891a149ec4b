/*
 * Offers two static helpers: one checks whether this app's AccessibilityService is listed among
 * enabled accessibility services, the other turns a bytes-per-second count into a speed label
 * using the three formatters built once here.
 */
package com.dornelor.wifi.manager.analyze.network.connection.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.dornelor.wifi.manager.analyze.network.connection.service.AccessibilityService;

import java.text.DecimalFormat;

public class ConnectionUtils {
    private static DecimalFormat formatTwoDecimals;
    private static DecimalFormat formatOneDecimal;
    private static DecimalFormat formatNoDecimal;
    
    
    static {
    	formatTwoDecimals = new DecimalFormat("0.00");
 	    formatOneDecimal = new DecimalFormat("#.0");
 	    formatNoDecimal = new DecimalFormat("#");
    }


    /**
     * 判断本应用的辅助功能服务是否已开启
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        boolean enableState = false;
        String service = context.getPackageName() + "/" + AccessibilityService.class.getCanonicalName();
        try {
            int accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            TextUtils.SimpleStringSplitter mStringColonSplitter =
                    new TextUtils.SimpleStringSplitter(':');

            // The service list is read only when the global accessibility switch reads 1; any
            // other value leaves the result false.
            if (accessibilityEnabled == 1) {
                String settingValue = Settings.Secure.getString(
                        context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    // Entries are separated by ':', each is compared ignoring case against the
                    // "package/class" name, and the first match returns true.
                    mStringColonSplitter.setString(settingValue);
                    while (mStringColonSplitter.hasNext()) {
                        String accessibilityService = mStringColonSplitter.next();
                        if (accessibilityService.equalsIgnoreCase(service)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Settings.SettingNotFoundException e) {
        }
        // Reached when accessibility is off, the list is null or has no match, or
        // ACCESSIBILITY_ENABLED is missing and its exception was swallowed.
        return enableState;
    }
    
    
    /**
     * Picks the unit by decimal thresholds but divides by powers of 1024; zero or negative speeds
     * print "0 B/s".
     */
    public static String formatSpeed(long speed) {
 		   StringBuffer buf = new StringBuffer();
 		   if (speed <= 0) {
 			   buf.append("0 B/s");
 		    } else if (speed < 1000) {
 		        buf.append(speed + " B/s");
 		    } else if (speed < 1000_000) {
 		        if (speed < 100 * 1024 * 1024) {
 		            // Example: 1500 / 1024 = 1.46, printed as "1.5 KB/s".
 		            buf.append(formatOneDecimal.format((double) speed / 1024) + " KB/s");
 		        } else {
 		            buf.append(formatNoDecimal.format((double) speed / 1024) + " KB/s");
 		        }
 		    } else if (speed < 1000_000_000) {
 		        if (speed < 0) {
 		            buf.append(formatOneDecimal.format((double) speed / (1024 * 1024)) + " MB/s");
 		        } else {
 		            // Example: 5,000,000 / 1,048,576 = 4.77, rounded by "#" to "5 MB/s".
 		            buf.append(formatNoDecimal.format((double) speed / (1024 * 1024)) + " MB/s");
 		        }
 		    } else {
 		        // Example: 2,000,000,000 / 1,073,741,824 = 1.86, giving "1.86 GB/s".
 		        buf.append(formatTwoDecimals.format((double) speed / (1024 * 1024 * 1024)) + " GB/s");
 		    }

 		    return buf.toString();
 		}

}
