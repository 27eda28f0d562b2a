package com.zalrabex.read.model.bean

/**
 * app相关配置开关
 */
data class AppSwitch(
        //选择用哪家广告
        val adPlatform: Int,
        //书籍详情广告
        val bookDetailAd: Boolean,
        //书店广告
        val bookstoreAd: Boolean,
        //章节阅读 阅读章节数
        val chapterCountAd: Boolean,
        //章节阅读次数
        val chapterCountAdPoint: Int,
        //app启动开关
        val isAttendance: Boolean,
        //书架下面的大图广告
        val mainDialogAd: Boolean,
        //阅读尾页广告
        val readLastPageAd: Boolean,
        //章节阅读 阅读分钟数
        val readTimeAd: Boolean,
        //分钟的阅读A
        val readTimeAdPointA: Int,
        //分钟的阅读B
        val readTimeAdPointB: Int,
        //开屏广告开关
        val splashAd: Boolean
)
