/*
 * Shows a list of notifications, each row with its body, time, an unseen indicator and a delete
 * icon. Binding puts the list's data into the views cached by ViewHolder. Tapping an order-related
 * row opens OrderActivity with that notification's key_id. Tapping delete sends a request with the
 * stored delegate token and app language. Only a successful reply removes the item from the shared
 * list and redraws the rows; any other outcome just shows a toast.
 */
package com.zennolor.mandoob.ui.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zennolor.mandoob.R
import com.zennolor.mandoob.app.AppController
import com.zennolor.mandoob.models.BaseResponse
import com.zennolor.mandoob.models.NotificationModel
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.preferences.LanguagePrefManager
import com.zennolor.mandoob.preferences.SharedPrefManager
import com.zennolor.mandoob.ui.activities.OrderActivity
import com.zennolor.mandoob.utils.CommonUtil

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The list is held by reference and deletions remove items from it, so whoever passed it in sees
 * the same removals.
 */
class NotificationAdapter(val notifications: ArrayList<NotificationModel>) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    // Setup RecyclerView Adapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // inflate  layout
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.notification_recycle_item, parent, false)
        return ViewHolder(view)
    }

    // get RecyclerView Size
    override fun getItemCount(): Int {
        // The count follows the list, so after a removal and notifyDataSetChanged the deleted row
        // is gone.
        return notifications.size
    }

    // Setup View
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // set Body and Time of the notification
        holder.notificationBody.text = notifications[position].body
        holder.notificationTime.text = notifications[position].time

        // Any is_seen value other than "seen" shows the indicator, also on a recycled row.
        if (notifications[position].is_seen == "seen") {

            holder.notificationSeen.visibility = View.GONE
        } else {
            holder.notificationSeen.visibility = View.VISIBLE
        }

        // Each bind sets a new listener, replacing the one a recycled row had from its earlier
        // position.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Only these four keys open an order; a tap on a row with any other key does
                // nothing.
                if (notifications[position].key == "new_order" || notifications[position].key ==
                    "finished_processing_order"||notifications[position].key
                    =="provider_delivered_order_to_delegate" ||notifications[position].key
                    =="order") {
                    // key_id is used as the order id and may be null, since it is an Int?.
                    goToOrder(notifications[position].key_id)
                }
            }
        })

        // On click imageView delete the notification on the server
        holder.notificationDelete.setOnClickListener(object :  View.OnClickListener {
            override fun onClick(v: View?) {
                // The tapped notification itself: earlier deletes may move it before the reply.
                val notification = notifications[position]

                // The header value is token_type, a space, then access_token, for example a type
                // of Bearer and a token of abc give "Bearer abc".
                val token =
                    SharedPrefManager(AppController.mContext).delegateData?.token?.token_type + " " +
                            SharedPrefManager(
                                AppController.mContext
                            ).delegateData?.token?.access_token

                // A new request is built on each tap, with the notification id inside the URL
                // path; appLanguage!! throws if no language is stored.
                RetroWeb.client.create(ServiceApi::class.java)
                    .deleteNotification(
                        "https://delivery-app.example/api/notifications/${notification.id}/delete",
                        token,
                        LanguagePrefManager(AppController.mContext).appLanguage!!
                    )
                    .enqueue(object : Callback<BaseResponse> {
                        override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {

                            // isSuccessful covers HTTP 2xx replies, and inside those the body's
                            // successfull() flag decides whether the item is removed.
                            if (response.isSuccessful) {

                                if (response.body()!!.successfull()) {

                                    // The item is removed by object rather than by index, and
                                    // notifyDataSetChanged rebinds every row so the positions
                                    // captured by the listeners match the shorter list.
                                    notifications.remove(notification)
                                    notifyDataSetChanged()
                                    CommonUtil.makeToast(AppController.mContext, response.body()!!.message.toString())

                                } else {

                                    // a successful response has no error body, so the message comes from the body
                                    CommonUtil.makeToast(AppController.mContext, response.body()!!.message.toString())
                                }
                            } else {

                                // For a non-2xx reply the error body is read as JSON and its
                                // message field is shown; a missing body, bad JSON or a missing
                                // field falls to the catch.
                                try {

                                    val errorBody = response.errorBody()!!.string()
                                    val obj = JSONObject(errorBody)
                                    val message: String = obj.getString("message")
                                    CommonUtil.makeToast(AppController.mContext, message)

                                } catch (e: Exception) {

                                    CommonUtil.makeToast(AppController.mContext, e.message!!)

                                }
                            }
                        }

                        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                            // Network and conversion failures go to the shared exception handler
                            // instead of a toast built here.
                            CommonUtil.handleException(AppController.mContext, t)
                        }
                    })
            }
        })
    }

    private fun goToOrder(key_id: Int?) {

        // The activity is started from the application-wide context held by AppController, not
        // from the row's view.
        val intent = Intent(AppController.mContext, OrderActivity::class.java)
        intent.putExtra("orderId", key_id)
        AppController.mContext.startActivity(intent)
    }

    /**
     * Views are looked up once per inflated row and reused on every bind of that row.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val notificationBody: TextView
        val notificationTime: TextView
        val notificationSeen: ImageView
        val notificationDelete: ImageView

        init {
            // bind View
            notificationBody = itemView.findViewById(R.id.tv_notification_body)
            notificationTime = itemView.findViewById(R.id.tv_notification_time)
            notificationSeen = itemView.findViewById(R.id.tv_seen)
            notificationDelete=itemView.findViewById(R.id.imv_delete)

        }
    }
}
