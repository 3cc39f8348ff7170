/*
 * Single callback passing a token and seven further values as strings.
 */
package com.velnovia.app.interfc;

public interface StripeTokenListener {
    void stripeTokenCallback(String token, String card,String exp_month,String exp_year, String address, String city, String state, String zip);
}
