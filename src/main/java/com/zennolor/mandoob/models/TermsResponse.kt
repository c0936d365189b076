/*
 * Subclass of BaseResponse whose data holds one nullable TermsModel.
 */
package com.zennolor.mandoob.models

class TermsResponse() : BaseResponse() {
    var data: TermsModel? = null
}
