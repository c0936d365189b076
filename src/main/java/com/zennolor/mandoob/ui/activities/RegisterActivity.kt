/*
 * Runs a registration screen that gathers a user's details, a country, city and nationality, an
 * optional avatar and a required licence image, then submits them in one multipart request. Each
 * of the three pickers fetches its list from the server, puts the rows into one shared list and
 * shows them in a ListDialog; the string in flag records which picker opened the dialog, so the
 * row tapped goes to the right field. A city can be fetched only after a country is chosen, and
 * choosing a country again clears the city. Both gallery picks store a file path, and register
 * turns those paths into upload parts. A successful sign-up saves a bearer-style token and moves
 * on to activation.
 */
package com.zennolor.mandoob.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.zennolor.mandoob.R
import com.zennolor.mandoob.app.Constant
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.fcm.MyFirebaseInstanceIDService
import com.zennolor.mandoob.listners.OnItemClickListener
import com.zennolor.mandoob.models.ListModel
import com.zennolor.mandoob.models.ListResponse
import com.zennolor.mandoob.models.RegisterResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.ui.views.ListDialog
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.DialogUtil
import com.zennolor.mandoob.utils.FileUtils
import com.zennolor.mandoob.utils.PermissionUtils
import com.zennolor.mandoob.utils.ProgressRequestBody
import com.zennolor.mandoob.utils.ValidationUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

import kotlinx.android.synthetic.main.activity_register.*

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own upload-progress listener for both file parts and as the click listener for every
 * list dialog it opens.
 */
class RegisterActivity : ParentActivity(), ProgressRequestBody.UploadCallbacks, OnItemClickListener {

    /**
     * Zero means not chosen yet. Validation rejects zero for all three ids, and only onItemClick
     * sets them to a server id.
     */
    private var cityId: Int = 0
    private var countryId: Int = 0
    private var nationalityId: Int = 0
    /**
     * Set just before a fetch starts and read when a row is tapped. A fetch that fails still
     * leaves the new value in place, but no dialog appears, so nothing reads it.
     */
    private var flag = ""
    /**
     * One list serves all three pickers. Each successful fetch clears it and refills it, and the
     * dialog gets this same list, so a tapped position always indexes the rows of the latest
     * fetch.
     */
    private lateinit var models: ArrayList<ListModel>
    /**
     * Assigned only after a successful fetch. onItemClick dismisses it, and that callback comes
     * from a dialog built here, so the field is set by then.
     */
    private lateinit var mDialog: ListDialog


    /**
     * Meant to be called on a throwaway instance, as this screen does with LoginActivity; it only
     * uses the passed activity to build and start the intent.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        val mIntent = Intent(mAppCompatActivity, RegisterActivity::class.java)
        mAppCompatActivity.startActivity(mIntent)
    }

    /**
     * The device token and language are read once, here. The register button then sends these
     * captured values, so a token that changes after setup is not picked up.
     */
    override fun initializeComponents() {
        models = ArrayList()

        val tokenId = MyFirebaseInstanceIDService.deviceToken
        val lang=mLanguagePrefManager.appLanguage

        tv_register_login.setOnClickListener {
            LoginActivity().startActivity(this)
        }
        imv_register_addImage.setOnClickListener {
            getPickImageWithPermission(SELECT_PICTURE_LOGO)
        }

        edt_register_country.setOnClickListener {
            flag = "country"
            getCountries()
        }

        // The city endpoint is scoped by country, so the request is blocked until a country id
        // exists.
        edt_register_city.setOnClickListener {
            if (countryId!=0) {
                flag = "city"
                // With countryId 5 the path piece is "/5/", and getCities builds
                // "countries/5/cities" from it.
                getCities("/$countryId/")
            }else{
                CommonUtil.makeToast(mContext,getString(R.string.choose_your_country_please))
            }
        }

        edt_register_nationality.setOnClickListener {
            flag="nationality"
            getNationalities()
        }

        ed_register_driving.setOnClickListener {
            getPickImageWithPermission(SELECT_PICTURE_LICENSE)
        }


        // logo and licenseImage are sent as they are; logo stays empty when no avatar was picked,
        // and register checks for that.
        btn_register.setOnClickListener {
            if (validations()) {
                val username = ed_register_username.text.toString()
                val phone = ed_register_phone.text.toString()
                val password = ed_register_pasword.text.toString()
                val email = ed_register_email.text.toString()
                val identity = ed_register_identity.text.toString()
                // lang!! throws if no language is stored; the same holds in each fetch method.
                register(
                    lang!!,
                    username,
                    phone,
                    password,
                    email,
                    tokenId,
                    logo,
                    identity,
                    licenseImage
                )
            }
        }

    }

    /**
     * Shows a progress dialog, then asks for the countries in the current language. On an HTTP
     * success it refills models and opens a country dialog; on an HTTP error it toasts the status
     * message; on a network failure it passes the throwable to CommonUtil.
     */
    private fun getCountries() {
        showProgressDialog(getString(R.string.please_wait))
        val getDataService = RetroWeb.getClient().create(ServiceApi::class.java)
        val lang=mLanguagePrefManager.appLanguage
        getDataService.getCountries("countries",lang!!).enqueue(object :
            Callback<ListResponse> {
            override fun onResponse(
                call: Call<ListResponse>,
                response: Response<ListResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    models.clear()
                    // Both !! throw if the body or its data is null, which can end the response
                    // callback before any dialog opens.
                    models.addAll(response.body()!!.data!!)

                    mDialog = ListDialog(
                        mContext,
                        this@RegisterActivity,
                        models,
                        getString(R.string.select_country),
                        true,
                        null
                    )
                    mDialog.show()

                }else{
                    CommonUtil.makeToast(mContext,response.message())
                }
            }

            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                hideProgressDialog()
            }
        })
    }

    /**
     * Works like getCountries but takes an id piece already wrapped in slashes and joins it into
     * the endpoint path.
     */
    private fun getCities(id: String) {
        showProgressDialog(getString(R.string.please_wait))

        val getDataService = RetroWeb.getClient().create(ServiceApi::class.java)
        val lang=mLanguagePrefManager.appLanguage
        // With id "/12/" this yields "countries12" would be wrong; the slashes come from the
        // caller, giving "countries/12/cities".
        val url="countries${id}cities"
        getDataService.getCities(url, lang!!).enqueue(object :
            Callback<ListResponse> {
            override fun onResponse(
                call: Call<ListResponse>,
                response: Response<ListResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {

                    models.clear()
                    models.addAll(response.body()!!.data!!)
                    mDialog = ListDialog(
                        mContext,
                        this@RegisterActivity,
                        models,
                        getString(R.string.select_city),
                        true,
                        null
                    )
                    mDialog.show()

                }else{
                    CommonUtil.makeToast(mContext,response.message())
                }

            }

            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                hideProgressDialog()
            }
        })

    }

    /**
     * Same flow as getCountries for the nationalities endpoint, ending in a nationality dialog.
     */
    private fun getNationalities() {
        showProgressDialog(getString(R.string.please_wait))
        val getDataService = RetroWeb.getClient().create(ServiceApi::class.java)
        val lang=mLanguagePrefManager.appLanguage
        getDataService.getNationalities("nationalities",lang!!).enqueue(object :
            Callback<ListResponse> {
            override fun onResponse(
                call: Call<ListResponse>,
                response: Response<ListResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    models.clear()
                    models.addAll(response.body()!!.data!!)
                    mDialog = ListDialog(
                        mContext,
                        this@RegisterActivity,
                        models,
                        getString(R.string.select_nationality),
                        true,
                        null
                    )
                    mDialog.show()

                }else{
                    CommonUtil.makeToast(mContext,response.message())
                }
            }

            override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                CommonUtil.handleException(mContext, t)
                hideProgressDialog()
            }
        })
    }

    /**
     * Builds both file parts first, then calls one of two endpoints: without an avatar when
     * pathFromImage is blank, with it otherwise. Both calls send the licence part, the literal
     * platform "android", the device token and the chosen city and nationality ids. The password
     * alone goes as a RequestBody, while the other text values go as plain strings.
     */
    private fun register(
        lang: String,
        username: String,
        mobile: String,
        password: String,
        email: String,
        device_token: String,
        pathFromImage: String,
        identity: String,
        licenseImage: String
    ) {
        showProgressDialog(resources.getString(R.string.please_wait))

        // Logs only whether a token exists, not the token itself.
        Log.e("tokkkken", "## device token present: ${device_token.isNotEmpty()}")

        // The avatar part is built even when the path is empty, but only the else branch below
        // sends it.
        val file = File(pathFromImage)
        val mFileBody = ProgressRequestBody(file, this)

        val avatarToUpload = MultipartBody.Part.createFormData("avatar", file.name, mFileBody)

        val licenseFile = File(licenseImage)
        val licenseBody = ProgressRequestBody(licenseFile, this)
        val licenseToUpload = MultipartBody.Part.createFormData("license_image", licenseFile.name, licenseBody)

        val getDataService = RetroWeb.getClient().create(ServiceApi::class.java)


        // logo is "" until a gallery pick sets it, so a blank path means the user added no avatar.
        if (pathFromImage.isBlank()) {

            getDataService.registerNoImage(
                lang,
                username,
                mobile,
                password.toRequestBody(),
                email,
                identity,
                licenseToUpload,
                "android",
                device_token,
                cityId,
                nationalityId
            ).enqueue(object : Callback<RegisterResponse> {
                override fun onResponse(
                    call: Call<RegisterResponse>, response: Response<RegisterResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        // The server message is toasted before the success flag is checked, so it
                        // shows on a failed sign-up as well.
                        CommonUtil.makeToast(mContext, response.body()!!.message!!)
                        if (response.body()!!.successfull()) {
                            // Stored as "<token_type> <access_token>", for example "Bearer
                            // abc123".
                            mSharedPrefManager.token = (
                                String.format(
                                    "%s %s",
                                    response.body()!!.data!!.token_type,
                                    response.body()!!.data!!.access_token
                                )
                            )

                            ActivationActivity().startActivity(this@RegisterActivity)
                            // Closes this screen and the ones below it in the task, so Back from
                            // activation does not return here.
                            finishAffinity()
                        }

                    } else {
                        try {
                            // Reads the error body as JSON and shows its "message" field. A body
                            // that is not JSON, or lacks that field, lands in the catch.
                            val jObjError = JSONObject(response.errorBody()!!.string())

                            DialogUtil.showCustomErrorDialog(
                                this@RegisterActivity,
                                resources.getString(R.string.msg_error),
                                "" + jObjError.getString("message")
                            )

                        } catch (e: Exception) {
                            // In this branch the fallback shows the exception's own text. The
                            // avatar branch below shows the HTTP status message instead.
                            DialogUtil.showCustomErrorDialog(
                                this@RegisterActivity,
                                resources.getString(R.string.msg_error),
                                e.message!! + ""
                            )
                        }
                    }

                }

                override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                    CommonUtil.handleException(mContext, t)
                    hideProgressDialog()
                }
            })


        } else {

            getDataService.register(
                lang,
                username,
                mobile,
                password.toRequestBody(),
                email,
                identity,
                licenseToUpload,
                "android",
                device_token,
                avatarToUpload,
                cityId,
                nationalityId
            ).enqueue(object : Callback<RegisterResponse> {
                override fun onResponse(
                    call: Call<RegisterResponse>, response: Response<RegisterResponse>
                ) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        CommonUtil.makeToast(mContext, response.body()!!.message!!)
                        if (response.body()!!.successfull()) {
                            mSharedPrefManager.token = (
                                String.format(
                                    "%s %s",
                                    response.body()!!.data!!.token_type,
                                    response.body()!!.data!!.access_token
                                )
                            )

                            ActivationActivity().startActivity(this@RegisterActivity)
                            finishAffinity()
                        }

                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()!!.string())

                            DialogUtil.showCustomErrorDialog(
                                this@RegisterActivity,
                                resources.getString(R.string.msg_error),
                                "" + jObjError.getString("message")
                            )

                        } catch (e: Exception) {
                            // Falls back to the HTTP reason phrase when the error body can't be
                            // read as JSON with a message.
                            DialogUtil.showCustomErrorDialog(
                                this@RegisterActivity,
                                resources.getString(R.string.msg_error),
                                "" + response.message()
                            )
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
     * The checks run in a fixed order, and only the first failing one is reported before returning
     * false. Because the mismatch check comes first, a password shorter than six characters is
     * flagged only once both fields match. Email and identity are not checked here; the licence
     * image must be picked.
     */
    private fun validations(): Boolean {
        if ("" == ed_register_username!!.text.toString()) {
            ValidationUtils.emptyValidation(
                ed_register_username,
                resources.getString(R.string.please_fill_name)
            )
            return false
        } else if ("" == ed_register_pasword!!.text.toString()) {
            ValidationUtils.emptyValidation(
                ed_register_pasword,
                resources.getString(R.string.please_fill_password)
            )
            return false
        } else if ("" == ed_register_confirmPassword!!.text.toString()) {
            ValidationUtils.emptyValidation(
                ed_register_confirmPassword,
                resources.getString(R.string.please_fill_confirm)
            )
            return false
        } else if (ed_register_pasword!!.text.toString() != ed_register_confirmPassword!!.text.toString()) {
            ValidationUtils.checkMatch(
                ed_register_pasword,
                ed_register_confirmPassword,
                resources.getString(R.string.password_not_matches)
            )
            return false
        } else if (ed_register_pasword!!.text.toString().length < 6) {
            ValidationUtils.checkPassSize(
                ed_register_pasword,
                resources.getString(R.string.password_less_six_letters),
                6
            )
            return false
        }  else if ("" == ed_register_phone!!.text.toString()) {
            ValidationUtils.emptyValidation(
                ed_register_phone,
                resources.getString(R.string.please_filll_phone)
            )
            return false
        } else if (countryId == 0) {
            CommonUtil.makeToast(mContext, getString(R.string.choose_your_country_please))
            return false
        } else if (cityId == 0) {
            CommonUtil.makeToast(mContext, resources.getString(R.string.choose_your_city_please))
            return false
        } else if (nationalityId == 0) {
            CommonUtil.makeToast(mContext, resources.getString(R.string.choose_your_nationality_please))
            return false
        } else if (licenseImage == "") {
            ValidationUtils.emptyValidation(ed_register_driving, resources.getString(R.string.license_image))
            return false
        }
        return true
    }



    /**
     * Above API 22 the image permissions must be granted. If they are missing, this call only
     * requests them and does not open the picker, so the user has to tap again once they are
     * granted. On older versions the picker opens at once.
     */
    private fun getPickImageWithPermission(requestCode: Int) {

        if (PermissionUtils.isSdkNewerThan(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (!PermissionUtils.hasPermissions(mContext, PermissionUtils.IMAGE_PERMISSIONS)) {
                CommonUtil.PrintLogE("Permission not granted")
                // requestPermissions exists on Activity only from API 23 (M), so the call is
                // guarded by the SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PermissionUtils.IMAGE_PERMISSIONS, Constant.RequestPermission.REQUEST_IMAGES)
                }
            } else {
                pickImage(requestCode)
                CommonUtil.PrintLogE("Permission is granted before")

            }

        } else {

            CommonUtil.PrintLogE("SDK minimum than 23")
            pickImage(requestCode)

        }
    }

    /**
     * Opens a chooser for any image content. requestCode comes back in onActivityResult and
     * decides whether the pick is the avatar or the licence.
     */
    private fun pickImage(requestCode: Int) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(
                intent,
                resources.getString(R.string.choose_pic)
            ), requestCode
        )
    }

    /**
     * Keeps the decoded avatar so it can be shown as the preview.
     */
    private lateinit var yourSelectedImage: Bitmap
    /**
     * Local file paths that FileUtils resolves from the picked URIs. Both are "" until a pick
     * succeeds, and register turns each into a File.
     */
    private var logo: String = ""
    private var licenseImage: String = ""

    /**
     * A cancelled pick leaves any earlier path and preview as they were. The avatar case decodes
     * the stream for a preview and then resolves the path. The licence case only resolves the path
     * and marks the field as filled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)

        when (requestCode) {
            SELECT_PICTURE_LOGO ->

                if (resultCode == Activity.RESULT_OK) {

                    val selectedImage = imageReturnedIntent?.data
                    var imageStream: InputStream? = null
                    try {
                        // If the URI can't be opened, the method returns before logo changes, so
                        // an earlier avatar stays selected.
                        imageStream = contentResolver.openInputStream(selectedImage!!)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        return
                    }

                    yourSelectedImage = BitmapFactory.decodeStream(imageStream)
                    // Closed after decoding, because the bitmap no longer needs the stream; the
                    // path lookup below uses the URI instead.
                    imageStream?.close()

                    // The path, not the bitmap, is what register uploads; the bitmap is only for
                    // the preview.
                    logo = FileUtils.getPath(this, selectedImage!!)
                    imv_register_addImage.setImageDrawable(
                        BitmapDrawable(
                            resources,
                            yourSelectedImage
                        )
                    )
                }

            SELECT_PICTURE_LICENSE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val uri = imageReturnedIntent?.data
                    licenseImage = FileUtils.getPath(this, uri!!)
                    // Shows a fixed "chosen" label instead of the path. Validation checks
                    // licenseImage, not this text.
                    ed_register_driving.setText(getString(R.string.license_image_chosen))
                }
            }
        }
    }

    /**
     * Answers for ParentActivity's settings: not recycled, this layout, no back, full screen,
     * input hidden.
     */
    override fun isRecycle(): Boolean {
        return false
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_register
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun hideInputType(): Boolean {
        return true
    }

    /**
     * Upload progress, errors and completion from both file bodies are ignored; only the Retrofit
     * callbacks act on the result.
     */
    override fun onProgressUpdate(percentage: Int) {}

    override fun onError() {}

    override fun onFinish() {}

    /**
     * Dismisses the open dialog, then uses flag to pick the field to fill. The row's id goes into
     * the matching id field and its name into the text field, both read from models at the tapped
     * position.
     */
    override fun onItemClick(view: View, position: Int) {
        mDialog.dismiss()
        when (flag) {
            "country" -> {
                countryId = models[position].id
                edt_register_country.setText(models[position].name)
                // A city picked before belongs to the earlier country.
                cityId = 0
                edt_register_city.setText("")
            }
            "city" -> {
                // A city row only sets the city; the country chosen before it stays as it was.
                cityId = models[position].id
                edt_register_city.setText(models[position].name)

            }
            "nationality" -> {
                nationalityId = models[position].id
                edt_register_nationality.setText(models[position].name)

            }
        }
    }
    /**
     * Request codes that tell the two gallery picks apart in onActivityResult; they must differ.
     */
    companion object {
        private const val SELECT_PICTURE_LOGO = 1
        private const val SELECT_PICTURE_LICENSE = 2
    }
    /**
     * No toolbar on this full-screen page.
     */
    override fun isEnableToolbar(): Boolean {
        return false
    }
}
