/*
 * Lists the additions of one product, each row showing a name and a price followed by the SAR
 * string; the rows take no clicks.
 */
package com.zennolor.mandoob.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zennolor.mandoob.R
import com.zennolor.mandoob.models.AdditionModel

/**
 * The additions of one product, shown inside its ProductsAdapter row.
 */
class AdditionsAdapter(private val additions: List<AdditionModel>) :
    RecyclerView.Adapter<AdditionsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_addition, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return additions.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.additionName.text = additions[position].name
        // The price is printed as is, with no rounding or formatting: 2.5 shows as "2.5", a space,
        // then the SAR text.
        holder.additionPrice.text = additions[position].price.toString() + " " +
                holder.itemView.context.getString(R.string.SAR)
    }

    /**
     * The row views are looked up once when the holder is made, not on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val additionName: TextView = itemView.findViewById(R.id.tv_addition_name)
        val additionPrice: TextView = itemView.findViewById(R.id.tv_addition_price)
    }
}
