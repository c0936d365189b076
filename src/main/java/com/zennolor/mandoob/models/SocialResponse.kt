/*
 * Subclass of BaseResponse whose data holds one nullable Social_Model.
 */
package com.zennolor.mandoob.models

class SocialResponse() : BaseResponse() {
    var data: Social_Model? = null
}
