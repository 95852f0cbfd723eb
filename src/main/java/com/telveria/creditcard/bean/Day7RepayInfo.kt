/*
 * Holds the seven-day repayment count and total amount, both kept as strings rather than numbers.
 */
package com.telveria.creditcard.bean

data class Day7RepayInfo(
    var day7RepayCount: String, // 7天内还款数量
    var day7RepayAmount: String // 7天内还款总额
)
