/*
 * Stand-in for the card processor's Android SDK (package com.stripe.android), written for
 * this project so the card screen (Frag_Stripe) compiles and runs under Robolectric without the
 * processor's servers. No money moves in it: the charge is the backend's get_payment_intent,
 * served by the stub server. Only what Frag_Stripe uses is here.
 */
package com.stripe.android.model;

/** A local card token. */
public final class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
