/*
 * Lists new orders, each row showing the order number, customer name, status and creation time. A
 * tap opens OrderActivity with the order's id. getItemCount returns 0 for a null list, so the
 * non-null assertion in onBindViewHolder is only reached when the list exists.
 */
package com.zennolor.mandoob.ui.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zennolor.mandoob.R
import com.zennolor.mandoob.models.OrdersModel
import com.zennolor.mandoob.ui.activities.OrderActivity

/**
 * A null list shows no rows. A tap opens the order screen with the row's "orderId".
 */
class NewOrdersAdapter(private val context: Context, private val orders: List<OrdersModel>?) :
    RecyclerView.Adapter<NewOrdersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_new_order, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return orders?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = orders!![position]
        // For id 42 this shows the order_number2 text, a space, then 42.
        holder.orderNumber.text = context.getString(R.string.order_number2) + " " + order.id
        // A missing user_data sets null text, which the TextView shows as empty.
        holder.orderCustomer.text = order.user_data?.username
        holder.orderStatus.text = order.order_status
        holder.orderTime.text = order.created_time

        // Started from the row's own (activity) context, since the given one is a base context
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(view.context, OrderActivity::class.java)
                // The listener captures this row's order, so each rebind puts in a new listener
                // that carries the new order's id.
                intent.putExtra("orderId", order.id)
                view.context.startActivity(intent)
            }
        })
    }

    /**
     * The four text views are found once per holder and reused on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val orderNumber: TextView = itemView.findViewById(R.id.tv_order_number)
        val orderCustomer: TextView = itemView.findViewById(R.id.tv_order_customer)
        val orderStatus: TextView = itemView.findViewById(R.id.tv_order_status)
        val orderTime: TextView = itemView.findViewById(R.id.tv_order_time)
    }
}
