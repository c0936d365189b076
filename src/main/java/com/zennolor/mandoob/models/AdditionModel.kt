/*
 * One extra chosen with a product line; its price may be null.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

class AdditionModel() : Serializable {
    var name: String? = null
    var price: Double? = 0.0
}
