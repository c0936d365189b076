/*
 * A stand-in for the outside payment library com.mellavex.paymentlib (not served by any registry here),
 * written from the app's call (PaySubscriptionActivity): the payment screen MellavexPayment opens.
 */
package com.mellavex.paymentlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the amount with "Pay" and "Cancel" (built in code, no resources). Any press, or back, answers
 * through the "MESSAGE" extra with MellavexPayment's JSON answer and closes the screen.
 */
public class PaymentActivity extends Activity {

    static final String EXTRA_AMOUNT = "com.mellavex.paymentlib.amount";
    static final String EXTRA_CURRENCY = "com.mellavex.paymentlib.currency";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView amount = new TextView(this);
        amount.setText(getIntent().getStringExtra(EXTRA_AMOUNT) + " " + getIntent().getStringExtra(EXTRA_CURRENCY));
        amount.setGravity(Gravity.CENTER);
        root.addView(amount);

        Button pay = new Button(this);
        pay.setText("Pay");
        pay.setOnClickListener(v -> answer(true));
        root.addView(pay);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> answer(false));
        root.addView(cancel);

        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    private void answer(boolean pay) {
        setResult(RESULT_OK, new Intent().putExtra("MESSAGE", MellavexPayment.takeAnswer(pay)));
        finish();
    }
}
