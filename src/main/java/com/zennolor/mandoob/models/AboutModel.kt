/*
 * Carries one nullable about text and implements Serializable so it can go through Java object
 * serialization.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

class AboutModel() : Serializable {
    var about: String? = null
}
