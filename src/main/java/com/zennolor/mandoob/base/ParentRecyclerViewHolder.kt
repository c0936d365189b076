package com.zennolor.mandoob.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class ParentRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Makes the row's root view take clicks.
     */
    fun setClickableRootView(view: View) {
        // Sets no click listener; a tap does nothing until one is attached.
        view.isClickable = true
    }
}
