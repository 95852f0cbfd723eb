/*
 * Validates mobile numbers as 11 digits starting with 1 and then 3 to 9, and masks valid ones;
 * anything else, including a thrown exception, yields the fixed text "USDT".
 */
package com.telveria.creditcard.util

import java.util.regex.Pattern

object StringUtils {

    //判断手机号的正则表达式
    fun isPhoneNumber(str: String): Boolean {
        val pattern = Pattern.compile("^[1][3456789][0-9]{9}$") //正则表达式
        val matcher = pattern.matcher(str) //操作的字符串
        return matcher.matches()
    }

    //截取号码黑块
    fun secretNumber(number: String): String {
        try {
            if (isPhoneNumber(number)) {
                val start = number.substring(0, 3)
                val end = number.substring(7, number.length)
                // Example: 13812345678 keeps 138 and 5678, giving 138****5678.
                return "$start****$end"
            }
            return "USDT"
        } catch (e: Exception) {
            return "USDT"
        }
    }

}
