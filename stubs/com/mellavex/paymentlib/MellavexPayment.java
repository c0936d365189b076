/*
 * A stand-in for the outside payment library com.mellavex.paymentlib (not served by any registry here),
 * written from the app's call (PaySubscriptionActivity): it takes no card and charges nothing.
 */
package com.mellavex.paymentlib;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens PaymentActivity for a result with request code 2. The screen answers unpaid (code "624")
 * unless a test called testAnswerPaid before.
 */
public class MellavexPayment {

    static final int REQUEST_CODE = 2;

    /** Set only by testAnswerPaid; taken by the next answer of the payment screen. */
    private static String testPaidTranId;

    /**
     * For tests only: the next answer of the payment screen, if it is a press on "Pay", is paid:
     * ResponseCode "000", result "Successful" and this TranId. Null takes the setting back.
     */
    public static synchronized void testAnswerPaid(String tranId) {
        testPaidTranId = tranId;
    }

    /** Opens the payment screen for the amount; the other values are not used by this stand-in. */
    public void makepaymentService(String amount, Activity activity, String action, String currency,
                                   String ipAddress, String fullName, String userName, String nationality,
                                   String mobile, String field10, String email, String address, String city,
                                   String state, String zipCode, String countryCode, String field17,
                                   String field18, String field19, String phoneCc) {
        Intent intent = new Intent(activity, PaymentActivity.class)
                .putExtra(PaymentActivity.EXTRA_AMOUNT, amount)
                .putExtra(PaymentActivity.EXTRA_CURRENCY, currency);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The JSON answer: "000" if pay is true and a test set a TranId, else "624". The test setting is
     * used up by any answer. The messages are ResponseConfig's for these codes.
     */
    static synchronized String takeAnswer(boolean pay) {
        String tranId = testPaidTranId;
        testPaidTranId = null;
        boolean paid = pay && tranId != null;
        String code = paid ? "000" : "624";
        Map<String, String> answer = new HashMap<>();
        answer.put("ResponseCode", code);
        answer.put("ResponseMsg", new ResponseConfig().respCode.get(code));
        answer.put("result", paid ? "Successful" : "Failure");
        answer.put("TranId", paid ? tranId : "");
        return new JSONObject(answer).toString();
    }
}
