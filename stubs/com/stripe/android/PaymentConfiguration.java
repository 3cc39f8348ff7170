/*
 * Stand-in for the card processor's Android SDK (package com.stripe.android), written for
 * this project so the card screen (Frag_Stripe) compiles and runs under Robolectric without the
 * processor's servers. No money moves in it: the charge is the backend's get_payment_intent,
 * served by the stub server. Only what Frag_Stripe uses is here.
 */
package com.stripe.android;

import android.content.Context;

/** Holds the publishable key given to {@link #init}. */
public final class PaymentConfiguration {
    private static PaymentConfiguration instance;

    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    public static PaymentConfiguration getInstance(Context context) {
        if (instance == null) {
            throw new IllegalStateException("PaymentConfiguration.init was not called");
        }
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
