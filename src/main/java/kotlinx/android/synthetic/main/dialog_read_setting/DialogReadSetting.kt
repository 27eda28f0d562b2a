/*
 * Extension properties that give ReadSettingDialog typed access to the views of its settings
 * layout. Each read runs Dialog.findViewById afresh, so nothing is cached, and a lookup only finds
 * its view once the dialog's content view is in place.
 */
package kotlinx.android.synthetic.main.dialog_read_setting

import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.zalrabex.read.R

// The views of layout dialog_read_setting that ReadSettingDialog names, as Kotlin Android
// Extensions would generate them.
val Dialog.read_setting_ll_menu: View get() = findViewById(R.id.read_setting_ll_menu)
/**
 * Every property repeats the tree search on each read, so code that uses one view many times can
 * keep the result in a local.
 */
val Dialog.read_setting_sb_brightness: SeekBar get() = findViewById(R.id.read_setting_sb_brightness)
val Dialog.reader_brightness_default: CheckBox get() = findViewById(R.id.reader_brightness_default)
val Dialog.read_setting_tv_font_minus: ImageView get() = findViewById(R.id.read_setting_tv_font_minus)
val Dialog.read_setting_tv_font: TextView get() = findViewById(R.id.read_setting_tv_font)
val Dialog.read_setting_tv_font_plus: ImageView get() = findViewById(R.id.read_setting_tv_font_plus)
val Dialog.reader_linespace: RadioGroup get() = findViewById(R.id.reader_linespace)
/**
 * The spacing buttons also have properties of their own, for code that checks a single button
 * without going through reader_linespace.
 */
val Dialog.row_spacing1: RadioButton get() = findViewById(R.id.row_spacing1)
val Dialog.row_spacing2: RadioButton get() = findViewById(R.id.row_spacing2)
val Dialog.row_spacing3: RadioButton get() = findViewById(R.id.row_spacing3)
val Dialog.reader_bg: RadioGroup get() = findViewById(R.id.reader_bg)
/**
 * Likewise, the five background buttons have their own properties besides reader_bg.
 */
val Dialog.reader_bg_1: RadioButton get() = findViewById(R.id.reader_bg_1)
val Dialog.reader_bg_2: RadioButton get() = findViewById(R.id.reader_bg_2)
val Dialog.reader_bg_3: RadioButton get() = findViewById(R.id.reader_bg_3)
val Dialog.reader_bg_4: RadioButton get() = findViewById(R.id.reader_bg_4)
val Dialog.reader_bg_5: RadioButton get() = findViewById(R.id.reader_bg_5)
val Dialog.read_setting_rg_page_mode: RadioGroup get() = findViewById(R.id.read_setting_rg_page_mode)
val Dialog.read_setting_tv_more: TextView get() = findViewById(R.id.read_setting_tv_more)
