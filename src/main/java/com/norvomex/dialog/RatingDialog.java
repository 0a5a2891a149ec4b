/*
 * Shows a rating prompt at most once, guarded by a stored flag. show() returns at once if that
 * flag is set. Otherwise it sets the flag, records a display event and builds an AlertDialog with
 * a custom layout. There are four tap paths: cancel, dislike, like and the head image. Like and
 * the head image mark the app as commented and open the store page. Dislike only marks it as
 * commented. Each path records its own event and dismisses. The dismiss listener reports
 * onDismissed after every close, so a listener sees onCancel or onRated first and then
 * onDismissed.
 */
package com.norvomex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.stats.AppUtils;
import com.norvomex.resources.ResourceIds;
import com.norvomex.ui.gif.GifImageView;

public class RatingDialog {
    private Context context;

    private ImageView cancelButton;
    private TextView unlikeButton;
    private ImageView goodButton;
    private Dialog dialog;
    private TextView contentText;
    private Listener listener;
    private GifImageView headImage;
    private View contentView;

    public interface Listener {
        void onCancel(RatingDialog dialog);

        void onRated(RatingDialog dialog, boolean like);

        void onDismissed(RatingDialog dialog);
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onCancel(RatingDialog.this);
            }
            // The event names are passed to AppUtils.trackEvent as literal keys, with empty second
            // and third arguments and a count of 1.
            AppUtils.trackEvent("取消点击次数", "", "", 1);
            dismiss();
        }
    };

    private View.OnClickListener unlikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onRated(RatingDialog.this, false);
            }
            // Marking the app as commented happens even when the user dislikes it, the same as for
            // like.
            AppUtils.setHaveCommented(context, true);
            AppUtils.trackEvent("不喜欢点击次数", "", "", 1);
            dismiss();
        }
    };

    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onRated(RatingDialog.this, true);
            }
            AppUtils.setHaveCommented(context, true);
            // The store is opened for this app's own package name.
            AppUtils.openStore(context, context.getPackageName());
            AppUtils.trackEvent("喜欢点击次数", "", "", 1);
            dismiss();
        }
    };

    /**
     * Every close runs here, including those started by the button handlers and by back or an
     * outside tap. The dismiss() call inside it finds the dialog already closed and does nothing.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (listener != null) {
                listener.onDismissed(RatingDialog.this);
            }
            dismiss();
        }
    };

    public RatingDialog(Context context) {
        this.context = context;
    }

    public RatingDialog show() {

        if (AppUtils.hasShownEvaluationDialog(context)) {
            return this;
        }
        // The flag is stored before the dialog is built, so a later call will not show the prompt
        // again even if this attempt fails partway.
        AppUtils.setEvaluationDialogShown(context, true);
        AppUtils.trackEvent("好评界面展示次数", "", "", 1);
        dialog = new AlertDialog.Builder(context).create();
        // It is shown first so that the window content set below is not replaced by the
        // AlertDialog's default layout.
        dialog.show();
        Window window = dialog.getWindow();
        contentView = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.ivy_module_ivyui_five_star_rating, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(contentView, params);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        cancelButton = (ImageView) contentView.findViewById(ResourceIds.IdRes.ivy_module_ivyui_five_star_rating_cancel);
        unlikeButton = (TextView) contentView.findViewById(ResourceIds.IdRes.ivy_module_ivyui_five_star_rating_unlike);
        goodButton = (ImageView) contentView.findViewById(ResourceIds.IdRes.ivy_module_ivyui_five_star_rating_good);
        headImage = (GifImageView) contentView.findViewById(ResourceIds.IdRes.ivy_module_ivyui_evaluationHeadImage);
        contentText = (TextView) contentView.findViewById(ResourceIds.IdRes.ivy_module_ivyui_content);
        // A tap on the head image acts like a like but never calls onRated, so the listener only
        // gets onDismissed.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent("五星区域点击次数", "", "", 1);
                AppUtils.setHaveCommented(context, true);
                AppUtils.openStore(context, context.getPackageName());
                dismiss();
            }
        });
        cancelButton.setOnClickListener(cancelClickListener);
        unlikeButton.setOnClickListener(unlikeClickListener);
        goodButton.setOnClickListener(likeClickListener);
        // The dismiss listener is added after show(), which still works because the dialog reads
        // it only when it closes.
        dialog.setOnDismissListener(dismissListener);

        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
