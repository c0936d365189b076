/*
 * Lets a logged-in delegate pick a subscription package, pay for it through the MellavexPayment
 * library, and then report the paid transaction to the server. At startup it fetches the default
 * subscription price and, when a stored location exists, turns that location into user_address and
 * city. Tapping the payment-type text loads the packages into a ListDialog, and picking one in
 * onItemClick replaces amount and typeId. The credit-card button needs a non-zero amount, then
 * shows a confirmation dialog whose OK button calls YourWayPay. onActivityResult parses the JSON
 * result, and on code "000" it calls transactionSend.
 */
package com.zennolor.mandoob.ui.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.listners.OnItemClickListener
import com.zennolor.mandoob.models.BaseResponse
import com.zennolor.mandoob.models.MapAddressResponse
import com.zennolor.mandoob.models.PackageModel
import com.zennolor.mandoob.models.PackagesResponse
import com.zennolor.mandoob.models.SocialResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.preferences.LanguagePrefManager
import com.zennolor.mandoob.preferences.SharedPrefManager
import com.zennolor.mandoob.ui.views.ListDialog
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.DialogUtil
import com.mellavex.paymentlib.MellavexPayment
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.widget.Button
import android.widget.TextView

class PaySubscriptionActivity : ParentActivity(), OnItemClickListener {


    /**
     * Price to charge. It starts at 0.0, getSocialInfo sets it to the delegate subscription price,
     * and onItemClick sets it to the chosen package's price; these run asynchronously, so
     * whichever finishes last decides the value.
     */
    private var amount = 0.0
    /**
     * Id of the package picked in onItemClick.
     */
    private var typeId = 0
    /**
     * Backing list for the package dialog. Each successful getPackages clears and refills it, so
     * the positions passed to onItemClick refer to the latest load.
     */
    private lateinit var models: ArrayList<PackageModel>
    /**
     * Assigned only when a getPackages response succeeds; onItemClick dismisses it, so it relies
     * on that response having arrived first.
     */
    private lateinit var mDialog: ListDialog
    /**
     * Billing address for YourWayPay. GetNameStreet fills it as "country - city - display_name";
     * for guests, or when no location is stored, it stays empty.
     */
    var user_address = ""
    /**
     * Default city, kept when GetNameStreet has not run or its response has no city; YourWayPay
     * sends it as both city and state.
     */
    var city = "Riyadh"

    /**
     * Opens this screen from the given activity with an explicit intent and no extras. It is an
     * instance method, so the caller needs an instance of this class.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        val mIntent = Intent(mAppCompatActivity, PaySubscriptionActivity::class.java)
        mAppCompatActivity.startActivity(mIntent)
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_pay_supscription
    }

    override fun hideInputType(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return true
    }

    override fun isEnableBack(): Boolean {
        return true
    }

    /**
     * models is created here, before any tap can trigger getPackages to fill it. The price lookup
     * always runs, but the address lookup runs only for non-guests with a stored location.
     */
    override fun initializeComponents() {


        setToolbarTitle(resources.getString(R.string.pay_supscruption))

        models = ArrayList()

        getSocialInfo()
        if (!mSharedPrefManager.isGuest) {
            if (mSharedPrefManager.location != null)
                GetNameStreet(
                    mSharedPrefManager.location!!.latitude,
                    mSharedPrefManager.location!!.longitude
                )
        }

        // Each tap fetches the package list again and builds a new dialog for it.
        findViewById<TextView>(R.id.txv_pay_payment_type).setOnClickListener { getPackages() }


        findViewById<Button>(R.id.btn_pay_useing_creditCard).setOnClickListener {
            // amount stays 0.0 until getSocialInfo succeeds or a package is chosen, so this check
            // blocks payment before any price is known.
            if (amount != 0.0) {
                shoWDialog()
            } else {
                CommonUtil.makeToast(
                    mContext,
                    getString(R.string.choose_package)
                )
            }
        }

    }

    /**
     * Builds a full-width confirmation dialog with a transparent background. OK starts the payment
     * and then dismisses the dialog; Cancel only dismisses it.
     */
    private fun shoWDialog() {

        val dialogs = Dialog(getMContext())
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogs.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogs.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // With cancelable off, neither back presses nor outside taps close the dialog; only its
        // two buttons do.
        dialogs.setCancelable(false)


        dialogs.setContentView(R.layout.dialog_payment_confirmation)


        val btnDialogOK: AppCompatButton = dialogs.findViewById(R.id.btnPaymentConfirmationOK)
        val btnDialogCancel: AppCompatButton =
            dialogs.findViewById(R.id.btnPaymentConfirmationCancel)
        btnDialogOK.setOnClickListener {
            YourWayPay()
            dialogs.dismiss()
        }
        btnDialogCancel.setOnClickListener {
            dialogs.dismiss()
        }
        dialogs.show()
    }

    /**
     * Reads the delegate profile from SharedPrefManager and passes it, together with amount,
     * user_address and city, to makepaymentService. It does nothing for guests or when
     * delegateData is null. An empty email shows an error dialog instead of paying. Every other
     * empty profile field is sent as an empty string.
     */
    private fun YourWayPay() {
        var email = ""
        var username = ""
        var Nationnality = ""
        var fullname = ""
        var mobile = ""
        if (!mSharedPrefManager.isGuest) {
            if (mSharedPrefManager.delegateData != null) {
                if (!TextUtils.isEmpty(mSharedPrefManager.delegateData!!.email)) {
                    if (!TextUtils.isEmpty(user_address))
                        user_address = "Flat 1,Building 123, Road 2345"
                    email =
                        if (!TextUtils.isEmpty(mSharedPrefManager.delegateData!!.email)) mSharedPrefManager.delegateData!!.email.toString() else "customer@payments.example"
                    username =
                        if (!TextUtils.isEmpty(mSharedPrefManager.delegateData!!.username)) mSharedPrefManager.delegateData!!.username.toString() else ""
                    // nationality is a nullable object, so the check is on the object itself, and
                    // only then is its name read.
                    Nationnality =
                        if (mSharedPrefManager.delegateData?.nationality != null) mSharedPrefManager.delegateData!!.nationality!!.name.toString() else ""
                    fullname =
                        if (!TextUtils.isEmpty(mSharedPrefManager.delegateData!!.fullname)) mSharedPrefManager.delegateData!!.fullname.toString() else ""
                    mobile =
                        if (!TextUtils.isEmpty(mSharedPrefManager.delegateData!!.mobile)) mSharedPrefManager.delegateData!!.mobile.toString() else ""

                    val payment = MellavexPayment()
                    // The Double is converted with toString, so 150.0 is sent as "150.0".
                    val amountt = amount.toString()

                    val address = user_address
                    // These locals shadow the field of the same name, and state reuses the same
                    // city value.
                    val city = city
                    val state = city
                    val countryCode = "SA"
                    val phonecc = "1"
                    // An exception while starting the payment is only printed, and the user sees
                    // no message.
                    try {
                        payment.makepaymentService(
                            amountt,
                            this,
                            "1",
                            "SAR",
                            "10.11.11.12",
                            fullname,
                            username,
                            Nationnality,
                            mobile,
                            "",
                            email,
                            address,
                            city,
                            state,
                            "11461",
                            countryCode,
                            "1233",
                            "A",
                            "",
                            phonecc
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    DialogUtil.showCustomErrorDialog(
                        this@PaySubscriptionActivity,
                        resources.getString(R.string.error),
                        resources.getString(R.string.emailRequird)
                    )
                }


            }
        }


    }


        /**
         * ResponseCode, ResponseMsg and result hold the fields of the last payment result, which
         * onActivityResult writes.
         */
        var ResponseCode = ""

        var ResponseMsg = ""

        var result = ""

    /**
     * Handles only requestCode 2 with non-null data. The MESSAGE extra must be JSON with
     * ResponseCode, ResponseMsg and result, and with TranId when the payment succeeds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The payment screen returns its result as JSON in the "MESSAGE" extra
        if (data != null && requestCode == 2) {

            println("on Main Page" + data.getStringExtra("MESSAGE"))

            // The preference managers are recreated and the app language reapplied before they are
            // used, so preferences and locale are read again when the payment screen returns.
            mSharedPrefManager = SharedPrefManager(getMContext())
            mLanguagePrefManager = LanguagePrefManager(getMContext())
            CommonUtil.setConfig(mLanguagePrefManager!!.appLanguage!!, this)

            try {
                // A null or malformed MESSAGE, or a missing key, throws JSONException. It is
                // caught below and only printed, so nothing is reported to the server.
                val jsonObj = JSONObject(data.getStringExtra("MESSAGE"))
                ResponseCode = jsonObj.get("ResponseCode").toString()
                ResponseMsg = jsonObj.get("ResponseMsg").toString()
                result = jsonObj.get("result").toString()
                // Only "000" counts as success. For example, "000" with TranId "T1" calls
                // transactionSend with amount "150.0" and "T1"; any other code shows a dialog with
                // the returned message and code.
                if (TextUtils.equals("000", ResponseCode)) {

                    // The header is token_type, a space, then access_token, for example "Bearer
                    // abc". The !! operators throw if delegateData or its token is null.
                    transactionSend(
                        mSharedPrefManager.delegateData!!.token!!.token_type + " " + mSharedPrefManager.delegateData!!.token!!.access_token,
                        mLanguagePrefManager!!.appLanguage!!, amount.toString(), jsonObj.get("TranId").toString()
                    )

                } else {
                    DialogUtil.showCustomErrorDialog(
                        mActivity!!,
                        result,
                        mContext.resources.getString(R.string.ResultPay) + " " + ResponseMsg + "\n" + mContext.resources.getString(
                            R.string.ResultCode
                        ) + " " + ResponseCode
                    )
                }
                ResponseMsg = jsonObj.get("ResponseMsg").toString()
                result = jsonObj.get("result").toString()
                ResponseCode = jsonObj.get("ResponseCode").toString()
                Log.e("jsonjsonObj", "" + jsonObj.toString())
                Log.e("jsonjsonObj", "" + user_address)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

    }


    /**
     * Shows progress and requests the settings in the app language. On success, it sets amount to
     * price_of_delegate_subscription and shows it with "%.2f", so 150.0 becomes "150.00" followed
     * by the currency string. A body that reports failure changes nothing, and the progress dialog
     * is hidden in both callbacks.
     */
    private fun getSocialInfo() {
        showProgressDialog(mContext.resources.getString(R.string.please_wait))
        val api = RetroWeb.client!!.create(ServiceApi::class.java)
        val call = api.getSocialInfo(mLanguagePrefManager!!.appLanguage!!)
        call!!.enqueue(object : Callback<SocialResponse> {
            override fun onResponse(
                call: Call<SocialResponse>,
                response: Response<SocialResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    if (response.body()!!.successfull()) {
                        amount = response.body()!!.data!!.price_of_delegate_subscription!!
                        findViewById<TextView>(R.id.txv_payment_deserved_amount_value).text =
                            String.format(
                                "%.2f %s",
                                amount,
                                mContext.resources.getString(R.string.SAR)
                            )
                    }
                } else {
                    // An HTTP error shows the response message as a toast, while network failures
                    // go to handleException.
                    CommonUtil.makeToast(mContext, response.message())
                }
            }

            override fun onFailure(call: Call<SocialResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
            }
        })
    }

    /**
     * Shows progress and requests all packages. On success, it replaces models and opens a new
     * ListDialog with the choose_package title and this activity as its click listener. An HTTP
     * error becomes a toast, and a failure goes to handleException.
     */
    private fun getPackages() {
        showProgressDialog(getString(R.string.please_wait))
        val api = RetroWeb.client!!.create(ServiceApi::class.java)
        val call = api.getPackages()
        call!!.enqueue(object : Callback<PackagesResponse> {
            override fun onResponse(
                call: Call<PackagesResponse>,
                response: Response<PackagesResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    models.clear()
                    models.addAll(response!!.body()!!.data!!)
                    mDialog = ListDialog(
                        mContext,
                        this@PaySubscriptionActivity,
                        null,
                        getString(R.string.choose_package),
                        false,
                        models
                    )
                    mDialog.show()
                } else {
                    CommonUtil.makeToast(mContext, response.message())
                }
            }

            override fun onFailure(call: Call<PackagesResponse>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
            }
        })
    }

    /**
     * Reports a paid transaction. It sends the amount string, the fixed type label, 0 and the
     * gateway TranId with a JSON content type.
     */
    private fun transactionSend(
        authorization: String,
        dilveryLanguage: String,
        amount: String,
        transactionId: String
    ) {
        showProgressDialog(mContext.resources.getString(R.string.please_wait))

        val api = RetroWeb.client!!.create(ServiceApi::class.java)
        val call = api.transactionSend(
            authorization,
            dilveryLanguage,
            "application/json",
            amount,
            "pay_of_the_delegate_subscription",
            0,
            transactionId
        )
        call!!.enqueue(object : Callback<BaseResponse?> {
            override fun onResponse(
                call: Call<BaseResponse?>,
                response: Response<BaseResponse?>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    // Only a successful body shows the fixed success message. An unsuccessful body
                    // or HTTP error hides the progress dialog and shows nothing.
                    if (response.body()!!.successfull()) {
                        DialogUtil.showCustomErrorDialog(
                            mActivity!!,
                            mContext.resources.getString(R.string.info) + "",
                             "تم تجديد الاشتراك بنجاح"


                        )
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.handleException(mContext, t)
            }

        })


    }

    /**
     * position indexes models as filled by the latest getPackages. For a package named "Gold"
     * priced 99.5, amount becomes 99.5 and the label reads "Gold (99.50)".
     */
    override fun onItemClick(view: View, position: Int) {
        mDialog.dismiss()
        typeId = models.get(position).id
        amount = models.get(position).price
        findViewById<TextView>(R.id.txv_pay_payment_type).text = String.format(
            "%s (%.2f)",
            models.get(position).name,
            models.get(position).price
        )
    }


    /**
     * Fetches an address for the coordinates with the fixed arguments 18, 1 and "en", and stores
     * it in user_address. display_name is used alone unless an address block exists. With an
     * address block, the country and city parts are added with " - " when present, and a missing
     * part becomes a single space. For example, "Saudi Arabia", "Riyadh" and "X St" give "Saudi
     * Arabia - Riyadh - X St", while a missing country gives " Riyadh - X St".
     */
    private fun GetNameStreet(latitude: Double, longitude: Double) {
        val api = RetroWeb.client!!.create(ServiceApi::class.java)
        val call = api.GetNameStreet(latitude, longitude, 18, 1, "en")
        call!!.enqueue(object : Callback<MapAddressResponse> {
            override fun onResponse(
                call: Call<MapAddressResponse>,
                response: Response<MapAddressResponse>
            ) {
                Log.e("dddd", response.toString())
                // Only HTTP 200 with a body counts; any other response leaves user_address and
                // city unchanged.
                if (200 == response.code() && response.body() != null) {
                    if (!TextUtils.isEmpty(response.body()!!.display_name)) {

                        user_address = "" + response.body()!!.display_name
                        if (response.body()!!.address != null) {
                            var Mycountry = " "
                            var cityName = " "
                            if (response.body()!!.address!!.country != null) {
                                Mycountry =
                                    response.body()!!.address?.country.toString() + " - "
                            }
                            if (response.body()!!.address!!.city != null) {
                                cityName =
                                    response.body()!!.address?.city.toString() + " - "
                                // The city field is replaced only when the response includes a
                                // city, so otherwise the default stays.
                                city = response.body()!!.address?.city.toString()
                            }

                            user_address =
                                Mycountry + cityName + response.body()!!.display_name

                            Log.e("dddd", "$user_address ADDDD")

                        }
                    }
                }
            }

            // Failures are ignored, so user_address and city keep their earlier values.
            override fun onFailure(call: Call<MapAddressResponse>, t: Throwable) {}
        })
    }

    private fun payTabs() {
    }
}
