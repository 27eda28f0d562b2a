/*
 * Chooses an id for the device from the system settings or from the app's preferences. The first
 * fallback call writes a UUID, so later calls, even after a restart, return the same value until
 * the preferences are cleared.
 */
package com.zalrabex.common.util;

import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceUtils {
    private static final String KEY_UUID = "device_uuid";
    /** The ANDROID_ID that many devices of one old build share. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private DeviceUtils() {
    }

    /**
     * A stable id of this device: its ANDROID_ID, or else a random UUID made once and kept in the
     * preferences.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(Abase.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty value and the shared value are both rejected, since neither tells devices
        // apart.
        if (!TextUtils.isEmpty(id) && !SHARED_ANDROID_ID.equals(id)) {
            return id;
        }
        // The empty default makes PreferencesUtil read a string.
        id = PreferencesUtil.get(KEY_UUID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PreferencesUtil.put(KEY_UUID, id);
        }
        return id;
    }
}
