/*
 * Wraps one private preferences file so each setting reads and writes straight through a property.
 * Nothing is cached, so a new value is seen by the next get anywhere. Writes use apply(), which
 * updates memory at once and saves to disk later. One shared instance is made on the first
 * getInstance().
 */
package com.zalrabex.reader.setting

import android.content.Context
import android.content.res.Resources
import com.zalrabex.common.util.Abase
import com.zalrabex.reader.data.bean.PageAnimMode
import com.zalrabex.reader.data.bean.ReadTheme

/**
 * The reader's settings, each kept in preferences under one key.
 */
class ReadSettingManager private constructor() {
    /**
     * Abase.getContext() must be ready before the first getInstance() call.
     */
    private val prefs = Abase.getContext().getSharedPreferences("read_setting", Context.MODE_PRIVATE)

    /**
     * Stored as the theme's id; when none is stored, the yellow theme's id is used.
     */
    var readTheme: ReadTheme
        get() = ReadTheme.fromId(prefs.getInt("theme", ReadTheme.THEME_YELLOW().id))
        set(value) = prefs.edit().putInt("theme", value.id).apply()

    /** The text size in sp, 12..28. */
    var fontSize: Int
        get() = prefs.getInt("font_size", 18)
        set(value) = prefs.edit().putInt("font_size", value).apply()

    /** The slider's brightness level, 0..100. */
    var brightness: Int
        get() = prefs.getInt("brightness", 50)
        set(value) = prefs.edit().putInt("brightness", value).apply()

    /**
     * Read by PageRenderer when it is built, as its starting night mode.
     */
    var isNightMode: Boolean
        get() = prefs.getBoolean("night_mode", false)
        set(value) = prefs.edit().putBoolean("night_mode", value).apply()

    /** True while the system brightness is used. */
    var isBrightnessDefault: Boolean
        get() = prefs.getBoolean("brightness_default", true)
        set(value) = prefs.edit().putBoolean("brightness_default", value).apply()

    /**
     * Written by ReaderSettingMoreActivity whenever its checkbox changes.
     */
    var isVolumeKeyPaging: Boolean
        get() = prefs.getBoolean("volume_key_paging", false)
        set(value) = prefs.edit().putBoolean("volume_key_paging", value).apply()

    /**
     * Stored by enum name, SIMULATION when none is stored; a stored name that matches no constant
     * makes valueOf throw IllegalArgumentException.
     */
    var pageAnimMode: PageAnimMode
        get() = PageAnimMode.valueOf(prefs.getString("page_anim_mode", null) ?: PageAnimMode.SIMULATION.name)
        set(value) = prefs.edit().putString("page_anim_mode", value.name).apply()

    /** The space between lines in pixels. */
    var lineSpace: Int
        get() = prefs.getInt("line_space", LINE_SPACE_2)
        set(value) = prefs.edit().putInt("line_space", value).apply()

    companion object {
        // The system display density, read once when the class loads: density 3 gives 18, 30 and
        // 42 pixels for the three spacings.
        private val density = Resources.getSystem().displayMetrics.density
        val LINE_SPACE_1 = (6 * density).toInt()
        val LINE_SPACE_2 = (10 * density).toInt()
        val LINE_SPACE_3 = (14 * density).toInt()

        private var instance: ReadSettingManager? = null

        // Creates the instance on the first call and returns that same one afterwards.
        @JvmStatic
        fun getInstance(): ReadSettingManager = instance ?: ReadSettingManager().also { instance = it }
    }
}
