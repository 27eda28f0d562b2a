/*
 * Gives subclasses two hooks. hasActionBar is read by initView to show or hide the support action
 * bar. The immersionBar field is destroyed and cleared by onDestroy when set. Subclasses call
 * initView after setContentView.
 */
package com.zalrabex.read.view.base;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.zalrabex.common.bar.ImmersionBar;

/**
 * Base of the app's activities. immersionBar is the activity's own status bar setting, if any;
 * a fragment that styles the status bar itself destroys it first.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ImmersionBar immersionBar;

    public ImmersionBar getImmersionBar() {
        return immersionBar;
    }

    /**
     * Whether the action bar is shown; initView applies it.
     */
    protected boolean hasActionBar() {
        return true;
    }

    protected void initView() {
        ActionBar bar = getSupportActionBar();
        // An activity whose theme has no action bar gets null here and skips both calls.
        if (bar != null) {
            if (hasActionBar()) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
            // Cleared after destroy, so the bar is released once and getImmersionBar returns null
            // afterwards.
            immersionBar = null;
        }
    }
}
