/*
 * A FrameLayout placed directly into a WindowManager overlay window rather than into an activity.
 * ContainerBuilder gathers size, orientation, touch and focus options plus a window type and flags
 * that depend on the API level, and build() hands them to the constructor. The constructor turns
 * them into WindowManager.LayoutParams and requests full-screen system UI. addToWindow and
 * removeFromWindow attach and detach the view using those params. Whether children receive touches
 * is fixed once, at construction.
 */
package com.dornelor.wifi.manager.analyze.network.connection.customview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DeepCleanWidgetContainer extends FrameLayout implements View.OnClickListener {

    private WindowManager windowManager;

    /**
     * Returned by onInterceptTouchEvent; when true, touches are taken by this container before any
     * child sees them.
     */
    boolean touchIntercepted;

    /**
     * Static, so a single handler is shared by every container, and setHandler replaces it for all
     * of them.
     */
    public static Handler handler;

    public static void setHandler(Handler handler) {
        DeepCleanWidgetContainer.handler = handler;
    }

    public Context context;

    public DeepCleanWidgetContainer(Context context,
                                    ContainerBuilder containerBuilder) {
        super(context);
        this.context = context;
        touchIntercepted = containerBuilder.interceptTouch;
        int windowType = containerBuilder.windowType;
        int windowFlags = containerBuilder.windowFlags;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds pass to the windows
        // behind it.
        if (!containerBuilder.touchModal) {
            windowFlags = windowFlags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        // A non-focusable container keeps only FLAG_NOT_FOCUSABLE
        if (!containerBuilder.focusable) {
            windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // PixelFormat.TRANSPARENT lets the parts the view does not draw show the screen beneath.
        layoutParams = new WindowManager.LayoutParams(containerBuilder.width,
                containerBuilder.height, windowType, windowFlags,
                PixelFormat.TRANSPARENT);
        layoutParams.gravity = containerBuilder.gravity;
        layoutParams.screenOrientation = containerBuilder.orientation;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // Height in pixels of the default display, read once here; it is not updated if the screen
        // later rotates.
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        // Setting a click listener marks the view clickable, so taps that reach it are consumed
        // even though onClick is empty.
        setOnClickListener(this);
        // IMMERSIVE_STICKY exists only from KitKat (API 19), so older devices get just the
        // fullscreen flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.setFitsSystemWindows(true);
            this.setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            this.setFitsSystemWindows(true);
            this.setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    int screenHeight;

    /**
     * Only width, height and orientation have setters here; touchModal, focusable, interceptTouch,
     * gravity, type and flags keep the defaults below.
     */
    public static class ContainerBuilder {
        boolean touchModal = true;
        boolean focusable = true;
        boolean interceptTouch = false;
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        int orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        int gravity = Gravity.NO_GRAVITY;
        /**
         * TYPE_APPLICATION_OVERLAY is used from API 26 (O), which refuses the older overlay types,
         * TYPE_SYSTEM_ERROR from API 24 (N) and TYPE_TOAST below that.
         */
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                : WindowManager.LayoutParams.TYPE_TOAST) : WindowManager.LayoutParams.TYPE_TOAST;
        /**
         * By default the window neither takes touches nor takes focus. From KitKat it also shows
         * over the lock screen and lays out across the full screen; below KitKat it uses
         * FLAG_LAYOUT_NO_LIMITS instead.
         */
        int windowFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE : WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        public ContainerBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ContainerBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public ContainerBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Uses the builder's current values; the returned container is not on screen until
         * addToWindow is called.
         */
        public DeepCleanWidgetContainer build(Context context) {
            return new DeepCleanWidgetContainer(context, this);
        }

    }

    WindowManager.LayoutParams layoutParams;

    /**
     * Builds FrameLayout params for child views, with gravity positioning the child inside this
     * container.
     */
    public FrameLayout.LayoutParams createLayoutParams(int width, int height,
                                                       int gravity) {
        return new FrameLayout.LayoutParams(width, height, gravity);
    }

    /**
     * Synchronized on the container; failures from addView, such as adding the same view twice,
     * are printed and swallowed, so the caller gets no error.
     */
    public synchronized void addToWindow() {
        if (windowManager != null) {
            try {
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing a view that is not attached throws inside removeView; that is caught here and only
     * printed.
     */
    public synchronized void removeFromWindow() {
        if (windowManager != null) {
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchIntercepted;
    }

    @Override
    public void onClick(View v) {
    }
}
