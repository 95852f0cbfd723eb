/*
 * Wraps a mutable ArrayList of Menu entries that callers can change in place.
 */
package com.telveria.creditcard.bean

data class MenuList(
    var buttonGroup: ArrayList<Menu>
)
