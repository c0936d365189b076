/*
 * Walks a user through a password reset in three server calls on one screen: send the phone
 * number, verify the received code, then submit a new password. `restPassword` routes the single
 * button to the call for the current `step`, and each call's success handler reveals the next
 * fields and advances `step`. The calls are chained through `mSharedPrefManager.token`. Every
 * successful response replaces the token, and the code and password calls send it back, so each
 * depends on the step before it having succeeded. A 60 second `CountDownTimer` gates resending the
 * code and is cancelled before each restart and in `onDestroy`.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.models.DelegateResponse
import com.zennolor.mandoob.models.RegisterResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.ValidationUtils
import kotlinx.android.synthetic.main.activity_forget_password.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Three-step password reset on one screen. The phone, code and password fields are shown or hidden
 * as the flow moves forward, and the button click is routed by `step`.
 */
class ForgetPasswordActivity : ParentActivity() {

    // Current step of the reset flow: "first" (phone), "second" (code), "third" (new password)
    var step:String = "first"
    /** The resend countdown that runs now, if any. */
    private var countDown: CountDownTimer? = null

    override fun getLayoutResource() = R.layout.activity_forget_password

    override fun initializeComponents() {

        // The one button serves all three steps, and what it does depends on `step` at click time.
        btn_restPassword.setOnClickListener { restPassword() }

        tv_resend_code.setOnClickListener {
            // `isEnabled` is false while the countdown ticks and true after `onFinish`, so this
            // picks between resending the code and showing a fixed toast.
            if(tv_resend_code.isEnabled){
                forgetPasword()
            }else{
                CommonUtil.makeToast(mContext,"مش شغال")
            }
        }
    }

    override fun isFullScreen(): Boolean = true

    override fun isEnableBack(): Boolean = false

    override fun isRecycle(): Boolean = false

    override fun isEnableToolbar(): Boolean = false

    override fun hideInputType(): Boolean = true

    private fun restPassword(){
        // Any value other than the three steps makes the button do nothing. Each step only moves
        // `step` forward after the server reports success, so a failed request keeps the user on
        // the same step.
        when(step){
            "first"-> forgetPasword()
            "second"-> confirmCode()
            "third"->changePassword()
        }

    }

    /**
     * Launches a new instance of this screen from the given activity. Because it is an instance
     * method, callers invoke it on an instance created just for the call, as `changePassword` does
     * with `LoginActivity()`.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        mAppCompatActivity.startActivity(Intent(mAppCompatActivity, ForgetPasswordActivity::class.java))
    }

        /**
         * Sends the phone number for the first step. It also serves the resend link, so it can run
         * again while `step` is already "second".
         */
        private fun forgetPasword() {

        // The 60 s countdown starts again on every call, including resends from `tv_resend_code`.
        // Resend stays disabled until `onFinish` runs.
        countDown?.cancel()
        countDown = timer(60000, 1000).start()

        // Only the request depends on this check, since the countdown above has already been
        // restarted either way.
        if (checkVald()) {

            showProgressDialog(resources.getString(R.string.please_wait))
            val api = RetroWeb.getClient().create(ServiceApi::class.java)
            // The phone number is sent as typed with a form-encoded content type, and no token is
            // sent yet.
            api.forgetPassword("application/x-www-form-urlencoded",ed_forget_phone.text.toString()).enqueue(object : Callback<RegisterResponse> {
                override fun onResponse(call: Call<RegisterResponse>, response: Response<RegisterResponse>) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()!!.successfull()) {
                            // The token is stored as "token_type access_token", so a type "Bearer"
                            // and token "abc" give "Bearer abc". `verifyCode` sends it in the next
                            // step.
                            mSharedPrefManager.token = String.format("%s %s", response.body()!!.getData()!!.token_type, response.body()!!.getData()!!.access_token)
                            tv_forget_enterMobile.setText(R.string.enter_confirmation_code_send_to_your_mobile)
                            // Swaps the phone field for the code field and shows the resend link.
                            // A repeat call from a resend sets the same views again.
                            ed_forget_phone.visibility= View.GONE
                            ed_forget_confCode.visibility = View.VISIBLE
                            tv_resend_code.visibility = View.VISIBLE
                            step = "second"
                        } else {
                            // A 2xx response whose body reports failure shows the server's message
                            // and leaves `step` unchanged.
                            CommonUtil.makeToast(mContext, response.body()!!.message!!)
                        }

                    } else {
                        // For a non-2xx reply, the error body is parsed as JSON and its "message"
                        // is shown. If the body is absent or not JSON, the HTTP reason phrase is
                        // shown instead.
                        try {
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            CommonUtil.makeToast(mContext, jObjError.getString("message"))

                        } catch (e: Exception) {
                            CommonUtil.makeToast(mContext, response.message())

                        }

                    }
                }

                override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext, t)
                }
            })
        }
    }

    /**
     * Sends the entered code with the token from the first step and the app language. There is no
     * local check, so an empty code still goes to the server.
     */
    private fun confirmCode() {

        showProgressDialog(getString(R.string.please_wait))

        val api = RetroWeb.getClient().create(ServiceApi::class.java)
        api.verifyCode(mSharedPrefManager.token!!,
                       mLanguagePrefManager.getAppLanguage()!!,
                       "application/x-www-form-urlencoded",
                       ed_forget_confCode.text.toString()).enqueue(object : Callback<RegisterResponse> {
            override fun onResponse(call: Call<RegisterResponse>, response: Response<RegisterResponse>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()!!.successfull()) {
                        // Replaces the token with the one this response returns, which
                        // `changePassword` then sends.
                        mSharedPrefManager.token = String.format("%s %s", response.body()!!.getData()!!.token_type, response.body()!!.getData()!!.access_token)
                        tv_forget_enterMobile.setText(R.string.enter_your_new_password)
                        ed_forget_confCode.visibility= View.GONE
                        // Hides the resend link once the code is accepted. A countdown still
                        // running keeps updating its text but is not visible.
                        tv_resend_code.visibility = View.GONE
                        ed_forget_password.visibility = View.VISIBLE
                        ed_forget_confirmPassword.visibility = View.VISIBLE
                        btn_restPassword.setText(R.string.save_changes)
                        step = "third"
                    } else {
                        CommonUtil.makeToast(mContext, response.body()!!.message!!)
                    }

                } else {
                    try {
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        CommonUtil.makeToast(mContext, jObjError.getString("message"))

                    } catch (e: Exception) {
                        CommonUtil.makeToast(mContext, response.message())

                    }

                }
            }

            override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
            }
        })
    }

    /**
     * Validates locally first, then sends only the new password. The confirmation field is
     * compared in `validations` but never sent.
     */
    private fun changePassword(){
        if(validations()) {
            showProgressDialog(getString(R.string.please_wait))

            val api = RetroWeb.getClient().create(ServiceApi::class.java)
            api.changePassword(
                    mSharedPrefManager.token!!,
                    mLanguagePrefManager.getAppLanguage()!!,
                    "application/x-www-form-urlencoded",
                    ed_forget_password.text.toString()).enqueue(object : Callback<DelegateResponse> {
                override fun onResponse(call: Call<DelegateResponse>, response: Response<DelegateResponse>) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()!!.successfull()) {
                            CommonUtil.makeToast(mContext, response.body()!!.message!!)
                            // This token comes from a nested `data.token`, unlike the flat data of
                            // the two earlier responses.
                            mSharedPrefManager.token = String.format("%s %s", response.body()!!.data!!.token!!.token_type, response.body()!!.data!!.token!!.access_token)
                            // Opens the login screen and finishes this one, so Back does not
                            // return to the reset flow.
                            LoginActivity().startActivity(this@ForgetPasswordActivity)
                            finish()
                        } else {
                            CommonUtil.makeToast(mContext, response.body()!!.message!!)
                        }

                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            CommonUtil.makeToast(mContext, jObjError.getString("message"))

                        } catch (e: Exception) {
                            CommonUtil.makeToast(mContext, response.message())

                        }

                    }
                }

                override fun onFailure(call: Call<DelegateResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext, t)
                }
            })
        }}

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time. For example, "abc" in both fields passes the empty and match checks, then fails the
     * length check because 3 < 6.
     */
    private fun validations(): Boolean {
        if (ed_forget_password.text.toString() == "") {
            ValidationUtils.emptyValidation(ed_forget_password, resources.getString(R.string.please_fill_password))
            return false
        } else if (ed_forget_confirmPassword.text.toString() == "") {
            ValidationUtils.emptyValidation(ed_forget_confirmPassword, resources.getString(R.string.please_fill_confirm))
            return false
        } else if (ed_forget_password.text.toString() != ed_forget_confirmPassword.text.toString()) {
            ValidationUtils.checkMatch(ed_forget_password, ed_forget_confirmPassword, resources.getString(R.string.password_not_matches))
            return false

        } else if (ed_forget_password.text.toString().length < 6) {
            ValidationUtils.checkPassSize(ed_forget_password, resources.getString(R.string.password_less_six_letters), 6)
            return false
        }
        return true
    }



    /**
     * Rejects only an empty phone field. Format and length are left to the server.
     */
    private fun checkVald(): Boolean {

        if (ed_forget_phone.text.toString() == "") {
            ValidationUtils.emptyValidation(ed_forget_phone, resources.getString(R.string.please_fill_mobile_number))
            return false
        }
        return true
    }

    /** The countdown ends with the screen. */
    override fun onDestroy() {
        // Without this cancel, a pending tick or `onFinish` would still write to `tv_resend_code`
        // after the screen is gone.
        countDown?.cancel()
        super.onDestroy()
    }

    /**
     * Builds the timer without starting it, so the caller must call `start()`.
     */
    private fun timer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59500 ms left shows "59". With a 60000 ms span
                // and a 1000 ms interval, the label counts down from about 59.
                val seconds = (millisUntilFinished / 1000).toString()
                tv_resend_code.text = seconds
                // Disabled on every tick, so the link stays off for the whole countdown, including
                // after a restart.
                tv_resend_code.isEnabled = false
            }

            override fun onFinish() {
                // Only the end of an uncancelled countdown restores the resend label and
                // re-enables the link.
                tv_resend_code.text = resources.getString(R.string.resend)
                tv_resend_code.isEnabled = true

            }
        }
    }
}
