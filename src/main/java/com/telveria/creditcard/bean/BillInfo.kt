package com.telveria.creditcard.bean

/**
 * 账单信息基本类
 * 记录 信用卡ID bmRepayId
 * 信用卡账单金额 newBalance
 * 信用卡账单日 day
 */
data class BillInfo(var bmRepayId:String,var newBalance:String,var day:String,var h5Url:String)
