package com.telveria.creditcard.bean

/**
 * Bean-类：还款卡信息。
 */
data class RepayCardInfo(var bankList: ArrayList<Bank>) { // 银行集合。
}
