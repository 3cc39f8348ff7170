/*
 * Stand-in for the card processor's Android SDK (package com.stripe.android), written for
 * this project so the card screen (Frag_Stripe) compiles and runs under Robolectric without the
 * processor's servers. No money moves in it: the charge is the backend's get_payment_intent,
 * served by the stub server. Only what Frag_Stripe uses is here.
 */
package com.stripe.android;

/** Result of a call to the stand-in {@link Stripe}; called synchronously on the calling thread. */
public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
