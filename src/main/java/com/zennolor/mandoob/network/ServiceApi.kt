/*
 * Declares the Retrofit endpoints the app calls. Each method returns an unexecuted Call that the
 * caller must run. The caller passes the header values, the language and the authorization token
 * on every call. Routes named in annotations come from Urls and resolve against the Retrofit base
 * URL, while methods taking @Url get their path from the caller. The pairs
 * register/registerNoImage and updateUser/updateUserNoImage each hit one route and differ in
 * whether a profile image part is sent.
 */
package com.zennolor.mandoob.network

import com.zennolor.mandoob.models.AboutResponse
import com.zennolor.mandoob.models.BaseResponse
import com.zennolor.mandoob.models.DelegateResponse
import com.zennolor.mandoob.models.ListResponse
import com.zennolor.mandoob.models.MapAddressResponse
import com.zennolor.mandoob.models.NotificationResponse
import com.zennolor.mandoob.models.OrdersDetailsResponse
import com.zennolor.mandoob.models.OrdersResponse
import com.zennolor.mandoob.models.PackagesResponse
import com.zennolor.mandoob.models.RegisterResponse
import com.zennolor.mandoob.models.SocialResponse
import com.zennolor.mandoob.models.TermsResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface ServiceApi {

    @GET("https://nominatim.openstreetmap.org/reverse?format=json")
    fun GetNameStreet(
        @Query("lat") lat: Double?,
        @Query("lon") lon: Double?,
        @Query("zoom") zoom: Int,
        @Query("addressdetails") addressdetails: Int,
        @Query("accept-language") language: String
    ): Call<MapAddressResponse>

    @Multipart
    @POST(Urls.REGISTER)
    fun register(
        @Header("lang") lang: String,
        @Query("username") name: String,
        @Query("mobile") mobile: String,
        @Part("password") password: RequestBody,
        @Query("email") email: String,
        @Query("identity_number") identity_number: String,
        @Part licence_image: MultipartBody.Part,
        @Query("device_type") deviceType: String,
        @Query("device_id") token: String,
        @Part imageProfile: MultipartBody.Part,
        @Query("city_id") cityId: Int,
        @Query("nationality_id") nationality_id: Int
    ): Call<RegisterResponse>

    /**
     * Same route and fields as register without the profile image part; the licence image part is
     * still required.
     */
    @Multipart
    @POST(Urls.REGISTER)
    fun registerNoImage(
        @Header("lang") lang: String,
        @Query("username") name: String,
        @Query("mobile") mobile: String,
        @Part("password") password: RequestBody,
        @Query("email") email: String,
        @Query("identity_number") identity_number: String,
        @Part licence_image: MultipartBody.Part,
        @Query("device_type") deviceType: String,
        @Query("device_id") token: String,
        @Query("city_id") cityId: Int,
        @Query("nationality_id") nationality_id: Int
    ): Call<RegisterResponse>

    @GET
    fun getCountries(
        @Url url: String,
        @Header("lang") lang: String
    ): Call<ListResponse>

    @GET
    fun getNationalities(
        @Url url: String,
        @Header("lang") lang: String
    ): Call<ListResponse>

    @GET
    fun getCities(
        @Url url: String,
        @Header("lang") lang: String
    ): Call<ListResponse>

    /**
     * Login sends no authorization header. The token for the other calls comes from the returned
     * DelegateResponse. Passwords go in the request body, never in the URL.
     */
    @FormUrlEncoded
    @POST(Urls.LOGIN)
    fun login(
        @Header("content-type") contentType: String,
        @Query("mobile") mobile: String,
        @Field("password") password: String,
        @Query("device_type") deviceType: String,
        @Query("device_id") device_token: String
    ): Call<DelegateResponse>

    /**
     * Sends the code as a query value with no declared body; the caller supplies the authorization
     * and content-type header values.
     */
    @POST(Urls.CONFIRM_CODE)
    fun verifyCode(
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Header("content-type") contentType: String,
        @Query("code") code: String
    ): Call<RegisterResponse>

    /**
     * Same query shape as verifyCode but on the activation route, with an accept header added and
     * a DelegateResponse result.
     */
    @POST(Urls.ACTIVE)
    fun activateAccount(
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Header("content-type") contentType: String,
        @Header("accept") accept: String,
        @Query("code") code: String
    ): Call<DelegateResponse>

    /**
     * Takes no authorization header, so it can run before the user has a token; the mobile number
     * goes in the query string.
     */
    @POST(Urls.FORGET_PASS)
    fun forgetPassword(
        @Header("content-type") contentType: String,
        @Query("mobile") mobile: String
    ): Call<RegisterResponse>

    /**
     * Form-encoded, so the new password goes in the request body as new_password. Unlike
     * passwordUpdate, it sends neither the old password nor a confirmation.
     */
    @FormUrlEncoded
    @POST(Urls.PASSWORD_CHANGE)
    fun changePassword(
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Header("content-type") contentType: String,
        @Field("new_password") newPassword: String
    ): Call<DelegateResponse>

    /**
     * The form body carries the old password, the new one and its confirmation. The _method query
     * value names a method for the server to treat this request as, while Retrofit still sends it
     * as POST.
     */
    @FormUrlEncoded
    @POST(Urls.PASSWORD_UPDATE)
    fun passwordUpdate(
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Header("accept") accept: String,
        @Query("_method") method: String,
        @Field("old_password") oldPassword: String,
        @Field("password") password: String,
        @Field("password_confirmation") passwordConfirmation: String
    ): Call<DelegateResponse>

    /**
     * All transaction fields go in the query string and no body is declared. amount is a String,
     * so its number format is whatever the caller produces.
     */
    @POST(Urls.TRANSACTION_SEND)
    fun transactionSend(
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Header("accept") accept: String,
        @Query("amount") amount: String,
        @Query("type") type: String,
        @Query("type_id") typeId: Int,
        @Query("transaction_id") transactionId: String
    ): Call<BaseResponse>

    /**
     * Only the profile image is a multipart part; every other profile field goes in the URL. lon
     * is sent under the query name lng.
     */
    @Multipart
    @POST(Urls.PROFILE_UPDATE)
    fun updateUser(
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Header("accept") accept: String,
        @Query("_method") method: String,
        @Query("username") userName: String,
        @Query("mobile") userPhone: String,
        @Query("email") userEmail: String,
        @Part imageProfile: MultipartBody.Part,
        @Query("city_id") cityId: Int,
        @Query("lat") lat: Double,
        @Query("lng") lon: Double,
        @Query("nationality_id") nationality_id: Int,
        @Query("identity_number") identity_number: String
    ): Call<DelegateResponse>

    /**
     * Not multipart, so every field is a query value and no image is sent; the route and the
     * _method use match updateUser.
     */
    @POST(Urls.PROFILE_UPDATE)
    fun updateUserNoImage(
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Header("accept") accept: String,
        @Query("_method") method: String,
        @Query("username") userName: String,
        @Query("mobile") userPhone: String,
        @Query("email") userEmail: String,
        @Query("city_id") cityId: Int,
        @Query("lat") lat: Double,
        @Query("lng") lon: Double,
        @Query("nationality_id") nationality_id: Int,
        @Query("identity_number") identity_number: String
    ): Call<DelegateResponse>

    /**
     * getCurrentOrders has the same signature and differs only in its fixed route.
     */
    @GET(Urls.NEWORDERS)
    fun getNewOrders(
        @Header("authorization") auth: String,
        @Header("lang") lang: String
    ): Call<OrdersResponse>

    @GET(Urls.CURRENTORDERS)
    fun getCurrentOrders(
        @Header("authorization") auth: String,
        @Header("lang") lang: String
    ): Call<OrdersResponse>

    @POST
    fun acceptOrder(
        @Url url: String,
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Query("_method") method: String
    ): Call<OrdersDetailsResponse>

    @POST
    fun finishOrder(
        @Url url: String,
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Query("_method") method: String
    ): Call<OrdersDetailsResponse>

    /**
     * The caller builds the url, so it selects which order's details come back.
     */
    @GET
    fun getOrderDetails(
        @Url url: String,
        @Header("authorization") auth: String,
        @Header("lang") lang: String
    ): Call<OrdersDetailsResponse>

    /**
     * Fixed route; unlike the other GETs here, this one also takes an accept header.
     */
    @GET(Urls.NOTIFICATION)
    fun getNotification(
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Header("accept") accept: String
    ): Call<NotificationResponse>

    /**
     * A real HTTP DELETE rather than a _method override; the url passed in selects what gets
     * deleted.
     */
    @DELETE
    fun deleteNotification(
        @Url url: String,
        @Header("authorization") auth: String,
        @Header("lang") lang: String
    ): Call<BaseResponse>

    /**
     * The only call with no parameters or headers at all, so it sends neither authorization nor
     * lang.
     */
    @GET(Urls.SUBSCRIPTION_DELEGATES)
    fun getPackages(): Call<PackagesResponse>

    @GET
    fun getAboutApp(
        @Url url: String,
        @Header("lang") lang: String
    ): Call<AboutResponse>

    @GET
    fun getAppTerms(
        @Url url: String,
        @Header("lang") lang: String
    ): Call<TermsResponse>

    /**
     * The contact form fields, including the message text, are sent as query values on the URL
     * with no body.
     */
    @POST(Urls.CONTACT)
    fun sendContact(
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Header("accept") accept: String,
        @Query("name") name: String,
        @Query("mobile") mobile: String,
        @Query("title") title: String,
        @Query("message") message: String
    ): Call<BaseResponse>

    @GET(Urls.SOCIAL)
    fun getSocialInfo(
        @Header("lang") lang: String
    ): Call<SocialResponse>

    /**
     * Takes the token in authorization plus device_type; clearing local state, such as
     * SharedPrefManager.Logout, is left to the caller.
     */
    @POST(Urls.LOGOUT)
    fun logOut(
        @Header("authorization") auth: String,
        @Header("lang") lang: String,
        @Header("accept") accept: String,
        @Header("content-type") contentType: String,
        @Query("device_type") deviceType: String
    ): Call<BaseResponse>

}
