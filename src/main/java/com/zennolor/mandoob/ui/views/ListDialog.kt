/*
 * Builds a dialog with no window title, a title text and one list. Its init block picks the inner
 * ListAdapter over models, or a PackagesAdapter over packages. Both paths report a tap to the same
 * listener with the row's position, so the caller must index the same list it passed in. Whichever
 * list isList selects must not be null, because both paths assert it.
 */
package com.zennolor.mandoob.ui.views

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zennolor.mandoob.R
import com.zennolor.mandoob.listners.OnItemClickListener
import com.zennolor.mandoob.models.ListModel
import com.zennolor.mandoob.models.PackageModel
import com.zennolor.mandoob.ui.adapters.PackagesAdapter

/**
 * A titled list to pick from: the ListModel names when isList is true, otherwise the packages.
 * A tap reports the row's position to the listener; the caller dismisses the dialog.
 */
class ListDialog(
    context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val models: ArrayList<ListModel>?,
    title: String,
    isList: Boolean,
    packages: ArrayList<PackageModel>?
) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_list)
        findViewById<TextView>(R.id.tv_dialog_title).text = title

        val recyclerView = findViewById<RecyclerView>(R.id.rv_dialog_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // isList decides which list is read; the other one may be null.
        if (isList) {
            recyclerView.adapter = ListAdapter()
        } else {
            // PackagesAdapter reports clicks through its itemClickListener field, so the field is
            // set before the adapter is attached.
            val adapter = PackagesAdapter(context, packages!!)
            adapter.itemClickListener = onItemClickListener
            recyclerView.adapter = adapter
        }
    }

    // the rows of the ListModel names
    inner class ListAdapter : RecyclerView.Adapter<ListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            // The assertion holds only because this adapter is built when isList is true.
            return models!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemName.text = models!![position].name
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The position is the one bound to this row: tapping the third name reports 2.
                    onItemClickListener.onItemClick(view, position)
                }
            })
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemName: TextView = itemView.findViewById(R.id.tv_item_name)
        }
    }
}
