/*
 * Binds PackageModel items into package rows through the ParentRecyclerAdapter base, using the
 * inherited data, mcontext and itemClickListener. Each row shows the name, the price with two
 * decimals and the description, each after a localized label. Rows alternate between white and
 * light gray backgrounds. A tap on the row layout passes the view and its position to
 * itemClickListener.
 */
package com.zennolor.mandoob.ui.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentRecyclerAdapter
import com.zennolor.mandoob.base.ParentRecyclerViewHolder
import com.zennolor.mandoob.models.PackageModel

class PackagesAdapter(context: Context, data: ArrayList<PackageModel>) :
    ParentRecyclerAdapter<PackageModel>(context, data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.recycler_item_packages,
            parent, false
        )
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder here only ever returns this ViewHolder type.
        val viewHolder = holder as ViewHolder
        val package_ = data!![position]
        // The views are found again on every bind, because this ViewHolder keeps no fields for
        // them.
        viewHolder.itemView.findViewById<TextView>(R.id.txv_package_name).setText(
            String.format(
                "%s %s",
                mcontext!!.getString(R.string.colon_name),
                package_!!.name
            )
        )
        // %.2f always prints two decimals, for example a price of 12.5 shows as "12.50" after the
        // price label.
        viewHolder.itemView.findViewById<TextView>(R.id.txv_package_price).setText(
            String.format(
                "%s %.2f",
                mcontext!!.getString(R.string.colon_price),
                package_.price
            )
        )
        viewHolder.itemView.findViewById<TextView>(R.id.txv_package_description).setText(
            String.format(
                "%s %s",
                mcontext!!.getString(R.string.colon_description),
                package_.description
            )
        )
        // Even positions get white and odd positions light gray, so positions 0, 1 and 2 are
        // white, gray and white.
        if (position % 2 == 0) {
            viewHolder.itemView.findViewById<ConstraintLayout>(R.id.lay_package_bg)
                .setBackgroundColor(Color.WHITE)
        } else {
            viewHolder.itemView.findViewById<ConstraintLayout>(R.id.lay_package_bg)
                .setBackgroundColor(ContextCompat.getColor(mcontext!!, R.color.light_gray))
        }
        viewHolder.itemView.findViewById<ConstraintLayout>(R.id.lay_package_bg)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is the one captured at bind time and is passed to the listener
                    // with the tapped view.
                    itemClickListener.onItemClick(v, position)
                }
            })
    }

    class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        init {
            setClickableRootView(itemView)
        }
    }
}
