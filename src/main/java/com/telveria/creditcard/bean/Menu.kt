/*
 * Holds five mutable, non-null strings; MenuList keeps instances of it in a list.
 */
package com.telveria.creditcard.bean

data class Menu(
    var icon: String,
    var sign: String,
    var id: String,
    var linkurl: String,
    var title: String
)
