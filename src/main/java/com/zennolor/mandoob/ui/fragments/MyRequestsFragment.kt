/*
 * Loads the delegate's current orders into requests_recycle and keeps the order counter in
 * MainActivity in step with them. The request is sent once from initializeComponents, with a
 * progress dialog that both callbacks close. A successful non-empty result passes the order count
 * to addCounterOrder and fills the list through a NewOrdersAdapter. Null or empty data resets the
 * counter to 0 and shows no_data. Server-reported and HTTP failures become toasts.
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
import com.zennolor.mandoob.ui.activities.MainActivity
import com.zennolor.mandoob.ui.adapters.NewOrdersAdapter
import com.zennolor.mandoob.utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyRequestsFragment : BaseFragment () {
    override fun isRecycle(): Boolean {
        return true;
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_my_requests;
    }

    lateinit var adapter: NewOrdersAdapter

    override fun initializeComponents(view: View) {

        // Authorization header: "<token_type> <access_token>"
        val token =
            "" + mSharedPrefManager.delegateData?.token?.token_type + " " + mSharedPrefManager.delegateData?.token?.access_token

        // Shown before the call is queued and hidden by whichever callback runs.
        showProgressDialog(resources.getString(R.string.please_wait));

        val api = RetroWeb.getClient().create(ServiceApi::class.java)
        // appLanguage!! throws before the call is made when no language is stored.
        api.getCurrentOrders(token, mLanguagePrefManager.appLanguage!!)
            .enqueue(object : Callback<OrdersResponse> {
                override fun onResponse(
                    call: Call<OrdersResponse>,
                    response: Response<OrdersResponse>
                ) {
                    // The dialog is dismissed before the view check, so it closes even after the
                    // user has left the tab.
                    hideProgressDialog()
                    // The user has left this tab: there is no list to fill.
                    if (this@MyRequestsFragment.view == null) return

                    if (response.isSuccessful) {
                        // The HTTP status is 2xx at this point, and successfull() checks the
                        // result that the server reports in the body.
                        if (response.body()!!.successfull()) {
                            if (response.body()?.data != null && !response.body()?.data!!.isEmpty()
                            ) {
                                requireView().findViewById<TextView>(R.id.no_data).visibility =
                                    View.GONE;

                                if (response.body()?.data != null) {
                                    if (response.body()?.data!!.size > 0) {
                                        // The host must be a MainActivity, or this cast throws a
                                        // ClassCastException. For example, with 3 orders the
                                        // counter receives 3.
                                        val activity = getActivity() as MainActivity
                                        activity.addCounterOrder(response.body()?.data!!.size)
                                    }
                                }

                                // A fresh adapter replaces any earlier one on each load.
                                adapter = NewOrdersAdapter(
                                    activity!!.baseContext,
                                    response.body()?.data
                                )
                                requireView().findViewById<RecyclerView>(R.id.requests_recycle).adapter =
                                    adapter;
                                // The layout is vertical and not reversed, so orders appear top to
                                // bottom in the order the list holds them.
                                requireView().findViewById<RecyclerView>(R.id.requests_recycle).layoutManager =
                                    LinearLayoutManager(
                                        context,
                                        LinearLayoutManager.VERTICAL, false
                                    )
                                adapter.notifyDataSetChanged();
                            } else {
                                // On null or empty data the counter is cleared, and only
                                // no_data stays visible.
                                (getActivity() as MainActivity).addCounterOrder(0)
                                requireView().findViewById<RecyclerView>(R.id.requests_recycle).visibility =
                                    View.GONE
                                requireView().findViewById<TextView>(R.id.no_data).visibility =
                                    View.VISIBLE;
                            }

                        } else {
                            // This toast shows the server's own message when it reports failure
                            // with a 2xx status.
                            CommonUtil.makeToast(mContext, response.body()?.message!!)
                        }
                    } else {
                        // response.message() is the HTTP reason phrase of the failed status.
                        CommonUtil.makeToast(mContext, response.message())
                    }
                }

                // Reached when no response could be read, such as on a network error. The counter
                // is left as it was.
                override fun onFailure(call: Call<OrdersResponse>, t: Throwable) {
                    hideProgressDialog()

                    CommonUtil.handleException(mContext, t)
                }
            })
    }
}
