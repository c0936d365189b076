/*
 * Subclass of BaseResponse whose data holds one AboutModel, null until set.
 */
package com.zennolor.mandoob.models

class AboutResponse() : BaseResponse() {
    var data: AboutModel? = null
}
