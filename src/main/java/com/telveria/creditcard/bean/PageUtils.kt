package com.telveria.creditcard.bean

/**
 * Bean-类：页面工具。
 */
data class PageUtils(var totalCount: String, // 条目总数。
                     var pageSize: String, // 每页条目数量。
                     var totalPage: String, // 总页码。
                     var currPage: String, // 当前页。
                     var list: ArrayList<Activity>) { // 活动集合。
}//end class
