/*
 * Robolectric entry point that reads the launcher intent from the package manager and builds the
 * activity it names through setup. It then prints the visible text of that activity's view tree to
 * standard output, with buttons marked by brackets. Nothing is asserted, so the test fails only if
 * launching throws.
 */
package com.dornelor.wifi.manager.analyze.network.connection;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the manifest's launcher activity under Robolectric and prints the text its
 * screen shows. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the activity shown follows the manifest
        // rather than a hard-coded class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so its children
        // are never printed even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons extend TextView, so they pass the check above and get wrapped in brackets,
            // e.g. "[ OK ]"; views with empty text print nothing.
            System.out.println((view instanceof android.widget.Button ? "[ " : "") + ((TextView) view).getText()
                    + (view instanceof android.widget.Button ? " ]" : ""));
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first in child order, so the output follows the order of the
            // layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
