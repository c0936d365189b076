/*
 * Subclass of BaseResponse whose data holds one nullable OrdersDetailsModel.
 */
package com.zennolor.mandoob.models

class OrdersDetailsResponse : BaseResponse() {


    var data: OrdersDetailsModel? = null
}
