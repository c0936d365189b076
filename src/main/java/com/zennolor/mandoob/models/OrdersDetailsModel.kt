/*
 * Mutable Serializable record of one order: the user, provider and delegate data, the ordered
 * products, one location per party, status, prices and creation time.
 */
package com.zennolor.mandoob.models

import java.io.Serializable

class OrdersDetailsModel() : Serializable {

    var id: Int = 0
    var user_data: DelegatetModel? = null
    /**
     * Only provider_data uses ProviderModel; user_data and delegate_data are both DelegatetModel.
     */
    var provider_data: ProviderModel? = null
    var delegate_data: DelegatetModel? = null
    /**
     * The nested objects and the product list start as null, so readers must check them before
     * use.
     */
    var products_order: List<ProductsOrderModel>? = null
    var user_location: LocationModel? = null
    var provider_location: LocationModel? = null
    var delegate_location: LocationModel? = null
    /**
     * These strings and doubles start as empty or 0.0, but their types are nullable, so null can
     * still be assigned.
     */
    var order_status_key: String? = ""
    var order_status_translated: String? = ""
    var delivery_price: Double? = 0.0
    var total_order_price: Double? = 0.0
    var has_provider_delegate: String? = ""
    var service_data: String? = ""
    var created_time: String? = ""


}
