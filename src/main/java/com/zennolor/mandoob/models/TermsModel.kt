/*
 * Holds one nullable policy_terms text and is Serializable.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

class TermsModel() : Serializable {
    var policy_terms: String? = null
}
