/*
 * A point in degrees; both coordinates stay 0.0 until set.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

class LocationModel() : Serializable {
    var lat: Double = 0.0
    var lng: Double = 0.0
}
