/*
 * Holds version update details as eight mutable Strings; fileSize and appVersion stay unparsed.
 */
package com.telveria.creditcard.bean

data class Version(var updateUrl: String, var content: String, var platform: String, var type: String,
    var fileSize: String, var appVersion: String, var show: String, var remark: String)
