package com.telveria.creditcard.bean

/**
 * @description 借款记录实体类
 */
data class RepayList(var list: ArrayList<RepayListDetail>)
