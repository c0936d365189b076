/*
 * Subclass of BaseResponse whose data is a nullable ArrayList of NotificationModel items.
 */
package com.zennolor.mandoob.models

class NotificationResponse() : BaseResponse() {
    var data: ArrayList<NotificationModel>? = null
}
