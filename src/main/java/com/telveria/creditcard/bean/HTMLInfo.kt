/*
 * Groups ten mutable, non-null string fields into one data class, whose generated equals,
 * hashCode, toString and copy cover all ten.
 */
package com.telveria.creditcard.bean

data class HTMLInfo(
    var info_checking: String,
    var auth_certificate: String,
    var user_message_list: String,
    var privacy_contract: String,
    var sys_help_center: String,
    var hlm_repay_service_contract: String,
    var hlm_repay_service_contract0: String,
    var user_repay_service_contract: String,
    var sys_about_us: String,
    var user_register_contract: String
)
