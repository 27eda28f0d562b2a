/*
 * Stand-in for Tencent Bugly's CrashReport (see com.tencent.bugly.Bugly): keeps the user data and
 * the caught exceptions that the app reports in memory and logs them.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {

    public static final Map<String, String> userData = new HashMap<>();
    public static final List<Throwable> caught = new ArrayList<>();
    private static String userId;

    public static class UserStrategy {
        private String appChannel;
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public String getAppChannel() {
            return appChannel;
        }

        public void setUploadProcess(boolean upload) {
            uploadProcess = upload;
        }

        public boolean isUploadProcess() {
            return uploadProcess;
        }
    }

    /**
     * Empty here, so nothing is marked, while Bugly flags reports from a development device.
     */
    public static void setIsDevelopmentDevice(Context context, boolean development) {
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void setUserId(String id) {
        userId = id;
        Log.i("CrashReport", "user " + id);
    }

    public static void postCatchedException(Throwable t) {
        caught.add(t);
        Log.w("CrashReport", "caught exception", t);
    }
}
