package com.telveria.creditcard.bean

/**
 * 认证状态
 */
data class AuthState (
        /**
         * 小图标
         */
        var authIcon:String,
        /**
         * 任务名字
         */
        var taskName:String,
        /**
         * 认证状态
         */
        var state:String,
        /**
         * 状态描述
         */
        var stateDesc:String,
        /**
         * 剩余步骤数
         */
        var leftStep:String
)
