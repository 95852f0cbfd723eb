package com.telveria.creditcard.bean

/**
 * Banner
 */
data class Banner (
        /**
         * Banner图片
         */
        var imgUrl:String,
        /**
         * Banner链接
         */
        var activityUrl:String,
        /**
         * 是否需要登录
         */
        var whetherLogin:String
)
