/*
 * Looks up facts about the running app through Abase's context: the name of a process by its pid,
 * and the package name.
 */
package com.zalrabex.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * The name of the app process with the given pid, or null when it is not among the running
     * app processes.
     */
    public static String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) Abase.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // A missing manager or a null process list leads to a null result, as does a pid that is
        // not found; for example, passing android.os.Process.myPid() returns this process's own
        // name.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static String getAppPackageName() {
        return Abase.getContext().getPackageName();
    }
}
