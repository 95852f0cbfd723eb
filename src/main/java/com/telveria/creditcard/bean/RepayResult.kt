/*
 * Holds one repayment record as eleven mutable Strings; money and payTime are kept as unparsed
 * text.
 */
package com.telveria.creditcard.bean

data class RepayResult(var bankName: String, var bankAccount: String, var realName: String, var message: String,
    var payTime: String, var payBankName: String, var payBankAccount: String, var money: String,
    var toBankName: String, var toBankAccount: String, var toRealName: String)
