package com.telveria.creditcard.bean

/**
 * 银行实体类
 */
data class Bank (
        /**
         * 银行名字
         */
        var bankName:String,
        /**
         * 银行码
         */
        var bankCode:String,
        /**
         * 卡名字
         */
        var cardName:String,
        /**
         * 卡头
         */
        var cardTitle:String,
        /**
         * 卡标签
         */
        var cardLabel:String,
        /**
         * 卡背景
         */
        var bankUrl:String,
        /**
         * 银行logo
         */
        var bankLogo:String,
        /**
         * 类型
         */
        var type:String,
        /**
         * 银行别名
         */
        var bankAlias:String,
        /**
         * 银行卡id，用于还款
         */
        var repayBankCardId:String,
        /**
         * 银行账号
         */
        var bankAccount:String,
        /**
         * 单笔及单日提现信息
         */
        var withdrawOneAndDay:String
)
