/*
 * Holds a result code and description, both non-null and empty by default.
 */
package com.zennolor.mandoob.models

class PaymentResultModel() {
    var code: String = ""
    var description: String = ""
}
