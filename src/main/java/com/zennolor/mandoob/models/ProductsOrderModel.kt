package com.zennolor.mandoob.models

import java.io.Serializable

/**
 * One product line of an order; additions are the extras chosen with it.
 */
class ProductsOrderModel() : Serializable {
    var name: String? = null
    var count: Int = 0
    var price: Double? = 0.0
    /**
     * Null, not empty, when the answer omits additions.
     */
    var additions: List<AdditionModel>? = null
}
