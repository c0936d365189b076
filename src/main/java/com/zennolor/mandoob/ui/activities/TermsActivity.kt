/*
 * Loads the terms and conditions text from the server's "settings/terms" endpoint in the app's
 * current language and shows it in tv_terms under a toolbar with a back button. A progress dialog
 * opens before the request and closes in both the response and failure callbacks. Success shows
 * the text; every error path ends in a toast or in CommonUtil.handleException.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.models.TermsResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.utils.CommonUtil

import kotlinx.android.synthetic.main.activity_terms.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TermsActivity : ParentActivity() {

    override fun getLayoutResource(): Int = R.layout.activity_terms

    override fun isEnableToolbar(): Boolean = true

    override fun isEnableBack(): Boolean = true

    override fun hideInputType(): Boolean = false

    override fun isRecycle(): Boolean = false

    override fun isFullScreen(): Boolean = false

    override fun initializeComponents() {
        setToolbarTitle(resources.getString(R.string.terms_and_conditions))
        // The dialog is shown before the request is queued because both Retrofit callbacks hide it
        // unconditionally.
        showProgressDialog(resources.getString(R.string.please_wait))
        getAppTerms()
    }

    /***
     * method for using get terms and cond. from api
     */
    private fun getAppTerms() {
        val mServiceApi = RetroWeb.getClient().create(ServiceApi::class.java)
        // The language is sent with the request. The !! requires appLanguage to be set already, as
        // the splash does on a first run.
        mServiceApi.getAppTerms("settings/terms",mLanguagePrefManager.appLanguage!!)
            .enqueue(object : Callback<TermsResponse> {
                override fun onResponse(
                    call: Call<TermsResponse>,
                    response: Response<TermsResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        // A 2xx response can still carry an app-level failure flag. In that case,
                        // the body's message is shown instead of the terms.
                        if (response.body()!!.successfull()) {

                            tv_terms.text = response.body()!!.data!!.policy_terms!!

                        } else {
                            CommonUtil.makeToast(mContext, response.body()!!.message!!)
                        }
                    } else {
                        try {
                            // A non-2xx error body is parsed as JSON and its "message" field is
                            // shown. If the body is not JSON or lacks that field, the exception's
                            // text is toasted instead.
                            val mJsonObject = JSONObject(response.errorBody()!!.string())
                            CommonUtil.makeToast(mContext, mJsonObject.getString("message"))
                        } catch (e: Exception) {
                            CommonUtil.makeToast(mContext, e.message!!)
                        }
                    }
                }

                override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
                    hideProgressDialog()
                    // onFailure covers network errors and responses that could not be converted.
                    CommonUtil.handleException(mContext, t)
                }
            })
    }

    /***
     * default method to launch activity
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) =
        mAppCompatActivity.startActivity(
            Intent(
                mAppCompatActivity,
                TermsActivity::class.java
            )
        )

}
