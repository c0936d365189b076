/*
 * Shows the signed-in delegate's notifications in a vertical list loaded from the server.
 * initializeComponents binds the list view and calls loudNotifications once. Each swipe-to-refresh
 * posts a runnable on mHandler that, two seconds later, calls loudNotifications again and stops
 * the refresh spinner. loudNotifications shows a progress dialog and sends the request
 * asynchronously; the callback hides the dialog, then either fills the list with a new adapter or
 * shows a toast with the server's or the exception's message.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Intent
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.models.NotificationResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.ui.adapters.NotificationAdapter
import com.zennolor.mandoob.utils.CommonUtil

import kotlinx.android.synthetic.main.activity_notifications.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationsActivity : ParentActivity() {

    lateinit var notificationsRecyclerView: RecyclerView
    /**
     * Replaced on every swipe, so only the latest runnable is referenced; onDestroy still removes
     * every pending post on the handler.
     */
    private lateinit var mRunnable: Runnable
    private val mHandler = Handler()



    override fun getLayoutResource() = R.layout.activity_notifications

    override fun initializeComponents() {
        setToolbarTitle(resources.getString(R.string.Notifications))
        // Must be set before loudNotifications runs, because its callback writes the layout
        // manager and adapter to this field.
        notificationsRecyclerView = notification_recycle
        loudNotifications()
        findViewById<SwipeRefreshLayout>(R.id.swipe_notification)
            .setOnRefreshListener(
                object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        swipe_notification.setColorSchemeResources(R.color.colorPrimary)
                        mRunnable = Runnable {
                            // Reload, then tell the swipe refresh layout that we're done
                            loudNotifications()
                            // The reload is only enqueued at this point, so the swipe spinner
                            // stops before the response arrives; the progress dialog covers the
                            // remaining wait.
                            swipe_notification.isRefreshing = false
                        }

                        // Reload the notifications after 2 seconds
                        mHandler.postDelayed(mRunnable, 2000)
                    }

                })

    }

    fun loudNotifications() {
        // Builds the header as "<token_type> <access_token>", e.g. "Bearer abc"; with no stored
        // delegate data, each missing part is interpolated as the text "null".
        val token = "${mSharedPrefManager.delegateData?.token?.token_type} ${mSharedPrefManager.delegateData?.token?.access_token}"
        showProgressDialog(resources.getString(R.string.please_wait))
        val retrofitWeb = RetroWeb.getClient().create(ServiceApi::class.java)


        // The app language is asserted non-null here; the third argument passes the JSON content
        // type.
        retrofitWeb.getNotification(token, mLanguagePrefManager.getAppLanguage()!!, "application/json")
            .enqueue(object : Callback<NotificationResponse> {
                override fun onResponse(call: Call<NotificationResponse>, response: Response<NotificationResponse>) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()!!.successfull()) {
                            // A layout manager and a fresh adapter are set on every successful
                            // load, so a refresh replaces the whole list rather than merging into
                            // it.
                            notificationsRecyclerView.layoutManager = LinearLayoutManager(this@NotificationsActivity, RecyclerView.VERTICAL, false)
                            val adapter: NotificationAdapter =
                                NotificationAdapter(response.body()!!.data!!)
                            notificationsRecyclerView.adapter = adapter
                        } else {
                            // On this branch the HTTP call succeeded, so there is no error body:
                            // the server's message is in the body itself.
                            CommonUtil.makeToast(mContext, response.body()!!.message.toString())
                        }
                    } else {
                        try {
                            // An HTTP error body is parsed as JSON and its "message" field is
                            // shown; if the body is missing or is not such JSON, the exception's
                            // own message is shown instead.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            CommonUtil.makeToast(mContext, jObjError.getString("message"))
                        } catch (e: Exception) {
                            CommonUtil.makeToast(mContext, e.message!!)
                        }
                    }
                }

                override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                    hideProgressDialog()
                    // Network and conversion failures arrive here instead of onResponse, and the
                    // dialog is hidden on both paths.
                    CommonUtil.handleException(mContext, t)
                }
            })
    }

    /** A reload still pending when the screen closes is dropped with it. */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun isEnableToolbar() = true

    override fun isEnableBack() = true

    override fun isFullScreen() = false

    override fun hideInputType() = false

    override fun isRecycle() = true
    /**
     * Called on an instance to open this screen from the given activity with a plain intent and no
     * extras.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        val intent = Intent(mAppCompatActivity, NotificationsActivity::class.java)
        mAppCompatActivity.startActivity(intent)
    }
}
