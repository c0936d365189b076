/*
 * Loads the app's "about" text from the server and shows it on this screen. initializeComponents
 * sets the toolbar title, opens a progress dialog, then calls getAboutApp, which sends an
 * asynchronous request for the "settings/about" path in the saved app language. Each callback
 * closes the dialog before doing anything else. The about text is placed in tv_about_app only when
 * the HTTP call succeeds and successfull() is true. In every other case a toast is shown.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Intent
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.models.AboutResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.utils.CommonUtil

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutAppActivity : ParentActivity() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_about_app
    }

    /**
     * This is an instance method, so the caller creates an AboutAppActivity object only to launch
     * a new one from the given activity.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        mAppCompatActivity.startActivity(
            Intent(
                mAppCompatActivity,
                AboutAppActivity::class.java
            )
        )
    }

    override fun initializeComponents() {
        setToolbarTitle(resources.getString(R.string.about_app))
        // The dialog opened here is closed only by getAboutApp's two callbacks, so the request
        // must follow it.
        showProgressDialog(resources.getString(R.string.please_wait))
        getAboutApp()
    }

    override fun isEnableToolbar(): Boolean {
        return true
    }

    override fun isEnableBack(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }

    private fun getAboutApp() {
        val serviceApi: ServiceApi = RetroWeb.client.create(ServiceApi::class.java)
        // The endpoint path and the language are passed as arguments. The language must be set, or
        // the !! throws before the request is queued.
        serviceApi.getAboutApp("settings/about", mLanguagePrefManager.appLanguage!!)
            .enqueue(object : Callback<AboutResponse?> {
                override fun onResponse(
                    call: Call<AboutResponse?>,
                    response: Response<AboutResponse?>
                ) {
                    // Closing the dialog first means it is dismissed whatever the outcome.
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        // An HTTP success can still carry a server-level failure. In that case the
                        // body's message is shown instead of the text.
                        if (response.body()!!.successfull()) {
                            findViewById<TextView>(R.id.tv_about_app).text =
                                response.body()!!.data!!.about!!
                        } else {
                            CommonUtil.makeToast(mContext, response.body()!!.message!!)
                        }
                    } else {
                        // A non-2xx error body is expected to be JSON with a "message" string. If
                        // parsing fails or the key is missing, the exception's own message is
                        // toasted instead.
                        try {
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            CommonUtil.makeToast(mContext, jObjError.getString("message"))
                        } catch (e: Exception) {
                            CommonUtil.makeToast(mContext, e.message!!)
                        }
                    }
                }

                // Network or conversion failures are passed to CommonUtil.handleException rather
                // than shown directly.
                override fun onFailure(call: Call<AboutResponse?>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext, t)
                }
            })
    }
}
