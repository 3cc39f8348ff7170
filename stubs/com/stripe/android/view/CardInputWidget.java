/*
 * Stand-in for the card processor's Android SDK (package com.stripe.android), written for
 * this project so the card screen (Frag_Stripe) compiles and runs under Robolectric without the
 * processor's servers. No money moves in it: the charge is the backend's get_payment_intent,
 * served by the stub server. Only what Frag_Stripe uses is here.
 */
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;
import com.stripe.android.model.PaymentMethodCreateParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Three fields in a row: card number, expiry "MM/YY" and CVC. Each has an id from
 * View.generateViewId() and a tag ("card_number", "expiry", "cvc") so tests find it with
 * findViewWithTag.
 */
public class CardInputWidget extends LinearLayout {
    private static final Pattern EXPIRY = Pattern.compile("(\\d{2})/(\\d{2})");
    private static final Pattern CVC = Pattern.compile("\\d{3,4}");

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;
    private boolean postalCodeEnabled = true;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberField = addField(context, "card_number", "Card number", InputType.TYPE_CLASS_NUMBER, 2f);
        expiryField = addField(context, "expiry", "MM/YY", InputType.TYPE_CLASS_DATETIME, 1f);
        cvcField = addField(context, "cvc", "CVC", InputType.TYPE_CLASS_NUMBER, 1f);
    }

    private EditText addField(Context context, String tag, String hint, int inputType, float weight) {
        EditText field = new EditText(context);
        field.setId(generateViewId());
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    /** There is no postal code field; this only records the choice. */
    public void setPostalCodeEnabled(boolean enabled) {
        postalCodeEnabled = enabled;
    }

    /**
     * The card typed in, or null while a field is incomplete: number fewer than 12 digits
     * (spaces and dashes ignored), expiry not MM/YY, CVC not 3-4 digits.
     */
    public Card getCard() {
        String number = numberField.getText().toString().replaceAll("[\\s-]", "");
        if (number.length() < 12 || number.length() > 19 || !number.matches("\\d+")) {
            return null;
        }
        Matcher expiry = EXPIRY.matcher(expiryField.getText().toString().trim());
        if (!expiry.matches()) {
            return null;
        }
        String cvc = cvcField.getText().toString().trim();
        if (!CVC.matcher(cvc).matches()) {
            return null;
        }
        int month = Integer.parseInt(expiry.group(1));
        int year = 2000 + Integer.parseInt(expiry.group(2));
        return new Card(number, month, year, cvc);
    }

    /** Params holding the card, or null while a field is incomplete. */
    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        Card card = getCard();
        return card == null ? null : new PaymentMethodCreateParams(card);
    }
}
