package com.telveria.creditcard.bean

import java.util.ArrayList

/**
 * 银行数组
 */
data class BankList (
        val list:ArrayList<Bank>
)
