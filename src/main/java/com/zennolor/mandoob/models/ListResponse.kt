/*
 * Subclass of BaseResponse whose data is a nullable ArrayList of ListModel entries.
 */
package com.zennolor.mandoob.models

class ListResponse(): BaseResponse() {
    var data: ArrayList<ListModel>? = null
}
