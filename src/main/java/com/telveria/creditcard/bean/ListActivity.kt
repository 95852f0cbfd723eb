/*
 * Wraps a single mutable PageUtils value in a data class.
 */
package com.telveria.creditcard.bean

data class ListActivity(
    var pageUtils: PageUtils
)
