/*
 * Payment checkout reply made of a PaymentResultModel and four strings. It does not extend
 * BaseResponse, and no field starts as null.
 */
package com.zennolor.mandoob.models

class PaymentCheckOutResponse() {
    var result: PaymentResultModel = PaymentResultModel()

    var buildNumber: String = ""

    var timestamp: String = ""

    var ndc: String = ""

    var id: String = ""

}
