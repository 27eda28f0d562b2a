/*
 * Stand-in for Tencent Bugly's entry point. The served com.tencent.bugly:crashreport_upgrade 1.4.2
 * does not load on this JVM (its classes fail bytecode verification under Robolectric), and the
 * crash-report and upgrade service it talks to can't be reached here: init records the settings
 * and logs, nothing is uploaded.
 */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {

    /**
     * The debug flag is ignored here; Bugly itself uses it for verbose SDK logs.
     */
    public static void init(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
        Log.i("Bugly", "init " + appId + " channel=" + strategy.getAppChannel()
                + " uploadProcess=" + strategy.isUploadProcess());
    }
}
