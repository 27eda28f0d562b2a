/*
 * Bottom-anchored reading-settings dialog that lets the reader change brightness, font size, line
 * spacing, background theme and page-turn animation. It reads current values from the
 * ReadSettingManager singleton and applies changes through PageLoader and BrightnessHelper.
 * onCreate runs in a fixed order: layout, then initData selects radio buttons, then initWidget
 * styles the controls for night or day, then the window is sized, and listeners are attached last.
 * A background choice clears night mode, restyles the dialog through initWidget and posts a sticky
 * event.
 */
package com.zalrabex.reader.setting

import android.annotation.SuppressLint
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar

import com.zalrabex.common.util.Abase
import com.zalrabex.read.R
import com.zalrabex.read.event.Event
import com.zalrabex.read.event.EventDispatcher
import com.zalrabex.read.view.analytics.Analytics
import com.zalrabex.read.viewmodel.ReaderThemeViewModel
import com.zalrabex.reader.util.BrightnessHelper
import com.zalrabex.reader.util.FontSizeUtils
import com.zalrabex.reader.data.bean.PageAnimMode
import com.zalrabex.reader.data.bean.ReadTheme
import com.zalrabex.reader.reading.ReaderSettingMoreActivity
import com.zalrabex.reader.reading.widget.PageLoader
import kotlinx.android.synthetic.main.dialog_read_setting.*

class ReadSettingDialog(mActivity: AppCompatActivity, mPageLoader: PageLoader) : Dialog(mActivity, R.style.ReadSettingDialog) {
    private val activity: AppCompatActivity = mActivity
    private val pageLoader = mPageLoader
    // Taken from the singleton at construction, so it reflects whatever the manager holds when the
    // dialog is built.
    private lateinit var settingManager: ReadSettingManager
    // Snapshot of the stored theme. Background choices overwrite this field directly rather than
    // reading it back from the manager.
    private lateinit var theme: ReadTheme
    // This field and the four below are filled by initData as a snapshot of the manager's values.
    private var brightnessDefault = false
    // Holds an index from FontSizeUtils, not a size in pixels. The font buttons work on the raw
    // settingManager.fontSize instead.
    private var fontSize = 0
    private var volumeKeyPaging = false
    private var lineSpace = 0
    private lateinit var pageAnimMode: PageAnimMode
    // Scoped to the host activity, so it is the same instance other users of that activity obtain.
    // Being lateinit, it must not be read before onCreate finishes.
    private lateinit var themeViewModel: ReaderThemeViewModel

    init {
        settingManager = ReadSettingManager.getInstance()
        theme = settingManager.readTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, because the synthetic view accessors used by every init step look views
        // up in this content.
        setContentView(R.layout.dialog_read_setting)

        // Radio buttons are checked here before any listener exists, so the initial selection does
        // not call into pageLoader or send analytics.
        initData()

        initWidget()

        initWindow()

        // Listeners are attached only after initData and initWidget have set the controls in code.
        initClick()

        themeViewModel = ViewModelProviders.of(activity).get(ReaderThemeViewModel::class.java)
    }

    // Syncs the controls with stored settings and applies the night or day palette. It runs from
    // onCreate and again after a background pick, so both branches set the same group of views,
    // and a re-run leaves nothing from the previous mode behind.
    @SuppressLint("ResourceType")
    fun initWidget() {
        //设置亮度和文字大小
        read_setting_sb_brightness.progress = settingManager.brightness
        // Converts the raw stored size to a level label, e.g. 16 gives "3".
        read_setting_tv_font.text = getFontSizeLabel(settingManager.fontSize)

        //背景
        if (ReadSettingManager.getInstance().isNightMode) {
            // In night mode no background button is shown as selected.
            reader_bg_1.isChecked = false
            reader_bg_2.isChecked = false
            reader_bg_3.isChecked = false
            reader_bg_4.isChecked = false
            reader_bg_5.isChecked = false
        } else {
            // when compares with equals against newly built theme values. A theme equal to none of
            // them leaves the buttons as they were.
            when (theme) {
                ReadTheme.THEME_GREEN() -> reader_bg_1.isChecked = true
                ReadTheme.THEME_YELLOW() -> reader_bg_2.isChecked = true
                ReadTheme.THEME_BROWN() -> reader_bg_3.isChecked = true
                ReadTheme.THEME_GRAY() -> reader_bg_4.isChecked = true
                ReadTheme.THEME_BLUE() -> reader_bg_5.isChecked = true
                else -> {
                }
            }
        }
        if (ReadSettingManager.getInstance().isBrightnessDefault) {
            reader_brightness_default.isChecked = true
        } else {
            reader_brightness_default.isChecked = false
        }

        //黑暗模式
        if (ReadSettingManager.getInstance().isNightMode) {
            read_setting_ll_menu.setBackgroundColor(Color.parseColor("#0B0C0D"))
            val decreaseFont = read_setting_tv_font_minus
            // Night icons are tinted copies, while the day branch below sets the plain resources
            // back.
            decreaseFont.setTintedIcon(R.drawable.ic_setup_text_reduce)
            val increaseFont = read_setting_tv_font_plus
            increaseFont.setTintedIcon(R.drawable.ic_setup_text_enlarge)

            val nightSeekBarThumb = Abase.getResources().getDrawable(R.drawable.seekbar_style_night)
            read_setting_sb_brightness.thumb = nightSeekBarThumb

            val nightSeekBarProgress = Abase.getResources().getDrawable(R.drawable.seekbar_bg_night)
            // The old bounds are copied onto the new drawable so the track keeps the same drawn
            // area as the one it replaces.
            val progressBounds = read_setting_sb_brightness.progressDrawable.bounds
            read_setting_sb_brightness.progressDrawable = nightSeekBarProgress
            read_setting_sb_brightness.progressDrawable.bounds = progressBounds

            row_spacing1.setBackgroundResource(R.drawable.abc_reader_linespace_a_night)
            row_spacing2.setBackgroundResource(R.drawable.abc_reader_linespace_b_night)
            row_spacing3.setBackgroundResource(R.drawable.abc_reader_linespace_c_night)

            val checkBoxTextColor = Abase.getResources().getColorStateList(R.drawable.read_def_textcolor_night)
            reader_brightness_default.setTextColor(checkBoxTextColor)
            reader_brightness_default.background = Abase.getResources().getDrawable(R.drawable.abc_reader_check_default_night)

            read_setting_tv_more.setTextColor(ContextCompat.getColor(context, R.color.textColor))
        } else {
            read_setting_ll_menu.setBackgroundColor(Color.WHITE)
            val seekBarThumb = Abase.getResources().getDrawable(R.drawable.seekbar_style)
            read_setting_sb_brightness.thumb = seekBarThumb

            val seekBarProgress = Abase.getResources().getDrawable(R.drawable.seekbar_bg)
            val progressBounds = read_setting_sb_brightness.progressDrawable.bounds
            read_setting_sb_brightness.progressDrawable = seekBarProgress
            read_setting_sb_brightness.progressDrawable.bounds = progressBounds

            val checkBoxTextColor = Abase.getResources().getColorStateList(R.drawable.read_def_textcolor)
            reader_brightness_default.setTextColor(checkBoxTextColor)
            reader_brightness_default.background = Abase.getResources().getDrawable(R.drawable.abc_reader_check_default)
            read_setting_tv_more.setTextColor(ContextCompat.getColor(context, R.color.textColor1))

            row_spacing1.setBackgroundResource(R.drawable.abc_reader_linespace_a)
            row_spacing2.setBackgroundResource(R.drawable.abc_reader_linespace_b)
            row_spacing3.setBackgroundResource(R.drawable.abc_reader_linespace_c)
            read_setting_tv_font_minus.setImageResource(R.drawable.ic_setup_text_reduce)
            read_setting_tv_font_plus.setImageResource(R.drawable.ic_setup_text_enlarge)
        }
    }

    // mutate() gives this drawable its own state, so the tint does not spread to other users of
    // the same resource. The !! throws if the resource cannot be loaded.
    private fun ImageView.setTintedIcon(@DrawableRes iconRes: Int) {
        val drawable = ContextCompat.getDrawable(this@ReadSettingDialog.context, iconRes)!!.mutate()
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this@ReadSettingDialog.context, R.color.night_664D8BEE))
        setImageDrawable(drawable)
    }

    // Makes the dialog full width with height fitted to its content, anchored to the bottom of the
    // screen. window is non-null here because setContentView has already run.
    private fun initWindow() {
        //对话框宽度铺满，显示在底部
        val window = window!!
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }

    private fun initData() {
        //获取是否为系统亮度
        brightnessDefault = settingManager.isBrightnessDefault
        //字体大小
        fontSize = FontSizeUtils.getFontSizeIndex(settingManager.fontSize)
        volumeKeyPaging = settingManager.isVolumeKeyPaging
        pageAnimMode = settingManager.pageAnimMode
        lineSpace = settingManager.lineSpace
        //选中当前的翻页模式和行间距
        read_setting_rg_page_mode.check(when (pageAnimMode) {
            PageAnimMode.SIMULATION -> R.id.read_setting_rb_simulation
            PageAnimMode.COVER -> R.id.read_setting_rb_cover
            PageAnimMode.SLIDE -> R.id.read_setting_rb_slide
            PageAnimMode.SCROLL -> R.id.read_setting_rb_scroll
            PageAnimMode.NONE -> R.id.read_setting_rb_none
        })
        // An unrecognised stored spacing checks -1, which clears the group so no spacing is shown
        // as selected.
        reader_linespace.check(when (lineSpace) {
            ReadSettingManager.LINE_SPACE_1 -> R.id.row_spacing1
            ReadSettingManager.LINE_SPACE_2 -> R.id.row_spacing2
            ReadSettingManager.LINE_SPACE_3 -> R.id.row_spacing3
            else -> -1
        })
    }

    private fun initClick() {

        /***************亮度调节****************/
        //亮度调节
        read_setting_sb_brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Fires for changes made in code as well as by the user. Any change turns off system
            // brightness, stores the new level and applies it at once.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val progress = seekBar.progress
                //设置屏幕亮度
                BrightnessHelper.setBrightness(activity, progress)
                //记录当前进度
                ReadSettingManager.getInstance().brightness = progress
                ReadSettingManager.getInstance().isBrightnessDefault = false
                // If the box was checked, unchecking it runs its listener, which applies the same
                // seek bar level again.
                reader_brightness_default.isChecked = false
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        //亮度选择框
        reader_brightness_default.setOnCheckedChangeListener { buttonView, isChecked ->
            ReadSettingManager.getInstance().isBrightnessDefault = isChecked
            // Checked hands brightness back to the system. Unchecked reapplies the level currently
            // on the seek bar.
            if (isChecked) {
                BrightnessHelper.setSystemBrightness(activity)
            } else {
                val progress = read_setting_sb_brightness.progress
                BrightnessHelper.setBrightness(activity, progress)
            }
        }

        /***************文字大小调节****************/
        val fontSizeParams = HashMap<String, String>()
        read_setting_tv_font_minus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Steps down by 2 from the size held by the manager. From 14 it goes to 12 with
                // label "1". At 12, the result 10 is below the limit, so the handler returns
                // without changing anything or tracking.
                var fontSize = settingManager.fontSize
                fontSize -= 2
                if (fontSize < 12) {
                    return
                }
                read_setting_tv_font.text = getFontSizeLabel(fontSize)
                //设置文字大小
                pageLoader.setTextSize(fontSize)

                //统计
                fontSizeParams.put("fontSize", "小")
                Analytics.trackEvent(context, "READER_FONT", fontSizeParams)
            }
        })

        read_setting_tv_font_plus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Steps up by 2 with an upper limit of 28. From 26 it goes to 28 with label "9".
                // At 28, the result 30 is rejected.
                var fontSize = settingManager.fontSize
                fontSize += 2
                if (fontSize > 28) {
                    return
                }
                read_setting_tv_font.text = getFontSizeLabel(fontSize)
                //设置文字大小
                pageLoader.setTextSize(fontSize)

                //统计
                fontSizeParams.put("fontSize", "大")
                Analytics.trackEvent(context, "READER_FONT", fontSizeParams)
            }
        })

        /*********** 行间距*********/

        val lineSpaceParams = HashMap<String, String>()
        reader_linespace.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.row_spacing1 -> {
                    pageLoader.setLineSpace(ReadSettingManager.LINE_SPACE_1)
                    lineSpaceParams.put("pos", "row_spacing1")
                }
                R.id.row_spacing2 -> {
                    pageLoader.setLineSpace(ReadSettingManager.LINE_SPACE_2)
                    lineSpaceParams.put("pos", "row_spacing2")
                }
                R.id.row_spacing3 -> {
                    pageLoader.setLineSpace(ReadSettingManager.LINE_SPACE_3)
                    lineSpaceParams.put("pos", "row_spacing3")
                }

            }
            Analytics.trackEvent(context, "READER_LINESPACE", lineSpaceParams)
        }
        /*********** 背景 *******************/
        reader_bg.setOnCheckedChangeListener { group, checkedId ->
            val checkedBtn = group.findViewById<View>(checkedId)
            // This listener also fires when initWidget checks a button in code. Only a button
            // being pressed counts as a user choice, which also keeps the initWidget call below
            // from re-entering this handler.
            if (!checkedBtn.isPressed) {
                return@setOnCheckedChangeListener
            }
            when (checkedId) {
                R.id.reader_bg_1 -> theme = ReadTheme.THEME_GREEN()
                R.id.reader_bg_2 -> theme = ReadTheme.THEME_YELLOW()
                R.id.reader_bg_3 -> theme = ReadTheme.THEME_BROWN()
                R.id.reader_bg_4 -> theme = ReadTheme.THEME_GRAY()
                R.id.reader_bg_5 -> theme = ReadTheme.THEME_BLUE()
            }
            // Applies the chosen theme, leaves night mode, restyles the controls and announces the
            // change, in that order, so initWidget sees night mode already off.
            pageLoader.setTheme(theme)
            ReadSettingManager.getInstance().isNightMode = false
            initWidget()
            sendEvent(false)
        }
        /***************阅读设置****************/
        read_setting_tv_more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // pageLoader is handed over before the activity is launched, and then the dialog
                // closes itself.
                ReaderSettingMoreActivity.start(pageLoader)
                context.startActivity(Intent(context, ReaderSettingMoreActivity::class.java))

                //统计
                Analytics.trackEvent(context, "READER_SETTING")
                dismiss()
            }
        })

        read_setting_rg_page_mode.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkId: Int) {
                val pageMode = when (checkId) {
                    R.id.read_setting_rb_simulation ->
                        //仿真
                        PageAnimMode.SIMULATION
                    R.id.read_setting_rb_cover ->
                        //覆盖
                        PageAnimMode.COVER
                    R.id.read_setting_rb_slide ->
                        //滑动
                        PageAnimMode.SLIDE
                    R.id.read_setting_rb_scroll ->
                        //滚动
                        PageAnimMode.SCROLL
                    R.id.read_setting_rb_none ->
                        //无动画
                        PageAnimMode.NONE
                    else -> PageAnimMode.SIMULATION
                }
                pageLoader.setPageAnimMode(pageMode)
            }
        })
    }

    /**
     *  修改黑暗模式
     */
    private fun sendEvent(nightMode: Boolean) {
        // Posted as sticky with code 10 and the night flag as data. The only call in this dialog
        // passes false.
        val event = Event<Boolean>()
        event.code = 10
        event.data = nightMode
        EventDispatcher.getInstance().postSticky(event)
    }

    // Maps the even sizes 12 through 28 to levels "1" through "9". Any other value, including odd
    // sizes, gives "2", the same label as 14.
    fun getFontSizeLabel(fontSize: Int): String {
        var textSize = "2"
        when (fontSize) {
            12 -> textSize = "1"
            14 -> textSize = "2"
            16 -> textSize = "3"
            18 -> textSize = "4"
            20 -> textSize = "5"
            22 -> textSize = "6"
            24 -> textSize = "7"
            26 -> textSize = "8"
            28 -> textSize = "9"
        }
        return textSize
    }
}
