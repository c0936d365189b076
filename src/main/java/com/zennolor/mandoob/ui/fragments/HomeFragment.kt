/*
 * Fetches the delegate's new orders once, when the components are initialized, and lists them in
 * main_recycle. A progress dialog covers the asynchronous call, and each callback closes it first.
 * A 2xx response whose body reports success fills the list through a NewOrdersAdapter, or shows
 * nodata when the data is null or empty. Any other outcome ends in a toast or in
 * CommonUtil.handleException.
 */
package com.zennolor.mandoob.ui.fragments

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.BaseFragment
import com.zennolor.mandoob.models.OrdersResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.ui.adapters.NewOrdersAdapter
import com.zennolor.mandoob.utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : BaseFragment() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_home

    }

    override fun isRecycle(): Boolean {
        return true
    }

    lateinit var adapter: NewOrdersAdapter

    /**
     * The token is rebuilt on each call from the stored delegate data. If delegateData or its
     * token is null, Kotlin writes each missing part as the text "null", so the header becomes
     * "null null".
     */
    override fun initializeComponents(view: View) {

        // Authorization header: "<token_type> <access_token>"
        val token =
            "" + mSharedPrefManager.delegateData?.token?.token_type + " " + mSharedPrefManager.delegateData?.token?.access_token



        showProgressDialog(resources.getString(R.string.please_wait));

        val api = RetroWeb.getClient().create(ServiceApi::class.java)
        // appLanguage!! throws before any request is sent when no language is stored.
        api.getNewOrders(token, mLanguagePrefManager.appLanguage!!)
            .enqueue(object : Callback<OrdersResponse> {
                override fun onResponse(
                    call: Call<OrdersResponse>,
                    response: Response<OrdersResponse>
                ) {
                    // The dialog is closed before the view check, so it still closes when the
                    // fragment's view is already gone.
                    hideProgressDialog()
                    // The user has left this tab: there is no list to fill.
                    if (this@HomeFragment.view == null) return

                    if (response.isSuccessful) {
                        // isSuccessful covers only the HTTP status, so successfull() checks the
                        // result that the body itself reports.
                        if (response.body()!!.successfull()) {
                            if (response.body()?.data != null && !response.body()?.data!!
                                    .isEmpty()
                            ) {
                                requireView().findViewById<TextView>(R.id.nodata).visibility = View.GONE;
                                // A new adapter is built on every load and is bound with the
                                // activity's base context.
                                adapter = NewOrdersAdapter(activity!!.baseContext, response.body()?.data)
                                requireView().findViewById<RecyclerView>(R.id.main_recycle).adapter = adapter;
                                requireView().findViewById<RecyclerView>(R.id.main_recycle).layoutManager = LinearLayoutManager(context,
                                    LinearLayoutManager.VERTICAL, false)
                                adapter.notifyDataSetChanged();
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.main_recycle).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.nodata).visibility = View.VISIBLE;
                            }

                        } else {
                            CommonUtil.makeToast(mContext, response.body()?.message!!)
                        }
                    } else {
                        // For a non-2xx status the toast shows the HTTP reason phrase, not a
                        // message from the body.
                        CommonUtil.makeToast(mContext, response.message())
                    }
                }

                override fun onFailure(call: Call<OrdersResponse>, t: Throwable) {
                    hideProgressDialog()

                    CommonUtil.handleException(mContext, t)
                }
            })
    }


}
