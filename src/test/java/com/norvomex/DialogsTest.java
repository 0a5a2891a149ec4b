/*
 * Checks, in a plain Activity under Robolectric, when the rating dialog appears and what each
 * dialog button does: whether it closes the dialog, starts the store listing, sets the "commented"
 * preference or calls the new-version listener. The rating dialog is shown at most once per app
 * version code, so the rate helper clears that flag before each show.
 */
package com.norvomex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dornelor.wifi.manager.analyze.network.connection.R;
import com.norvomex.dialog.NewVersionDialog;
import com.norvomex.dialog.RatingDialog;
import com.norvomex.stats.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * The data string expected on every store intent: the details page for this app's package.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id="
            + "com.dornelor.wifi.manager.analyze.network.connection";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** Shows a rating dialog (clearing the once-per-version flag first), taps the view, returns the dialog. */
    private Dialog rate(int id) {
        // Without this reset, a second call to rate in one test would show nothing, since the
        // dialog has already been shown for this version code.
        AppUtils.setEvaluationDialogShown(activity, false);
        new RatingDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        // Every tested button must close the dialog.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private boolean commented() {
        // Reads the flag straight from its preference file and key; it is false when never
        // written.
        return (Boolean) AppUtils.getPref(activity, "ivy_module_ivyui_comment", "ishavecomment_1", false);
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when the tap started no activity, so tests can assert that nothing opened.
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void ratingDialogShowsOncePerVersionCode() {
        new RatingDialog(activity).show();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Showing the dialog also writes a log line under the tag AndroidSdk that starts with
        // "track ".
        assertTrue(ShadowLog.getLogsForTag("AndroidSdk").get(0).msg.startsWith("track "));
        ShadowDialog.getLatestDialog().dismiss();
        // The version code is unchanged, so nothing new is shown and the count stays at 1.
        new RatingDialog(activity).show();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Raising the installed version code through the shadow makes the dialog due again.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        new RatingDialog(activity).show();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void likeAndHeaderImageOpenStoreAndMarkCommented() {
        rate(R.id.ivy_module_ivyui_five_star_rating_good);
        assertEquals(STORE_URL, nextStarted());
        assertTrue(commented());

        // Clears the flag so that the header image has to set it again on its own.
        AppUtils.setHaveCommented(activity, false);
        rate(R.id.ivy_module_ivyui_evaluationHeadImage);
        assertEquals(STORE_URL, nextStarted());
        assertTrue(commented());
    }

    @Test
    public void dislikeMarksCommentedWithoutStoreAndCancelOnlyCloses() {
        // Cancel only closes the dialog: it opens no store page and sets no flag.
        rate(R.id.ivy_module_ivyui_five_star_rating_cancel);
        assertNull(nextStarted());
        assertFalse(commented());

        // Unlike sets the flag without opening the store.
        rate(R.id.ivy_module_ivyui_five_star_rating_unlike);
        assertNull(nextStarted());
        assertTrue(commented());
    }

    @Test
    public void newVersionUpdateOpensStoreAndCancelNotifies() {
        final List<String> calls = new ArrayList<String>();
        NewVersionDialog.UpdateListener listener = new NewVersionDialog.UpdateListener() {
            public void onUpdate(NewVersionDialog dialog) {
                calls.add("update");
            }

            public void onCancel(NewVersionDialog dialog) {
                calls.add("cancel");
            }
        };
        new NewVersionDialog(activity).setListener(listener).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivy_module_ivyui_new_version_update).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(STORE_URL, nextStarted());

        new NewVersionDialog(activity).setListener(listener).show();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivy_module_ivyui_new_version_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
        // Each button called only its own listener method, update first and then cancel.
        assertEquals("[update, cancel]", calls.toString());
    }
}
