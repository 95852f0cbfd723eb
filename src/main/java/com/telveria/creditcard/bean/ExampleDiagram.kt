/*
 * Groups eighteen text values into one mutable record, with no logic beyond what a Kotlin data
 * class generates.
 */
package com.telveria.creditcard.bean

/**
 * Every property is a non-null String without a default, so callers must pass all eighteen, and
 * equals, hashCode and copy cover each one.
 */
data class ExampleDiagram(
    var dayCount: String,
    var newBalance: String,
    var bankName: String,
    var dayInfo: String,
    var label: String,
    var userName: String,
    var label1: String,
    var label2: String,
    var label3: String,
    var logoUrl2: String,
    var text3: String,
    var logoUrl3: String,
    var text1: String,
    var logoUrl1: String,
    var text2: String,
    var bankUrl: String,
    var day: String,
    var cardNumber: String
)
