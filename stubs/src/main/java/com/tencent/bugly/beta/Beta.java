/*
 * Stand-in for Tencent Bugly's upgrade module settings (see com.tencent.bugly.Bugly): the fields
 * the app sets before init. No upgrade check is made, as the service can't be reached here.
 */
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static boolean enableHotfix;
    public static boolean autoCheckUpgrade;
    public static boolean autoInit;
    public static long initDelay;
    public static long upgradeCheckPeriod;
    public static int largeIconId;
    public static int smallIconId;
    public static int defaultBannerId;
    public static File storageDir;
    public static boolean showInterruptedStrategy;
    public static boolean autoDownloadOnWifi;
    public static final List<Class<?>> canShowUpgradeActs = new ArrayList<>();
    public static UpgradeStateListener upgradeStateListener;
}
