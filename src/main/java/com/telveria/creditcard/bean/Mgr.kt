/*
 * Bundles banners, bills, bill details, auth info, credit cards and repayment details, plus
 * several plain String fields, into one mutable holder.
 */
package com.telveria.creditcard.bean

/**
 * All twelve properties are non-null vars, so every one must be given at construction, and the
 * generated equals and copy cover all of them.
 */
data class Mgr(
    var bannerList:ArrayList<Banner>,
    var billList:ArrayList<Bill>,
    var billInfoList:ArrayList<BillInfo>,
    var authInfo:AuthInfo,
    var maxBorrowLimit:String,
    var creditList:ArrayList<CreditCard>,
    var hiMessage:String,
    var day7RepayInfo: Day7RepayInfo,
    var isLogin:String,
    var isBorrowed:String,
    var exampleDiagram: ExampleDiagram,
    var overDueH5Url:String
)
