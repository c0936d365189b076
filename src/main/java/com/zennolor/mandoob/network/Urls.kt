/*
 * Holds the compile-time constants used by ServiceApi annotations and its callers: the base URL,
 * header values and route paths. The paths have no leading slash, so Retrofit appends them after
 * the api/ segment of ENDPOINT. A leading slash would resolve against the host root and drop that
 * segment.
 */
package com.zennolor.mandoob.network

object Urls {
    //region base url
    const val ENDPOINT = "https://backend.example/api/"
    //endregion

    //region header
    const val ACCEPT = "application/json"
    const val CONTENT_TYPE = "application/x-www-form-urlencoded"
    //endregion

    //region authentication routes
    const val REGISTER = "auth/delegate/register"
    const val LOGIN = "auth/delegate/login"
    const val LOGOUT = "auth/delegate/logout"
    const val CONFIRM_CODE = "auth/delegate/password/confirm_code"
    const val ACTIVE = "auth/delegate/active"
    const val FORGET_PASS = "auth/delegate/password/forgot"
    const val PASSWORD_CHANGE = "auth/delegate/password/change"
    //endregion

    //region list
    const val COUNTRIES = "countries"
    const val NATIONALITIES = "nationalities"
    const val CITIES = "cities"
    //endregion

    //region delegate
    const val delegate = "delegate"
    const val PASSWORD_UPDATE = "delegate/password/update"
    const val TRANSACTION_SEND = "transaction/send"
    const val PROFILE_UPDATE = "delegate/profile/update"
    const val NEWORDERS = "delegate/order/new"
    const val CURRENTORDERS = "delegate/order/current"
    const val NOTIFICATION = "notifications"
    const val SUBSCRIPTION_DELEGATES = "subscription/delegates"
    const val ABOUT = "settings/about"
    const val TERMS = "settings/terms"
    const val CONTACT = "contact"
    const val SOCIAL = "settings/social_info"
    //endregion

    //region common
    const val DEVICE_TYPE = "android"
    //endregion
}
