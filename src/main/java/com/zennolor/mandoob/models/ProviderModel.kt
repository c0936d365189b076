/*
 * Serializable provider profile: identity, contact, city, store details, opening hours, rating,
 * coordinates and product count.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

class ProviderModel() : Serializable {

    var id: Int = 0
    var username: String? = ""
    var mobile: String? = ""
    var profile_image: String? = ""
    /**
     * city reuses ListModel, so it carries an id, a country_id and a name.
     */
    var city: ListModel? = null
    var store_name: String? = ""
    var minimum_charge: Double? = 0.0
    var opening_time: String? = ""
    var closing_time: String? = ""
    var rate_avg: Double? = 0.0
    /**
     * lat and lng are held as strings, not numbers.
     */
    var lat: String? = ""
    var lng: String? = ""
    var product_count: Int? = 0
}
