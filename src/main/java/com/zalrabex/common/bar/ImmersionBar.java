/*
 * Collects one set of status bar changes for the activity that holds a fragment: with() captures
 * the activity, the setters record choices, and init() writes them to the window and the decor
 * view. Only init() touches the window, so the setters may come in any order, but settings made
 * after init() need another init() call.
 */
package com.zalrabex.common.bar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar settings for the window of a fragment's activity: collected by the fluent setters,
 * applied by init().
 */
public class ImmersionBar {
    private Activity activity;
    private boolean transparent;
    private boolean darkFont;
    /**
     * Null means init() leaves the status bar colour as it is.
     */
    private Integer statusBarColor;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    /** The content is laid out under a transparent status bar. */
    public ImmersionBar transparentStatusBar() {
        transparent = true;
        // A later statusBarColor() call replaces this colour but keeps the full-screen layout.
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    /** Dark status bar icons and text (Android 6.0 and later). */
    public ImmersionBar statusBarDarkFont(boolean dark) {
        darkFont = dark;
        return this;
    }

    public ImmersionBar statusBarColor(@ColorRes int colorRes) {
        // The colour is resolved at once, so the activity must be non-null here; that is, the
        // fragment was attached when with() ran.
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    /**
     * The status bar font colour of Flyme OS, which has no standard way to set it; other systems
     * take the font shade from statusBarDarkFont.
     */
    public ImmersionBar flymeOSStatusBarFontColor(@ColorRes int colorRes) {
        return this;
    }

    public void init() {
        // setStatusBarColor and these layout flags exist only from Lollipop on, so older systems
        // get no change, and neither does a detached fragment's null activity.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        if (statusBarColor != null) {
            // The window draws a status bar colour only when the translucent flag is cleared and
            // system bar backgrounds are enabled.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
        View decor = window.getDecorView();
        // Starting from the current flags lets bits set elsewhere survive.
        int flags = decor.getSystemUiVisibility();
        if (transparent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light flag is set or cleared every time, so darkFont false undoes a light status
            // bar left by an earlier call.
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Drops the activity; the window keeps the settings already applied. */
    public void destroy() {
        activity = null;
    }
}
