/*
 * Pairs mutable, non-null token and uid strings in one data class.
 */
package com.telveria.creditcard.bean

data class Login(
    var token: String,
    var uid: String
)
