/*
 * Supplies the fragment_add_card layout, returns false from isRecycle and binds no views in
 * initializeComponents.
 */
package com.zennolor.mandoob.ui.fragments

import android.view.View

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.BaseFragment

class AddCardFragment : BaseFragment() {
    override fun getLayoutResource(): Int {
        return R.layout.fragment_add_card;
    }

    override fun isRecycle(): Boolean {
        return false;
    }

    override fun initializeComponents(view: View) {
    }
}
