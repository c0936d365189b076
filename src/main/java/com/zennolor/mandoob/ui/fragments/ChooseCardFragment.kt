/*
 * Supplies the fragment_choose_card layout, returns false from isRecycle and, once initialized,
 * attaches a click listener to tv_add_creditCard that obtains the fragment manager and begins a
 * transaction.
 */
package com.zennolor.mandoob.ui.fragments

import android.view.View
import android.widget.TextView

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.BaseFragment

class ChooseCardFragment : BaseFragment() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_choose_card;

    }

    override fun isRecycle(): Boolean {
        return false;
    }

    override fun initializeComponents(view: View) {
        requireView().findViewById<TextView>(R.id.tv_add_creditCard).setOnClickListener { v ->
            val fragmentManager = fragmentManager
            val transaction = fragmentManager!!.beginTransaction()
        }
    }

}
