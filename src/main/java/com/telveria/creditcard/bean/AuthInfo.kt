package com.telveria.creditcard.bean

//auth_info
data class AuthInfo(var leftLimit : String,var step : String, var taskName : String,var leftStep : String,var isFinish : String,var accountState : String){
}
