package com.zennolor.mandoob.models

import java.io.Serializable

/**
 * The envelope of every server answer: status tells success, message is the server's text.
 */
open class BaseResponse() : Serializable {
    var status: Boolean = false
    var message: String? = null

    /**
     * Same as status: false unless the server sends true.
     */
    fun successfull(): Boolean = status
}
