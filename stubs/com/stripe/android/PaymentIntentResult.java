/*
 * Stand-in for the card processor's Android SDK (package com.stripe.android), written for
 * this project so the card screen (Frag_Stripe) compiles and runs under Robolectric without the
 * processor's servers. No money moves in it: the charge is the backend's get_payment_intent,
 * served by the stub server. Only what Frag_Stripe uses is here.
 */
package com.stripe.android;

import com.stripe.android.model.PaymentIntent;

/** Plain holder of the payment intent a payment result reports. */
public final class PaymentIntentResult {
    private final PaymentIntent intent;

    public PaymentIntentResult(PaymentIntent intent) {
        this.intent = intent;
    }

    public PaymentIntent getIntent() {
        return intent;
    }
}
