/*
 * Sets up process-wide services in onCreate, which runs before any activity starts. The order
 * matters where later steps read earlier ones, and the static flag keeps WorkManager from being
 * set up twice when one process builds several Application objects.
 */
package com.zalrabex.read.app;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.zalrabex.common.ActivityStackManager;
import com.zalrabex.common.util.Abase;
import com.zalrabex.read.event.MainThreadPoster;
import com.zalrabex.read.helper.CrashReportHelper;

/**
 * Sets up what the code reads from a global: Abase's context, the activity stack, the database,
 * WorkManager, the logger, the main-thread poster and the crash reporter.
 */
public class BaomiApplication extends Application {

    /**
     * Built in onCreate, on the main thread, so its tasks run there.
     */
    public static MainThreadPoster mainThreadPoster;
    private static boolean workManagerReady;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything below, and every helper that reads Abase, finds the context.
        Abase.initialize(this);
        mainThreadPoster = new MainThreadPoster();
        // Registered before any activity exists, so the stack sees every one.
        registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
        FlowManager.init(this);
        // Set up here, as the manifest holds no WorkManagerInitializer provider. A device makes
        // one Application per process; a host that makes several in one process (Robolectric,
        // test after test) keeps the first set-up.
        if (!workManagerReady) {
            // WorkManager.initialize throws if it is called twice in one process, which is why the
            // static flag guards it.
            WorkManager.initialize(this, new Configuration.Builder().build());
            workManagerReady = true;
        }
        // Clearing first keeps a second onCreate in the same process from adding a duplicate
        // adapter and logging every line twice.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
        CrashReportHelper.init();
    }
}
