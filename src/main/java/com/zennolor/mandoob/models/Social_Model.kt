/*
 * Serializable set of contact channels and social links; every string field starts as null.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

class Social_Model() : Serializable {
    var email: String? = null
    var mobile: String? = null
    var facebook_url: String? = null
    var twitter_url: String? = null
    var youtube_url: String? = null
    var instagram_url: String? = null

    var whatsapp_phone: String? = null

    /**
     * The only numeric field, and it starts at 0.0 rather than null.
     */
    var price_of_delegate_subscription: Double? = 0.0


}
