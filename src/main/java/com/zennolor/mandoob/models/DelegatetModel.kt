package com.zennolor.mandoob.models

import java.io.Serializable

/**
 * A delegate, customer or provider as the server sends it; token is set only on the signed-in
 * delegate.
 */
class DelegatetModel() : Serializable {
    var token: TokenModel? = null
    var username: String? = null
    var fullname: String? = null
    var email: String? = null
    var mobile: String? = null
    /**
     * Snake_case names are the JSON keys Gson matches, so renaming a field breaks parsing.
     */
    var profile_image: String? = null
    var identity_number: String? = null
    var city: ListModel? = null
    var nationality: ListModel? = null
}
