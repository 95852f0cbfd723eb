/*
 * Pairs the credit card list with the list of banks.
 */
package com.telveria.creditcard.bean

import java.util.ArrayList

data class ApplyCard(var  creditCardList : ArrayList<Card>,
                     var  bankList : ArrayList<Bank>) {
}
