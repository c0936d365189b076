package com.zennolor.mandoob.listners

import android.view.View

/**
 * Told which row of a list was tapped.
 */
interface OnItemClickListener {
    /**
     * view is the tapped row's view; position indexes the adapter's list.
     */
    fun onItemClick(view: View, position: Int)
}
