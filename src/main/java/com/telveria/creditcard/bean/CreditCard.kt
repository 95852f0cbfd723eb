package com.telveria.creditcard.bean

/**
 * 信用卡信息的基本类
 */
data class CreditCard(var billId:String,var bankName:String,var bankUrl: String,var cardNumber:String,
                      var newBalance:String,var userName:String, var day:String)
