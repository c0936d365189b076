/*
 * Shows the signed-in delegate's saved profile and lets them edit either the profile or the
 * password, sending changes through Retrofit. On setup it fills the fields from shared preferences
 * and loads the avatar from its URL when a network is up, or from a saved encoded image when
 * offline. It then fetches the country and nationality lists to label the saved values. One
 * editType string ("", "user" or "password") decides which edit mode is active: the pencil icons
 * set it, and the save button dispatches on it. The country, city and nationality pickers share
 * the models list, mDialog and the flag string, so a picked row is read from whichever list loaded
 * last. A successful profile save writes the returned profile and token back to preferences and
 * locks the form again.
 */
package com.zennolor.mandoob.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.location.Geocoder
import android.net.ConnectivityManager
import android.os.Build
import android.view.View

import com.zennolor.mandoob.R
import com.zennolor.mandoob.app.Constant
import com.zennolor.mandoob.base.BaseFragment
import com.zennolor.mandoob.listners.OnItemClickListener
import com.zennolor.mandoob.models.DelegateResponse
import com.zennolor.mandoob.models.DelegatetModel
import com.zennolor.mandoob.models.ListModel
import com.zennolor.mandoob.models.ListResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.ui.activities.LocationActivity
import com.zennolor.mandoob.ui.views.ListDialog
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.FileUtils
import com.zennolor.mandoob.utils.ImageConverter
import com.zennolor.mandoob.utils.PermissionUtils
import com.zennolor.mandoob.utils.ProgressRequestBody
import com.zennolor.mandoob.utils.ValidationUtils
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_profile.view.*

import okhttp3.MultipartBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : BaseFragment(), ProgressRequestBody.UploadCallbacks, OnItemClickListener {
    /**
     * Bitmap decoded from the picked image in onActivityResult and shown as the preview; it is
     * lateinit and set only after a pick.
     */
    private lateinit var yourSelectedImage: Bitmap
    /**
     * Filesystem path of the picked avatar. Empty means no image was picked, which sends
     * updateUser down the no-image request.
     */
    private var logo = ""
    /**
     * Current mode: "" for none, "user" for profile editing, "password" for password editing. Both
     * edit icons enter their mode only from "", so the two modes never overlap.
     */
    private var editType: String = ""
    /**
     * Rebuilt on every successful list response; onItemClick dismisses whichever instance was
     * built last.
     */
    private lateinit var mDialog: ListDialog
    /**
     * 0 means no city was picked in this screen, and updateUser then sends the saved city's id
     * instead.
     */
    private var cityId: Int = 0
    /**
     * Set by the first nationality load to the saved id or by the picker; while it is 0,
     * updateUser falls back to the saved nationality id.
     */
    private var nationalityId: Int = 0
    /**
     * Name of the picker the user tapped ("country", "city", "nationality"). While it is still "",
     * list responses fill labels from the saved profile instead of opening a dialog.
     */
    private var flag = ""
    /**
     * Shared buffer for the last-loaded list. Each load clears and refills it, and onItemClick
     * indexes into it by position.
     */
    private lateinit var models: ArrayList<ListModel>
    /**
     * Country of the saved city after the first load, or the picked country. While it is 0, the
     * city picker refuses to open.
     */
    private var countryId: Int = 0

    override fun getLayoutResource(): Int {
        return R.layout.fragment_profile
    }

    override fun initializeComponents(view: View) {
        // Must exist before the list callbacks started below run clear and addAll on it.
        models = ArrayList()
        val mUser = mSharedPrefManager.delegateData
        // The connection check picks the avatar source: the profile_image URL through Picasso when
        // online, or the Base64 string stored under imageUrl when offline.
        val conn = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = conn.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            Picasso.with(mContext).load(mUser?.profile_image).into(view.imv_profile_image)
        } else {
            view.imv_profile_image.setImageBitmap(ImageConverter().decodeBase64(mSharedPrefManager.imageUrl!!))
        }

        view.ed_profile_username.setText(mUser?.username)
        if (mUser!!.email!!.length > 0) {
            view.ed_profile_email.setText(mUser.email)
        } else {
            view.ed_profile_email.setText("")
        }
        view.ed_profile_phone.setText(mUser.mobile)
        view.txv_profile_city_value.text = mUser.city!!.name
        // Both requests start while flag is "", so their responses label the saved country and
        // nationality rather than opening pickers. Each call hides the progress dialog before
        // showing its own, so at most one is up, and whichever response lands last owns models.
        getCountries()
        getNationalities()
        // Geocoder lookup of the saved coordinates. It runs synchronously here and falls back to
        // the no_address text.
        view.tv_profile_my_location.text = getAddress(mSharedPrefManager.location!!.latitude, mSharedPrefManager.location!!.longitude)
        if (mUser.identity_number!!.length > 0) {
            view.ed_profile_identity_number.setText(mUser.identity_number)
        } else {
            view.ed_profile_identity_number.setText("")
        }

        // Enters profile editing only when no mode is active, so it does nothing while the
        // password rows are open.
        view.imv_profile_edit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (editType == "") {
                    editUser()
                    editType = "user"
                }
            }

        })

        // Dispatches the save on the current mode; with editType "" the tap does nothing.
        view.btn_profile_edit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (editType == "user") {
                    updateUser(mUser)
                } else if (editType == "password") {
                    updatePassword(mUser)

                }
            }
        })

        // Acts as a toggle. If the old-password row is visible, password mode is open, so this
        // restores the single read-only password row and clears the mode. Otherwise it opens
        // password mode, but only when no profile edit is in progress.
        view.imv_profile_editPassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (view.ed_profile_oldPassword.visibility == View.VISIBLE) {
                    view.tv_profile_password.visibility = View.VISIBLE
                    view.ed_profile_password.visibility = View.VISIBLE
                    view.tv_profile_oldPassword.visibility = View.GONE
                    view.ed_profile_oldPassword.visibility = View.GONE
                    view.tv_profile_newPassword.visibility = View.GONE
                    view.ed_profile_newPassword.visibility = View.GONE
                    view.tv_profile_confirmPassword.visibility = View.GONE
                    view.ed_profile_confirmPassword.visibility = View.GONE
                    editType = ""

                } else if (editType == "") {
                    editPassword()
                    editType = "password"
                }
            }

        })

        // Opens the map screen only in profile-edit mode. updateUser reads coordinates from
        // mSharedPrefManager.location at save time, not from this label.
        view.tv_profile_my_location.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (editType == "user") {
                    val intent = Intent(context, LocationActivity::class.java)
                    context!!.startActivity(intent)
                }
            }

        })

        view.txv_profile_country_value.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Flag is set before the request so that the response opens the picker instead of
                // relabelling.
                flag = "country"
                getCountries()
            }
        })

        view.txv_profile_city_value.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A city list needs a country. For example, countryId 12 gives the segment "/12/",
                // which getCities turns into the key "countries/12/cities".
                if (countryId != 0) {
                    flag = "city"
                    getCities("/" + countryId.toString() + "/")
                } else {
                    CommonUtil.makeToast(mContext, getString(R.string.choose_your_country_please))
                }

            }
        })

        view.txv_profile_nationality_value.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                flag = "nationality"
                getNationalities()
            }
        })
    }

    /**
     * Swaps the read-only password row for the old, new and confirm entry rows; the toggle in
     * initializeComponents reverses this.
     */
    private fun editPassword() {
        view!!.tv_profile_password.visibility = View.GONE
        view!!.ed_profile_password.visibility = View.GONE
        view!!.tv_profile_oldPassword.visibility = View.VISIBLE
        view!!.ed_profile_oldPassword.visibility = View.VISIBLE
        view!!.tv_profile_newPassword.visibility = View.VISIBLE
        view!!.ed_profile_newPassword.visibility = View.VISIBLE
        view!!.tv_profile_confirmPassword.visibility = View.VISIBLE
        view!!.ed_profile_confirmPassword.visibility = View.VISIBLE
    }

    /**
     * Sends the three password fields only after validPassword passes. The auth header is
     * "token_type access_token". On success the hosting activity is finished, while a false
     * successfull() shows the server message.
     */
    private fun updatePassword(mUser: DelegatetModel?) {
        val auth = mUser?.token?.token_type + " " + mUser?.token?.access_token
        val lang = mLanguagePrefManager.getAppLanguage()!!
        val oldPassword = view!!.ed_profile_oldPassword.text.toString()
        val newPassword = view!!.ed_profile_newPassword.text.toString()
        val confirmPassword = view!!.ed_profile_confirmPassword.text.toString()

        if (validPassword()) {
            showProgressDialog(getString(R.string.please_wait))
            RetroWeb.getClient().create(ServiceApi::class.java).passwordUpdate(auth, lang,
                    "application/json", "put", oldPassword, newPassword, confirmPassword).enqueue(object : Callback<DelegateResponse?> {
                override fun onResponse(call: Call<DelegateResponse?>, response: Response<DelegateResponse?>) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()!!.successfull()) {
                            activity!!.finish()
                        } else {
                            CommonUtil.makeToast(mContext, response.body()!!.message!!)
                        }
                    } else {
                        // For a non-2xx reply, the server's JSON error body is expected to carry a
                        // "message" key. If parsing or the key fails, the exception's message is
                        // shown instead.
                        try {
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            CommonUtil.makeToast(mContext, jObjError.getString("message"))
                        } catch (e: Exception) {

                            CommonUtil.makeToast(mContext, e.message!!)
                        }

                    }
                }

                override fun onFailure(call: Call<DelegateResponse?>, t: Throwable) {

                    CommonUtil.handleException(mContext, t)
                    hideProgressDialog()
                }

            })
        }

    }

    /**
     * Asks for up to two results but uses only the first, formatted as "locality / country". With
     * no result (an empty list or null) or an IOException, the no_address string is kept.
     */
    private fun getAddress(lat: Double, lng: Double): String {
        val geocoder = Geocoder(context, Locale.getDefault())

        var address = resources.getString(R.string.no_address)


        try {
            val addressList = geocoder.getFromLocation(lat, lng, 2)
            if (addressList != null && !addressList.isEmpty()) {
                // Kotlin string concatenation writes a null locality or country as the text "null"
                // in the label.
                address = addressList[0].locality + " / " + addressList[0].countryName

            }
        } catch (e: IOException) {

        }

        return address
    }

    /**
     * Unlocks the editable fields and attaches the avatar click. The listener stays attached after
     * a save, which is why its body re-checks the mode.
     */
    private fun editUser() {

        view!!.imv_profile_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only while editing: a save returns the profile to read-only.
                if (editType == "user") {
                    getPickImageWithPermission()
                }

            }
        })
        view!!.ed_profile_username.isEnabled = true
        view!!.ed_profile_email.isEnabled = true
        view!!.ed_profile_phone.isEnabled = true
        view!!.ed_profile_identity_number.isEnabled = true
        view!!.txv_profile_city_value.isEnabled = true
        view!!.txv_profile_country_value.isEnabled = true
        view!!.txv_profile_nationality_value.isEnabled = true
    }

    /**
     * Sends the edited profile. It uses the multipart update with the avatar when logo holds a
     * path, and updateUserNoImage otherwise; both branches handle responses the same way.
     */
    private fun updateUser(mUser: DelegatetModel) {
        val auth = mUser.token!!.token_type + " " + mUser.token!!.access_token
        val lang = mLanguagePrefManager.getAppLanguage()!!
        val username = view!!.ed_profile_username.text.toString()
        val phone = view!!.ed_profile_phone.text.toString()
        val email = view!!.ed_profile_email.text.toString()
        // The image part is built even when logo is empty, but it is sent only in the logo branch
        // below.
        val imageFile = File(logo)
        // Upload progress is reported to this fragment's UploadCallbacks methods, which are empty.
        val requestBody = ProgressRequestBody(imageFile, this@ProfileFragment)
        val image: MultipartBody.Part = MultipartBody.Part.createFormData("avatar", imageFile.name, requestBody)
        // Unpicked ids fall back to the saved profile. For example, cityId 0 with a saved city id
        // of 7 sends 7, while a picked city of 15 sends 15.
        val city_id = if (cityId == 0) {
            mUser.city!!.id
        } else {
            cityId
        }
        val nationality_id = if (nationalityId == 0) {
            mUser.nationality!!.id
        } else {
            nationalityId
        }
        // Coordinates come from preferences at save time, so a location chosen in LocationActivity
        // is included only if it was stored there.
        var latitude = mSharedPrefManager.location!!.latitude
        var longitude = mSharedPrefManager.location!!.longitude
        val identityNumber = view!!.ed_profile_identity_number.text.toString()
        if (logo.length > 0) {
            showProgressDialog(getString(R.string.please_wait))
            RetroWeb.getClient().create(ServiceApi::class.java).updateUser(auth, lang,
                    "application/json", "put", username, phone, email,
                    image, city_id, latitude, longitude, nationality_id, identityNumber).enqueue(object : Callback<DelegateResponse?> {
                override fun onResponse(call: Call<DelegateResponse?>, response: Response<DelegateResponse?>) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()!!.successfull()) {
                            // On success the stored profile and the "type token" string are
                            // replaced with the server's copies. The form is then locked and the
                            // mode reset, so the pencil can start a new edit.
                            mSharedPrefManager.loginStatus = true
                            mSharedPrefManager.delegateData = response.body()!!.data!!
                            mSharedPrefManager.token = String.format("%s %s", response.body()!!.data!!.token!!.token_type, response.body()!!.data!!.token!!.access_token)

                            CommonUtil.makeToast(mContext, response.body()!!.message!!)
                            editType = ""
                            view!!.ed_profile_username.isEnabled = false
                            view!!.ed_profile_email.isEnabled = false
                            view!!.ed_profile_phone.isEnabled = false
                            view!!.ed_profile_identity_number.isEnabled = false
                            view!!.txv_profile_city_value.isEnabled = false
                            view!!.txv_profile_country_value.isEnabled = false
                            view!!.txv_profile_nationality_value.isEnabled = false
                        } else {
                            CommonUtil.makeToast(mContext, response.body()!!.message!!)
                        }
                    } else {
                        try {
                            // An HTTP 500 is reported as a duplicate username, with no attempt to
                            // read the error body.
                            if (response.code() == 500) {
                                CommonUtil.makeToast(mContext, resources.getString(R.string.username_exist))
                            } else {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                CommonUtil.makeToast(mContext, jObjError.getString("message"))
                            }
                        } catch (e: Exception) {

                            CommonUtil.makeToast(mContext, e.message!!)
                        }

                    }
                }

                override fun onFailure(call: Call<DelegateResponse?>, t: Throwable) {

                    CommonUtil.handleException(mContext, t)
                    hideProgressDialog()
                }

            })
        } else {
            showProgressDialog(getString(R.string.please_wait))
            // Same request without the avatar part; the response handling below is the same as in
            // the image branch.
            RetroWeb.getClient().create(ServiceApi::class.java).updateUserNoImage(auth, lang,
                    "application/json", "put", username, phone, email,
                    city_id, latitude, longitude, nationality_id, identityNumber).enqueue(object : Callback<DelegateResponse?> {
                override fun onResponse(call: Call<DelegateResponse?>, response: Response<DelegateResponse?>) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        if (response.body()!!.successfull()) {
                            mSharedPrefManager.loginStatus = true
                            mSharedPrefManager.delegateData = response.body()!!.data!!
                            mSharedPrefManager.token = String.format("%s %s", response.body()!!.data!!.token!!.token_type, response.body()!!.data!!.token!!.access_token)

                            CommonUtil.makeToast(mContext, response.body()!!.message!!)
                            editType = ""
                            view!!.ed_profile_username.isEnabled = false
                            view!!.ed_profile_email.isEnabled = false
                            view!!.ed_profile_phone.isEnabled = false
                            view!!.ed_profile_identity_number.isEnabled = false
                            view!!.txv_profile_city_value.isEnabled = false
                            view!!.txv_profile_country_value.isEnabled = false
                            view!!.txv_profile_nationality_value.isEnabled = false
                        } else {
                            CommonUtil.makeToast(mContext, response.body()!!.message!!)
                        }
                    } else {
                        try {
                            if (response.code() == 500) {
                                CommonUtil.makeToast(mContext, resources.getString(R.string.username_exist))
                            } else {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                CommonUtil.makeToast(mContext, jObjError.getString("message"))
                            }

                        } catch (e: Exception) {

                            CommonUtil.makeToast(mContext, e.message!!)
                        }
                    }
                }

                override fun onFailure(call: Call<DelegateResponse?>, t: Throwable) {

                    CommonUtil.handleException(mContext, t)
                    hideProgressDialog()
                }

            })
        }


    }

    private fun getCountries() {
        // Hiding first keeps a single progress dialog when several list requests overlap.
        hideProgressDialog()
        showProgressDialog(getString(R.string.please_wait))
        val api = RetroWeb.getClient().create(ServiceApi::class.java)
        val lang = mLanguagePrefManager.getAppLanguage()!!

        api.getCountries("countries", lang).enqueue(object : Callback<ListResponse?> {
            override fun onResponse(call: Call<ListResponse?>, response: Response<ListResponse?>) {
                hideProgressDialog()
                // The user has left this tab: there is no profile to fill.
                if (this@ProfileFragment.view == null) return
                if (response.isSuccessful) {
                    models.clear()
                    models.addAll(response.body()!!.data!!)
                    // The dialog is built on every load, even when it is not shown, so mDialog
                    // always refers to the latest list.
                    mDialog = ListDialog(mContext, this@ProfileFragment, models, getString(R.string.select_country), true, null)
                    if (flag != "") {
                        mDialog.show()
                    } else {
                        // First load: show the saved user's country instead of opening the picker
                        for (country in models) {
                            // The loop does not break, so the last matching entry wins. If nothing
                            // matches, countryId stays 0 and the city picker refuses to open.
                            if (mSharedPrefManager.delegateData!!.city!!.country_id == country.id) {
                                view!!.txv_profile_country_value.text = country.name
                                countryId = country.id
                            }
                        }

                    }
                } else {

                    CommonUtil.makeToast(mContext, response.message())
                }

            }

            override fun onFailure(call: Call<ListResponse?>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                hideProgressDialog()
            }

        })
    }

    /**
     * Only reached from the city tap, so the response always opens the picker. Unlike the other
     * two loads, it does not check for a detached view.
     */
    private fun getCities(countryId: String) {
        hideProgressDialog()
        showProgressDialog(getString(R.string.please_wait))
        val api = RetroWeb.getClient().create(ServiceApi::class.java)
        val key = "countries" + countryId + "cities"
        val lang = mLanguagePrefManager.getAppLanguage()!!

        api.getCities(key, lang).enqueue(object : Callback<ListResponse?> {
            override fun onResponse(call: Call<ListResponse?>, response: Response<ListResponse?>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    models.clear()
                    models.addAll(response.body()!!.data!!)
                    mDialog = ListDialog(mContext, this@ProfileFragment, models, getString(R.string.select_city), true, null)
                    mDialog.show()
                } else {

                    CommonUtil.makeToast(mContext, response.message())
                }

            }

            override fun onFailure(call: Call<ListResponse?>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                hideProgressDialog()
            }

        })
    }

    /**
     * With flag set it opens the picker. Otherwise it fills the label and nationalityId from the
     * saved profile.
     */
    private fun getNationalities() {
        hideProgressDialog()
        showProgressDialog(getString(R.string.please_wait))
        val api = RetroWeb.getClient().create(ServiceApi::class.java)
        val lang = mLanguagePrefManager.getAppLanguage()!!

        api.getNationalities("nationalities", lang).enqueue(object : Callback<ListResponse?> {
            override fun onResponse(call: Call<ListResponse?>, response: Response<ListResponse?>) {
                hideProgressDialog()
                // The user has left this tab: there is no profile to fill.
                if (this@ProfileFragment.view == null) return
                if (response.isSuccessful) {
                    models.clear()
                    models.addAll(response.body()!!.data!!)
                    mDialog = ListDialog(mContext, this@ProfileFragment, models, getString(R.string.select_nationality), true, null)
                    if (flag != "") {
                        mDialog.show()
                    } else {
                        // Matches the saved nationality id. With no match, the label is left as is
                        // and nationalityId stays 0, so updateUser sends the saved id.
                        for (nationality in models) {
                            if (mSharedPrefManager.delegateData!!.nationality!!.id == nationality.id) {
                                view!!.txv_profile_nationality_value.text = nationality.name
                                nationalityId = nationality.id
                            }
                        }

                    }
                } else {

                    CommonUtil.makeToast(mContext, response.message())
                }

            }

            override fun onFailure(call: Call<ListResponse?>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                hideProgressDialog()
            }

        })
    }

    override fun isRecycle(): Boolean {
        return false
    }

    /**
     * The upload callbacks do nothing; the result of the request is handled only in the Retrofit
     * callbacks in updateUser.
     */
    override fun onProgressUpdate(percentage: Int) {

    }

    override fun onError() {

    }

    override fun onFinish() {

    }

    companion object {

        /**
         * Request code that onActivityResult matches to recognise the avatar pick.
         */
        private const val SELECT_PICTURE_LOGO = 1
    }

    /**
     * On API 23 and above, missing image permissions are requested and the picker is not opened in
     * this call. With the permissions granted, or on older APIs, the picker opens directly.
     */
    private fun getPickImageWithPermission() {
        if (PermissionUtils.isSdkNewerThan(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (!PermissionUtils.hasPermissions(mContext, PermissionUtils.IMAGE_PERMISSIONS)) {
                CommonUtil.PrintLogE("Permission not granted")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PermissionUtils.IMAGE_PERMISSIONS, Constant.RequestPermission.REQUEST_IMAGES)
                }
            } else {
                pickImage()
                CommonUtil.PrintLogE("Permission is granted before")
            }
        } else {
            CommonUtil.PrintLogE("SDK minimum than 23")
            pickImage()
        }
    }

    /**
     * Asks any app that can supply image content, shown through a chooser titled with choose_pic.
     */
    private fun pickImage() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
                Intent.createChooser(intent, resources.getString(R.string.choose_pic)),
                SELECT_PICTURE_LOGO)
    }

    /**
     * Handles only a successful avatar pick. It opens the returned content URI, decodes it for the
     * preview and resolves a file path for the upload. If the stream cannot be opened, it returns
     * and leaves the preview and logo unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        if (requestCode == SELECT_PICTURE_LOGO && resultCode == Activity.RESULT_OK) {

            val imageUri = imageReturnedIntent?.data
            var imageStream: InputStream? = null
            try {
                imageStream = activity!!.contentResolver.openInputStream(
                        imageUri!!)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return
            }

            yourSelectedImage = BitmapFactory.decodeStream(imageStream)
            imageStream?.close()
            // Setting a non-empty path makes the next save use the multipart request with the
            // avatar.
            logo = FileUtils.getPath(context!!, imageUri!!)!!
            view!!.imv_profile_image.setImageDrawable(BitmapDrawable(resources, yourSelectedImage))

        }

    }

    /**
     * Runs three checks in order and stops at the first failure, marking that field. For example,
     * old "a", new "b", confirm "c" passes the two empty checks and fails the match, which flags
     * the new and confirm fields.
     */
    private fun validPassword(): Boolean {


        if (view!!.ed_profile_oldPassword.text.toString() == "") {
            ValidationUtils.emptyValidation(view!!.ed_profile_oldPassword, resources.getString(R.string.please_fill_password))

            return false
        }

        if (view!!.ed_profile_newPassword.text.toString() == "") {
            ValidationUtils.emptyValidation(view!!.ed_profile_newPassword, resources.getString(R.string.please_fill_password))

            return false
        }

        if (view!!.ed_profile_newPassword.text.toString() != view!!.ed_profile_confirmPassword.text.toString()) {
            ValidationUtils.checkMatch(view!!.ed_profile_newPassword, view!!.ed_profile_confirmPassword, resources.getString(R.string.password_not_matches))

            return false
        }

        return true
    }

    /**
     * Closes the picker and stores the chosen row under the field named by flag. The position
     * indexes models, which holds the list the dialog was built from, since each load refills
     * models and rebuilds mDialog together.
     */
    override fun onItemClick(view: View, position: Int) {

        mDialog.dismiss()
        when (flag) {
            "city" -> {
                cityId = models[position].id
                this.view!!.txv_profile_city_value.text = models[position].name

            }
            "country" -> {
                countryId = models[position].id
                this.view!!.txv_profile_country_value.text = models[position].name

            }
            "nationality" -> {
                nationalityId = models[position].id
                this.view!!.txv_profile_nationality_value.text = models[position].name

            }
        }
    }
}
