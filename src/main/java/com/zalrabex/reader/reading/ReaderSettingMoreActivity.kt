/*
 * Shows one checkbox bound to the stored volume-key paging setting and a back button that closes
 * the screen. The setting is kept only in ReadSettingManager, so nothing is passed back when the
 * screen closes.
 */
package com.zalrabex.reader.reading

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.CheckBox
import com.zalrabex.read.R
import com.zalrabex.reader.reading.widget.PageLoader
import com.zalrabex.reader.setting.ReadSettingManager

/**
 * More reader settings: turning pages with the volume keys.
 */
class ReaderSettingMoreActivity : AppCompatActivity() {

    companion object {
        /**
         * Called with the open book's loader before this screen is started. The settings here are
         * read by ReadActivity from ReadSettingManager, so the loader needs no change.
         */
        fun start(pageLoader: PageLoader) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reader_setting_more)
        // Each tick writes straight through to preferences, so there is no save step and leaving
        // by either back route keeps the choice.
        val settings = ReadSettingManager.getInstance()
        val volumeKey = findViewById<CheckBox>(R.id.setting_more_volume_key)
        // The box is set before its listener is attached, so loading the stored value does not
        // write it back.
        volumeKey.isChecked = settings.isVolumeKeyPaging
        volumeKey.setOnCheckedChangeListener { _, checked -> settings.isVolumeKeyPaging = checked }
        findViewById<View>(R.id.setting_more_back).setOnClickListener { finish() }
    }
}
