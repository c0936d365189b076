/*
 * Loads the details of one delivery order for the logged-in delegate, shows them, and lets the
 * delegate accept or finish that order. initializeComponents reads the order id and starts the
 * detail request. When that request succeeds, setUpData fills the views and wires the single
 * action button to acceptOrder or finishOrder according to the order status. Each of the three
 * requests builds the same authorization string, shows a progress dialog, and hides it in both the
 * response and the failure callbacks. The orderId field is the shared state that puts the same
 * order into every request path.
 */
package com.zennolor.mandoob.ui.activities

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.models.OrdersDetailsModel
import com.zennolor.mandoob.models.OrdersDetailsResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.ui.adapters.ProductsAdapter
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.CommonUtil.Companion.handleException
import com.zennolor.mandoob.utils.CommonUtil.Companion.makeToast
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen configuration comes only from the overridden hooks at the bottom; the rest of the
 * behaviour starts in initializeComponents.
 */
class OrderActivity : ParentActivity(){

    /**
     * The action button gets no listener here; it stays unwired until the detail response reaches
     * setUpData.
     */
    override fun initializeComponents() {
        // A missing "orderId" key, or no extras at all, falls back to 0, which is still used in
        // the title and request path.
        this.orderId = intent?.getExtras()?.getInt("orderId", 0) ?: 0
        setToolbarTitle(resources.getString(R.string.order_number2) + " " + this.orderId)
        loadOrderData(this.orderId)

    }


    private fun loadOrderData(orderId: Int) {
        // The token type and access token are joined with a space, for example "Bearer abc". If
        // any part of the safe-call chain is null, Kotlin string concatenation writes the text
        // "null" in its place.
        val token = mSharedPrefManager?.delegateData?.token?.token_type + " " + mSharedPrefManager?.delegateData?.token?.access_token
        showProgressDialog(resources.getString(R.string.please_wait))
        val api = RetroWeb.getClient().create(ServiceApi::class.java)
        // The order id is appended into the request path, and the token and current app language
        // are passed with it; appLanguage must be non-null here.
        api.getOrderDetails("https://backend.example/api/delegate/order/"+orderId+"/details",token,mLanguagePrefManager.appLanguage!!).enqueue(object :
            Callback<OrdersDetailsResponse> {
            override fun onResponse(call: Call<OrdersDetailsResponse>, response: Response<OrdersDetailsResponse>) {
                hideProgressDialog()
                // There are two levels of success: the HTTP status first, then the body's own
                // successfull() flag, which can still reject a 2xx reply.
                if (response.isSuccessful) {
                    if(response.body()!!.successfull()) {
                        setUpData(response.body()!!.data!!)
                    } else {
                        makeToast(mContext,response.body()!!.message!!)
                    }
                } else {
                    // For a non-2xx reply, the error body is read as JSON and its "message" field
                    // is shown. If the body is not JSON or lacks that key, the exception's own
                    // message is shown instead.
                    try {
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        makeToast(mContext,jObjError.getString("message"))
                    } catch (e: Exception) {
                        makeToast(mContext, e.message!!)
                    }
                }
            }

            // The progress dialog is hidden before the error is reported, so a transport failure
            // never leaves the spinner on screen.
            override fun onFailure(call: Call<OrdersDetailsResponse>, t: Throwable) {
                hideProgressDialog()
                handleException(mContext, t)
                CommonUtil.PrintLogE("from onFailure")

            }
        })

    }


    /**
     * Status decides the button: a key of "products_provider_accepted_and_search_about_delegate"
     * gives an accept button. A key such as "order_finished" gives a disabled "finished" button.
     * Any other key gives a finish button. The text fields, images, product list and map link are
     * filled in the same way for every status.
     */
    private fun setUpData(body: OrdersDetailsModel) {

        // Orders still waiting for a delegate can be accepted; otherwise they can be finished unless already finished
        if (body.order_status_key.equals("products_provider_accepted_and_search_about_delegate") ||
            body.order_status_translated.equals("جاري تجهيز الطلب والبحث عن مندوب")) {
        // The status layout is hidden only for orders that can still be accepted.
        findViewById<LinearLayout>(R.id.statuesLayout).visibility = View.GONE
        findViewById<Button>(R.id.btn_accept_order).text = resources.getString(R.string.accept_order)
            findViewById<Button>(R.id.btn_accept_order).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    acceptOrder()
                }
            })
        } else {
            // This is a substring match, so any status key that contains "finished" anywhere
            // disables the button.
            if (body.order_status_key!!.contains("finished") ||
                body.order_status_translated.equals("جاري تجهيز الطلب والبحث عن مندوب")) {
                findViewById<Button>(R.id.btn_accept_order).text = getString(R.string.finished)
                findViewById<Button>(R.id.btn_accept_order).isEnabled = false
            } else {
                findViewById<Button>(R.id.btn_accept_order).text = resources.getString(R.string.order_finish)
                findViewById<Button>(R.id.btn_accept_order).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        finishOrder()
                    }
                })
            }
        }


        findViewById<TextView>(R.id.tv_order_orderTime2).text = body.created_time
        findViewById<TextView>(R.id.tv_order_orderNumber2).text = body.id.toString()

        Picasso.with(this).load(body.user_data!!.profile_image).into(findViewById<CircleImageView>(R.id.img_order_client_profile_image))
        findViewById<TextView>(R.id.tV_order_client_name).text = body.user_data!!.username
        findViewById<TextView>(R.id.tV_order_client_city).text = body.user_data!!.city!!.name
        findViewById<TextView>(R.id.tv_order_client_phone2).text = body.user_data!!.mobile

        Picasso.with(this).load(body.provider_data!!.profile_image).into(findViewById<CircleImageView>(R.id.img_order_family_profile_image))
        findViewById<TextView>(R.id.tV_order_family_name).text = body.provider_data!!.username
        findViewById<TextView>(R.id.tV_order_family_city).text = body.provider_data!!.city!!.name
        findViewById<TextView>(R.id.tv_order_fmaily_phone2).text = body.provider_data!!.mobile
        // English users see the raw status key; every other language sees the server's translated
        // status text.
        if(mLanguagePrefManager.appLanguage == "en")
            findViewById<TextView>(R.id.tV_order_statues).text = body.order_status_key
        else
            findViewById<TextView>(R.id.tV_order_statues).text = body.order_status_translated

        findViewById<TextView>(R.id.tv_delivery_price).text = body.delivery_price.toString()+" "+resources.getString(R.string.SAR)
        // The total adds the two prices before the currency string is appended; for example, 50
        // and 15 show as 65 followed by the SAR text, in whatever form toString gives for their
        // numeric type.
        findViewById<TextView>(R.id.tv_total_coast).text = (body.total_order_price!! + body.delivery_price!!).toString() +" "+resources.getString(R.string.SAR)

        // The lateinit field is assigned only here, so it exists only after a successful detail
        // response.
        productsRecyclerView  = findViewById(R.id.productus_recyclerView)
        productsRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL , false)
        val adapter = ProductsAdapter(body.products_order!!)
        productsRecyclerView.adapter = adapter

        // The listener captures this response's body, so the map always shows the parties and
        // locations from the last load.
        findViewById<ImageView>(R.id.imv_order_map).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                DeliveryMapActivity().startActivity(this@OrderActivity, body.user_data!!, body.provider_data!!, body.user_location!!, body.provider_location!!)
            }

        })
    }

    /**
     * The request reuses the orderId field set in initializeComponents and passes the literal
     * "PUT" along with the token and language.
     */
    private fun finishOrder() {
        val token = mSharedPrefManager?.delegateData?.token?.token_type + " " + mSharedPrefManager?.delegateData?.token?.access_token
        showProgressDialog(resources.getString(R.string.please_wait))
        val api = RetroWeb.getClient().create(ServiceApi::class.java)

        api.finishOrder("https://backend.example/api/delegate/order/"+orderId+"/finish",token,mLanguagePrefManager.appLanguage!!,"PUT").enqueue(object :
            Callback<OrdersDetailsResponse> {
            override fun onResponse(call: Call<OrdersDetailsResponse>, response: Response<OrdersDetailsResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if(response.body()!!.successfull()) {
                        // The button is disabled after a successful finish so the same order
                        // cannot be finished again from this screen.
                        findViewById<Button>(R.id.btn_accept_order).text = getString(R.string.finished)
                        findViewById<Button>(R.id.btn_accept_order).isEnabled = false
                        makeToast(mContext, response.body()!!.message.toString())
                    } else {
                        // A successful HTTP response has no error body: the server's message is
                        // in the body itself.
                        makeToast(mContext, response.body()!!.message.toString())
                    }
                } else {
                    try {
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        makeToast(mContext,jObjError.getString("message"))
                    } catch (e: Exception) {
                        makeToast(mContext, e.message!!)
                    }
                }
            }

            override fun onFailure(call: Call<OrdersDetailsResponse>, t: Throwable) {
                hideProgressDialog()
                handleException(mContext, t)
            }
        })
    }

    /**
     * This is called only from the button wired by setUpData while the order is in its
     * waiting-for-delegate status.
     */
    private fun acceptOrder() {
        val token = mSharedPrefManager?.delegateData?.token?.token_type + " " + mSharedPrefManager?.delegateData?.token?.access_token
        showProgressDialog(resources.getString(R.string.please_wait))
        val api = RetroWeb.getClient().create(ServiceApi::class.java)

        api.acceptOrder("https://backend.example/api/delegate/order/"+orderId+"/accept",token,mLanguagePrefManager.appLanguage!!,"PUT").enqueue(object :
            Callback<OrdersDetailsResponse> {
            override fun onResponse(call: Call<OrdersDetailsResponse>, response: Response<OrdersDetailsResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if(response.body()!!.successfull()) {
                        // After a successful accept, a title-less dialog with a transparent
                        // background is shown.
                        val dialog = Dialog(this@OrderActivity)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                        // Because the dialog is not cancelable, tapping tv_main is its only exit;
                        // that opens MainActivity and dismisses the dialog.
                        dialog.setCancelable(false)
                        dialog.setContentView(R.layout.order_dialog)

                        dialog.findViewById<TextView>(R.id.tv_main).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                MainActivity().startActivity(this@OrderActivity)
                                dialog.dismiss()
                            }
                        })

                        dialog.show()

                    } else {
                        makeToast(mContext, response.body()!!.message.toString())
                    }
                } else {
                    // Unlike the other two requests, a non-2xx reply here shows the HTTP status
                    // message rather than parsing the error body.
                    makeToast(mContext, response.message())
                }
            }

            override fun onFailure(call: Call<OrdersDetailsResponse>, t: Throwable) {
                hideProgressDialog()
                handleException(mContext, t)
            }
        })
    }

    /**
     * The screen shows a toolbar with a back control; the title is set in initializeComponents.
     */
    override fun isEnableToolbar(): Boolean = true
    override fun isEnableBack(): Boolean = true

    override fun hideInputType(): Boolean {
        return false
    }

    /**
     * The activity_order layout supplies every view id that setUpData and the request callbacks
     * look up.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_order
    }

    override fun isRecycle(): Boolean = false
    override fun isFullScreen(): Boolean = false

    /**
     * Reading this before setUpData has run throws UninitializedPropertyAccessException.
     */
    lateinit var productsRecyclerView : RecyclerView
    /**
     * The order id defaults to 0 and is overwritten in initializeComponents; the accept and finish
     * paths read it from here.
     */
    var orderId: Int = 0

    /**
     * The intent built here carries no extras, so initializeComponents falls back to order 0.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        val intent = Intent(mAppCompatActivity, OrderActivity::class.java)
        mAppCompatActivity.startActivity(intent)
    }

}
