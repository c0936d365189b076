/*
 * Holds token_type and access_token as non-null strings that stay empty until set.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

class TokenModel () : Serializable {
    var token_type: String = ""
    var access_token: String = ""
}
