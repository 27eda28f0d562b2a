/*
 * Keeps the ad switches as JSON text in preferences under one key. save writes through the shared
 * config instance, while the static get parses the stored text again on each call, so the next get
 * sees a save.
 */
package com.zalrabex.read.helper;

import android.text.TextUtils;

import com.zalrabex.common.util.PreferencesUtil;
import com.zalrabex.read.model.bean.AppSwitch;

/**
 * The ad switches from switch/app, kept in preferences. Until one has been saved every ad is off.
 */
public class AdConfig {
    private static final String KEY = "app_switch";

    public static final AdConfig config = new AdConfig();

    private AdConfig() {
    }

    /**
     * The last saved switches, read from preferences on every call.
     */
    public static AppSwitch get() {
        String json = PreferencesUtil.get(KEY, "");
        // An empty preference and a null result from GsonHelper are handled alike: both fall
        // through to allOff.
        AppSwitch saved = TextUtils.isEmpty(json) ? null : GsonHelper.fromJson(json, AppSwitch.class);
        return saved != null ? saved : allOff();
    }

    public void save(AppSwitch appSwitch) {
        // A null switch is ignored, so the last saved value stays in place.
        if (appSwitch != null) {
            PreferencesUtil.put(KEY, GsonHelper.toJson(appSwitch));
        }
    }

    private static AppSwitch allOff() {
        // Every argument is 0 or false.
        return new AppSwitch(0, false, false, false, 0, false, false, false, false, 0, 0, false);
    }
}
