package com.zennolor.mandoob.models

import java.io.Serializable

/**
 * key tells what the notification is about and key_id the order it names, if any.
 */
class NotificationModel() : Serializable {
    var id: Int = 0
    var body: String? = null
    var time: String? = null
    var is_seen: String? = null
    var key: String? = null
    /**
     * A nullable Int, so a missing order id stays null instead of 0.
     */
    var key_id: Int? = null
}
