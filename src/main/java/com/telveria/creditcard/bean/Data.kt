/*
 * Generic wrapper that pairs a code, message, nullable success flag and image code with a payload
 * of any type.
 */
package com.telveria.creditcard.bean

data class Data<T>(
    var code: String,
    var msg: String,
    var isSuccess: Boolean?,
    var imageCode: String,
    var data: T // 数据

)
