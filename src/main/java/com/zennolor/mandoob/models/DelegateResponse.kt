/*
 * Subclass of BaseResponse whose data holds one nullable DelegatetModel.
 */
package com.zennolor.mandoob.models

class DelegateResponse() : BaseResponse() {
    var data: DelegatetModel? = null
}
