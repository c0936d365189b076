package com.zennolor.mandoob.models

import java.io.Serializable

/**
 * A reverse-geocoding answer; it has no BaseResponse envelope.
 */
class MapAddressResponse() : Serializable {
    var display_name: String? = null
    /**
     * Null when the answer carries no address object; check before reading city.
     */
    var address: Address? = null

    class Address() : Serializable {
        var country: String? = null
        var city: String? = null
    }
}
