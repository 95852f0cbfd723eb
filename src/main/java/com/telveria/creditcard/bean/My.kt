package com.telveria.creditcard.bean

/**
 * Bean-类：我的。
 */
data class My(var aboutUs:String, // 关于我们。
              var creditBankList:ArrayList<Card>, // 信用卡列表。
              var sysHelpCenter:String, // 帮助中心。
              var myMessageList:String, // 列表-我的消息。
              var freezeMoney:String, // 冻结金额。
              var totalMoney:String, // 总金额。
              var myMessageDetail:String, // 详情-我的消息。
              var depositCardList:ArrayList<Card>, // 借记卡列表。
              var leftMoney:String, // 剩余金额。
              var isLogin:String, // 是否登录。
              var inviteFriend:String, // 邀请好友。
              var phone:String, // 电话。
              var hiMessage:String, // 个人消息。
              var maxLoan:String) { // 最大借额。
}//end class
