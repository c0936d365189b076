/*
 * A package from the server, listed by ListDialog when isList is false.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

class PackageModel() : Serializable {
    var id: Int = 0
    var name: String? = null
    var description: String? = null
    var price: Double = 0.0
}
