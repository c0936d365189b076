/*
 * Lists the products of an order, each row showing its price with a currency label, its count
 * before its name, and a nested vertical list of its additions. Each bind gives the nested
 * RecyclerView a new layout manager and an AdditionsAdapter for that product. All the nested lists
 * share one RecycledViewPool, so addition rows that leave one product's list can be reused by
 * another product's list.
 */
package com.zennolor.mandoob.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zennolor.mandoob.R
import com.zennolor.mandoob.app.AppController
import com.zennolor.mandoob.models.ProductsOrderModel
import com.zennolor.mandoob.preferences.LanguagePrefManager

class ProductsAdapter(private val product: List<ProductsOrderModel>) :
    RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {

    // RecyclerView pool shared by the additions lists
    private val viewPool = RecyclerView.RecycledViewPool()


    // setup RecyclerView Adapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // inflate layout
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.order_details_item, parent, false)
        return ViewHolder(view)
    }

    // getItemCount

    override fun getItemCount(): Int {
        return product.size
    }

    // setup View
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // currency label for the app language
        val riyal: String
        // Any language other than "ar", including none stored, gets the SAR label.
        if (LanguagePrefManager(AppController.mContext).appLanguage
            == "ar"
        )
            riyal = "ر.س"
        else
            riyal = "SAR"

        holder.productPrice.text = product[position].price.toString()+ " " + riyal
        // The count comes before the name, for example a count of 2 and a name of Tea show as "2
        // Tea".
        holder.productName.text =
            product[position].count.toString() + " " + product[position].name
        // fill Order Additions
        val layoutManager = LinearLayoutManager(
            holder.addRecyclerView.context,
            LinearLayoutManager.VERTICAL, false
        )
        // While the outer list scrolls, up to four addition rows are prefetched for a nested list
        // coming into view.
        layoutManager.initialPrefetchItemCount = 4

        // setup Order Additions
        holder.addRecyclerView.apply {
            this.layoutManager = layoutManager
            // additions!! throws for a product whose additions are null, and each bind replaces
            // the previous adapter on a recycled row.
            adapter = AdditionsAdapter(product[position].additions!!)
            setRecycledViewPool(viewPool)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productPrice: TextView
        val productName: TextView
        val addRecyclerView: RecyclerView

        init {

            // bind View

            productPrice = itemView.findViewById(R.id.tv_product_price)
            productName=itemView.findViewById(R.id.tv_product_name)
            addRecyclerView = itemView.findViewById(R.id.additions_recyclerView)

        }
    }
}
