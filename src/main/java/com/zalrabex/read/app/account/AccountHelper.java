/*
 * Creates one AccountHelper lazily and caches the user id on the first request. DeviceUtils
 * supplies the id, and on its fallback path it may write a UUID to the preferences the first time.
 */
package com.zalrabex.read.app.account;

import android.text.TextUtils;

import com.zalrabex.common.util.DeviceUtils;

/**
 * The one local account: its user id is this device's id ("0" when the device gives none).
 * getUserId() and getUid() are the same id, so shelf rows are saved and read under one key.
 */
public class AccountHelper {
    private static final String GUEST_ID = "0";
    private static AccountHelper instance;

    private String userId;

    private AccountHelper() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized AccountHelper get() {
        if (instance == null) {
            instance = new AccountHelper();
        }
        return instance;
    }

    public synchronized String getUserId() {
        if (userId == null) {
            String deviceId = DeviceUtils.getDeviceId();
            // Read once per process, so a later change to the stored UUID is not seen until the
            // process restarts.
            userId = TextUtils.isEmpty(deviceId) ? GUEST_ID : deviceId;
        }
        return userId;
    }

    public String getUid() {
        return getUserId();
    }
}
