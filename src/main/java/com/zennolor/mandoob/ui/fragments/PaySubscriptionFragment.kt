/*
 * Shows the fragment_pay_subscription layout, returns false from isRecycle and reacts to the
 * btn_use_creditCard button.
 */
package com.zennolor.mandoob.ui.fragments

import android.view.View
import android.widget.Button

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.BaseFragment
import com.zennolor.mandoob.ui.activities.PaySubscriptionActivity

class PaySubscriptionFragment : BaseFragment() {
    override fun getLayoutResource(): Int {
        return R.layout.fragment_pay_subscription

    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun initializeComponents(view: View) {
        // The host must be a PaySubscriptionActivity. A click sets its toolbar title to the
        // credit_card string, and any other host makes the cast throw.
        requireView().findViewById<Button>(R.id.btn_use_creditCard).setOnClickListener { v ->
            val fragmentManager = fragmentManager
            val transaction = fragmentManager!!.beginTransaction()
            (activity as PaySubscriptionActivity?)!!.setToolbarTitle(resources.getString(R.string.credit_card))
        }
    }
}
