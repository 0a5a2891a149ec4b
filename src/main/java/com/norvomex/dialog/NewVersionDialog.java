/*
 * Wraps an AlertDialog that shows a custom update prompt. show() creates and displays the dialog,
 * puts an inflated layout into its window and wires the update and cancel clicks. Update opens the
 * store page for this package and tells the listener, but only while a listener is set. Cancel
 * tells the listener. Both paths end in dismiss. The click handlers read the listener when the
 * click happens, so setListener works before or after show, and both methods return this for
 * chaining.
 */
package com.norvomex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.stats.AppUtils;
import com.norvomex.resources.ResourceIds;

public class NewVersionDialog {
    private Context context;

    private ImageView btnImage;
    private ImageView cancelButton;
    private TextView btnText;
    private Dialog dialog;
    private ImageView headImage;
    private TextView titleText;
    private UpdateListener listener;
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener, update skips the store and only closes the dialog.
            if (listener != null) {
                AppUtils.openStore(context, context.getPackageName());
                listener.onUpdate(NewVersionDialog.this);
            }
            dismiss();
        }
    };
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onCancel(NewVersionDialog.this);
            }
            dismiss();
        }
    };

    public NewVersionDialog(Context context) {
        this.context = context;
    }

    public NewVersionDialog show() {
        // The dialog is shown before its window content is replaced, so the AlertDialog's own
        // layout, which it installs when first shown, does not overwrite the custom view.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The size is wrap-content width and full height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.ivy_module_ivyui_new_version, null);
        window.setContentView(view, params);
        // The transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        titleText = (TextView) view.findViewById(ResourceIds.IdRes.ivy_module_ivyui_customerTypefaceTextView2);
        headImage = (ImageView) view.findViewById(ResourceIds.IdRes.ivy_module_ivyui_headImage);
        btnImage = (ImageView) view.findViewById(ResourceIds.IdRes.ivy_module_ivyui_btnImage);
        btnText = (TextView) view.findViewById(ResourceIds.IdRes.ivy_module_ivyui_btnText);
        FrameLayout updateButton = (FrameLayout) view.findViewById(ResourceIds.IdRes.ivy_module_ivyui_new_version_update);
        cancelButton = (ImageView) view.findViewById(ResourceIds.IdRes.ivy_module_ivyui_new_version_cancel);

        updateButton.setOnClickListener(updateClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        return this;
    }

    public NewVersionDialog setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This does nothing before show() has run or once the dialog is already closed, so it can be
     * called more than once.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public interface UpdateListener {
        void onUpdate(NewVersionDialog dialog);

        void onCancel(NewVersionDialog dialog);
    }
}
