package com.telveria.creditcard.bean

/**
 * 还款记录明细
 */
data class RepayListDetail(
    var amount: String,//金额
    var recBankAccount: String,//卡号
    var recBankName: String,//银行
    var userName: String,//用户名
    var bankOrHlm: String,
    var payTime: String,//还款时间
    var errorMsg: String,
    var payIntoTime: String,//到账时间
    var payBankAccount: String,//付款卡号
    var state: String,//状态
    var logoUrl: String,//图标url
    var bankUrl: String,
    var payBankName: String,//付款名称
    var h5Desc: String,
    var h5Url: String,
    var repayInfo: String
)
