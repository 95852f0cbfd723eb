package com.telveria.creditcard.bean

/**
 * Every field, including amounts and rates, is stored as unparsed text.
 */
data class RepayHLMInfo(
        var serviceFee: String,//服务费
        var amount: String,//到帐金额
        var interest: String,//利息
        var borrowRate: String,//日利率
        var loanDay: String,//支出日期
        var totalMoney: String,//应还总额
        var borrowDayGrads: String//借款日期
)
