/*
 * Lets the user enter an activation code and submit it. Each click on btn_active reads
 * ed_activation_code. Non-blank text goes to activateAccount, and blank text is flagged on the
 * field through ValidationUtils. activateAccount opens a progress dialog and sends the code with
 * the stored token, the app language, and form-encoded and JSON header values. Once the HTTP call
 * succeeds, the server's message is always shown. If successfull() is also true, the login screen
 * opens and this task's stack is cleared. The screen runs full screen with no toolbar.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText

import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.models.DelegateResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.ValidationUtils

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivationActivity : ParentActivity() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_activation
    }

    /**
     * This is an instance method: callers build an ActivationActivity object only to start a new
     * one from the given activity.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        mAppCompatActivity.startActivity(
            Intent(
                mAppCompatActivity,
                ActivationActivity::class.java
            )
        )
    }

    override fun initializeComponents() {
        // The listener reads the field fresh on every click, so edits made after a failed attempt
        // are picked up.
        findViewById<AppCompatButton>(R.id.btn_active).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val activationCode: String =
                    findViewById<AppCompatEditText>(R.id.ed_activation_code).getText().toString()
                // Blankness is judged on the trimmed text, so "   " counts as empty. The untrimmed
                // text is what gets sent: " 1234 " is submitted with its spaces.
                if (((activationCode.trim()) != "")) {
                    activateAccount(
                        findViewById<AppCompatEditText>(R.id.ed_activation_code).getText()
                            .toString()
                    )
                } else {
                    // The field's label string is handed over so the error message can name the
                    // empty field.
                    ValidationUtils.emptyValidation(
                        findViewById<AppCompatEditText>(R.id.ed_activation_code),
                        getString(R.string.activation_code)
                    )
                }
            }
        })
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return true
    }

    private fun activateAccount(activationCode: String) {
        showProgressDialog(getString(R.string.please_wait))
        val serviceApi: ServiceApi = RetroWeb.client.create(ServiceApi::class.java)
        // Arguments are positional and must match ServiceApi.activateAccount's parameter order.
        // The raw stored token is sent as is, and it must be present or the !! throws.
        serviceApi.activateAccount(
            mSharedPrefManager.token!!,
            mLanguagePrefManager.appLanguage!!,
            "application/x-www-form-urlencoded",
            "application/json",
            activationCode
        ).enqueue(object : Callback<DelegateResponse?> {
            override fun onResponse(
                call: Call<DelegateResponse?>?,
                response: Response<DelegateResponse?>
            ) {
                hideProgressDialog()
                if (response.isSuccessful()) {
                    // The message is toasted for both a successful and a failed server result.
                    CommonUtil.makeToast(mContext, response.body()!!.message!!)
                    if (response.body()!!.successfull()) {
                        // LoginActivity is started before finishAffinity. finishAffinity then
                        // finishes this activity and the ones below it in the task, so Back cannot
                        // return here.
                        LoginActivity().startActivity(this@ActivationActivity)
                        finishAffinity()
                    }
                } else {
                    try {
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        CommonUtil.makeToast(
                            mContext,
                            jObjError.getString("message")
                        )
                    } catch (e: Exception) {
                        // The fallback shows the HTTP reason phrase from response.message(), not
                        // the parsing exception's text.
                        CommonUtil.makeToast(mContext, response.message())
                    }
                }
            }

            // Connection or conversion errors only close the dialog and defer to
            // CommonUtil.handleException.
            override fun onFailure(call: Call<DelegateResponse?>?, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
            }
        })
    }
}
