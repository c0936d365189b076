/*
 * Subclass of BaseResponse whose data is a nullable read-only List of OrdersModel.
 */
package com.zennolor.mandoob.models

class OrdersResponse : BaseResponse() {


    var data: List<OrdersModel>? = null
}
