package com.zennolor.mandoob.fcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zennolor.mandoob.utils.CommonUtil;

/**
 * Fetches this device's Firebase token and keeps the last one. Java, so that callers may use
 * both deviceToken and getDeviceToken().
 */
public class MyFirebaseInstanceIDService {
    /** The last token fetched, "" until one arrives. */
    public static String deviceToken = "";

    public static String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Asks Firebase for the token; it arrives later. A failure, such as Firebase being unreachable,
     * is logged and keeps the last token.
     */
    public static void getToken(Context context) {
        // getInstance throws when no Firebase app is initialized; catching it lets startup go on.
        try {
            // This returns at once and the listeners run later, so right after the call
            // deviceToken may still hold the previous value.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(result -> deviceToken = result.getToken())
                    .addOnFailureListener(e -> CommonUtil.Companion.PrintLogE("token fetch failed: " + e));
        } catch (RuntimeException e) {
            CommonUtil.Companion.PrintLogE("token fetch failed: " + e);
        }
    }
}
