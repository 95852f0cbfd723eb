/*
 * Holds one bill record as a data class with twenty-six non-null String properties, so equals,
 * hashCode, copy and toString compare or print every field.
 */
package com.telveria.creditcard.bean

/**
 * All properties are var and feed hashCode, so changing one while the object is a HashMap key or
 * HashSet member can make it unfindable.
 */
data class Bill(var id: String, var billId: String, var bmRepayId: String, var bankAccount: String, var dayCount: String, var idCard: String,
                var bankName: String, var newBalance: String, var isOverdue: String, var smsNumber: String, var smsText: String, var dayInfo: String,
                var label: String, var userName: String, var billStatus: String, var paymentDueDay: String, var paymentDueMonth: String, var billDay: String,
                var billMonth: String, var bankUrl: String, var logoUrl: String, var day: String, var cardNumber: String
                , var type: String, var h5Url: String, var bindStatus: String)
