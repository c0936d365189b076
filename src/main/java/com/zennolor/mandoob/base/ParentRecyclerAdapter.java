package com.zennolor.mandoob.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.zennolor.mandoob.listners.OnItemClickListener;

import java.util.ArrayList;

/**
 * The base of list adapters: holds the rows, the context and the listener told of row clicks.
 * Java, so that the owner may assign itemClickListener as a field.
 */
public abstract class ParentRecyclerAdapter<T> extends RecyclerView.Adapter<ParentRecyclerViewHolder> {
    public ArrayList<T> data;
    public Context mcontext;
    /**
     * Null until the owner assigns it.
     */
    public OnItemClickListener itemClickListener;

    public ParentRecyclerAdapter(Context context, ArrayList<T> data) {
        this.mcontext = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // data must not be null. The list is held by reference, so the owner's changes show after
        // a notify call.
        return data.size();
    }
}
