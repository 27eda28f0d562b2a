/*
 * Sets up Bugly crash reporting and its Beta upgrade module. init builds a user strategy with the
 * app channel, turns uploading on only in the process named like the package, and records the
 * device id. It then applies the Beta settings, initializes Bugly and sets the user id. The
 * upgrade callbacks only tell the user something for manual checks that find no new version or
 * fail.
 */
package com.zalrabex.read.helper;

import android.os.Environment;

import com.zalrabex.common.ActivityStackManager;
import com.zalrabex.common.util.Abase;
import com.zalrabex.common.util.AppUtils;
import com.zalrabex.common.util.DeviceUtils;
import com.zalrabex.common.util.ToastUtils;
import com.zalrabex.read.R;
import com.zalrabex.read.view.actvitity.MainActivity;
import com.leon.channel.helper.ChannelReaderUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashReportHelper {

    public static void init() {
        // uploadProcess stays true when the process name can't be found. Otherwise it is true only
        // when the name equals the package name, so it is false for a process whose name adds a
        // suffix such as ":remote".
        String processName = AppUtils.getProcessName(android.os.Process.myPid());
        boolean uploadProcess = true;
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(Abase.getContext());
        strategy.setAppChannel(ChannelReaderUtil.getChannel(Abase.getContext()));//设置渠道
        String packageName = AppUtils.getAppPackageName();
        if (processName != null) {
            uploadProcess = processName.equals(packageName);
        }
        strategy.setUploadProcess(uploadProcess);
        CrashReport.setIsDevelopmentDevice(Abase.getContext(), false);
        CrashReport.putUserData(Abase.getContext(), "deviceId", DeviceUtils.getDeviceId());
        // The Beta settings are assigned before Bugly.init so they are in place when it runs;
        // setUserId comes after init.
        configureBeta();
        Bugly.init(Abase.getContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setUserId(DeviceUtils.getDeviceId());
    }

    private static void configureBeta() {
        Beta.enableHotfix = false;
        Beta.autoCheckUpgrade = true;
        Beta.autoInit = true;
        // 1 * 5 * 1000 = 5000.
        Beta.initDelay = 1 * 5 * 1000;
        Beta.upgradeCheckPeriod = 0;
        Beta.largeIconId = R.mipmap.ic_launcher;
        Beta.smallIconId = R.mipmap.ic_launcher;
        Beta.defaultBannerId = R.mipmap.ic_launcher;
        // Downloads go to the public Downloads directory, and automatic download on Wi-Fi is off.
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Beta.showInterruptedStrategy = true;
        Beta.autoDownloadOnWifi = false;
        // Upgrade screens may appear on MainActivity only.
        Beta.canShowUpgradeActs.add(MainActivity.class);
        // The first three callbacks do nothing.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgrading(boolean isManual) {
            }

            @Override
            public void onDownloadCompleted(boolean b) {
            }

            @Override
            public void onUpgradeSuccess(boolean b) {
            }

            @Override
            public void onUpgradeFailed(boolean isManual) {
                // The user is told only when isManual is true. This shows the same text as
                // onUpgradeNoVersion, but as a dialog on the current activity.
                if (isManual) {
                    DialogHelper.showAlertDialog(ActivityStackManager.getInstance().currentActivity(), "已是最新版本", "确定", null);
                }
            }

            @Override
            public void onUpgradeNoVersion(boolean isManual) {
                if (isManual) {
                    ToastUtils.showShort("已是最新版本");
                }
            }
        };
    }
}
