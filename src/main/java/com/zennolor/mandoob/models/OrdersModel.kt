/*
 * Serializable order summary; unlike OrdersDetailsModel, its provider_data is a DelegatetModel and
 * its status and time strings are non-null.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

class OrdersModel() : Serializable {
    var id: Int = 0
    var user_data: DelegatetModel? = null
    var provider_data: DelegatetModel? = null
    var order_status: String = ""
    var created_time: String = ""
}
