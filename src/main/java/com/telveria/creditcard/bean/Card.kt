package com.telveria.creditcard.bean

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * 卡片信息的基本类
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Card (var bankName:String?, var bankShortName:String?,var bankCode:String?,var cardName:String?,
                 var cardTitle:String?, var cardLabel:String?,var bankUrl:String?, var backgroundUrl:String?,
                 var idCard:String?,var bankAccountName:String?, var bankAccount:String?): Parcelable
