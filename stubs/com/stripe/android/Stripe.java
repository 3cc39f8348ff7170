/*
 * Stand-in for the card processor's Android SDK (package com.stripe.android), written for
 * this project so the card screen (Frag_Stripe) compiles and runs under Robolectric without the
 * processor's servers. No money moves in it: the charge is the backend's get_payment_intent,
 * served by the stub server. Only what Frag_Stripe uses is here.
 */
package com.stripe.android;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.stripe.android.model.Card;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.Token;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes local card tokens and payment method ids; contacts nothing. Callbacks run synchronously
 * on the calling thread.
 */
public class Stripe {
    private static final AtomicLong COUNTER = new AtomicLong();

    private final String publishableKey;
    private final String stripeAccountId;

    public Stripe(Context context, String publishableKey, String stripeAccountId) {
        this.publishableKey = publishableKey;
        this.stripeAccountId = stripeAccountId;
    }

    /** Gives a token "tok_local" plus a counter for a card. */
    public void createCardToken(Card card, ApiResultCallback<Token> callback) {
        if (card == null) {
            callback.onError(new IllegalArgumentException("No card"));
            return;
        }
        callback.onSuccess(new Token("tok_local" + COUNTER.incrementAndGet()));
    }

    /**
     * Gives a payment method "pm_local" + counter + "_" + the last 4 digits: only the id reaches the
     * server, so it carries the card's last four digits.
     */
    public void createPaymentMethod(PaymentMethodCreateParams params,
                                    ApiResultCallback<PaymentMethod> callback) {
        Card card = params == null ? null : params.getCard();
        String last4 = card == null ? null : card.getLast4();
        if (last4 == null) {
            callback.onError(new IllegalArgumentException("No card"));
            return;
        }
        callback.onSuccess(new PaymentMethod("pm_local" + COUNTER.incrementAndGet() + "_" + last4));
    }

    /** Does nothing: 3-D Secure needs the processor. */
    public void handleNextActionForPayment(Fragment fragment, String clientSecret) {
    }

    /** No payment result ever comes from here: returns false and never calls the callback. */
    public boolean onPaymentResult(int requestCode, Intent data,
                                   ApiResultCallback<PaymentIntentResult> callback) {
        return false;
    }
}
