/*
 * A contact form that sends a name, phone number, title and message to the server. On each click
 * of btn_contact_send, an authorization value is built from the stored delegate token as
 * token_type, a space, then access_token: type "T" and token "x" give "T x". Only if validations
 * passes does sendContact run, with the language, an "application/json" accept value and the four
 * field texts. sendContact shows a progress dialog and queues the request. Its callbacks close the
 * dialog and then report the result. The four fields are cleared only after a server-confirmed
 * success.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.models.BaseResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.ValidationUtils

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactUsActivity : ParentActivity() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_contact_us
    }

    /**
     * This is an instance method: the caller creates a ContactUsActivity object only to launch a
     * new one from the given activity.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        mAppCompatActivity.startActivity(
            Intent(
                mAppCompatActivity,
                ContactUsActivity::class.java
            )
        )
    }

    override fun initializeComponents() {
        // Field values and the token are read at click time, so the latest input and stored login
        // data are used.
        findViewById<Button>(R.id.btn_contact_send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The token is built before validation runs, so delegateData and its token must be
                // present even when the form is incomplete. Otherwise the !! throws.
                val token: String =
                    mSharedPrefManager.delegateData?.token!!.token_type.toString() + " " +
                            mSharedPrefManager.delegateData?.token!!.access_token
                // Nothing is sent unless all four fields are non-empty. validations flags only the
                // first empty one it finds.
                if (validations()) {
                    sendContact(
                        token,
                        mLanguagePrefManager.appLanguage!!,
                        "application/json",
                        findViewById<EditText>(R.id.ed_call_us_username).text.toString(),
                        findViewById<EditText>(R.id.ed_call_us_phone).text.toString(),
                        findViewById<EditText>(R.id.ed_call_us_title).text.toString(),
                        findViewById<EditText>(R.id.ed_call_us_message).text.toString()
                    )
                }
            }
        })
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

    /**
     * The parameters are forwarded positionally to ServiceApi.sendContact and must stay in the
     * same order as that method declares them.
     */
    private fun sendContact(
        token: String,
        lang: String,
        accept: String,
        contactUserName: String,
        contactMobile: String,
        contactTitle: String,
        contactDetails: String
    ) {
        // The dialog shown here is dismissed in both callbacks below, so every outcome closes it.
        showProgressDialog(resources.getString(R.string.please_wait))
        val serviceApi: ServiceApi = RetroWeb.client.create(ServiceApi::class.java)
        serviceApi.sendContact(
            token,
            lang,
            accept,
            contactUserName,
            contactMobile,
            contactTitle,
            contactDetails
        ).enqueue(object : Callback<BaseResponse?> {
            override fun onResponse(
                call: Call<BaseResponse?>?,
                response: Response<BaseResponse?>
            ) {
                // The dialog is closed before any toast or field reset.
                hideProgressDialog()
                if (response.isSuccessful()) {
                    // The successfull() result goes through !!, so a successful HTTP response must
                    // carry a body.
                    if (response.body()?.successfull()!!) {
                        CommonUtil.makeToast(mContext, response.body()?.message!!)
                        // The fields are cleared only on confirmed success. After a failure the
                        // user keeps the typed text and can resend.
                        findViewById<EditText>(R.id.ed_call_us_username).setText("")
                        findViewById<EditText>(R.id.ed_call_us_phone).setText("")
                        findViewById<EditText>(R.id.ed_call_us_message).setText("")
                        findViewById<EditText>(R.id.ed_call_us_title).setText("")
                    } else {
                        // A server-level failure shows the body's message and leaves the form
                        // unchanged.
                        CommonUtil.makeToast(mContext, response.body()?.message!!)
                    }
                } else {
                    // A non-2xx error body is parsed as JSON for its "message" string. A parsing
                    // failure or a missing key falls back to the exception's message.
                    try {
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        CommonUtil.makeToast(
                            mContext,
                            jObjError.getString("message")
                        )
                    } catch (e: Exception) {
                        CommonUtil.makeToast(mContext, e.message!!)
                    }
                }
            }

            // Network or conversion failures close the dialog and are handled by
            // CommonUtil.handleException, with no form reset.
            override fun onFailure(call: Call<BaseResponse?>?, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
            }
        })
    }

    /**
     * Checks message, name, phone, then title, in that order, and reports only the first empty
     * one. Only exactly empty text fails; spaces pass. The error is attached to the empty field.
     */
    private fun validations(): Boolean {
        // The message field is checked first, although it is the last value sent, so it gets the
        // error when several fields are empty.
        if ((findViewById<EditText>(R.id.ed_call_us_message).text.toString()
                    .equals(""))
        ) {
            ValidationUtils.emptyValidation(
                findViewById(R.id.ed_call_us_message),
                resources.getString(R.string.write_message)
            )
            return false
        } else if (findViewById<EditText>(R.id.ed_call_us_username).text.toString()
                .equals("")
        ) {
            ValidationUtils.emptyValidation(
                findViewById(R.id.ed_call_us_username),
                resources.getString(R.string.please_fill_name)
            )
            return false
        } else if (findViewById<EditText>(R.id.ed_call_us_phone).text.toString()
                .equals("")
        ) {
            ValidationUtils.emptyValidation(
                findViewById(R.id.ed_call_us_phone),
                resources.getString(R.string.please_fill_mobile_number)
            )
            return false
        } else if (findViewById<EditText>(R.id.ed_call_us_title).text.toString()
                .equals("")
        ) {
            ValidationUtils.emptyValidation(
                findViewById(R.id.ed_call_us_title),
                resources.getString(R.string.please_fill_title)
            )
            return false
        }
        // This is reached only when all four fields hold at least one character.
        return true
    }
}
