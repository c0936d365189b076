/*
 * Subclass of BaseResponse whose data list starts empty rather than null.
 */
package com.zennolor.mandoob.models

class PackagesResponse : BaseResponse() {

    var data: ArrayList<PackageModel> = arrayListOf()
}
