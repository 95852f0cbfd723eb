/*
 * Data class holding the display fields of one activity entry.
 */
package com.telveria.creditcard.bean

data class Activity (var title : String,var imageUrl : String,var activityUrl : String, var status : String,var label : String)
