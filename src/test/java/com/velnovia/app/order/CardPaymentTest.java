/*
 * Each test logs in, puts two of dish 3 in the Singleton basket and walks the checkout screens to
 * Frag_Stripe with cardScreen. It then pays and checks both the screens and the orders the stub
 * server stored, reading them back through server.order. Within a test, acceptPayments decides
 * whether a payment is accepted and failEndpoint makes one endpoint fail. The tests expect order
 * numbers to start at 1001 in each test and to grow by one for each stored order, including orders
 * whose payment was declined.
 */
package com.velnovia.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;
import com.velnovia.app.AppTestSupport;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.app.fragment.OrderCategoryList;
import com.velnovia.app.model.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Paying by card (Frag_Stripe) after the checkout CheckoutTest covers: the saved-card check on
 * opening, card validation, Back to the payment screen, the order stored before payment, a declined
 * and an accepted payment, and a remembered card paying the next order.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest extends AppTestSupport {

    /**
     * A card number that passes the form's own checks; with acceptPayments off, the server
     * declines it.
     */
    private static final String CARD = "4242 4242 4242 4242";

    private static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Logs in once; every order is two Chicken Tikka Masala (21.90 less 5%, plus £0.50: £21.31). */
    private static MainHomeAct login() {
        MainHomeAct home = loginToHome(EMAIL, PASSWORD);
        // The total's £0.50 is the service charge, so the payment screens must not be reached
        // before that preference is loaded.
        waitUntil("open state and charges", () -> !Singleton.getInstance().getRestString().isEmpty() && !pref("service_charge").isEmpty());
        return home;
    }

    /** Basket, collection, details, summary, payment, the card button: Frag_Stripe, its saved-card check answered. */
    private static View cardScreen(MainHomeAct home) {
        // menu_occurence 2 makes this one line two dishes, which is stored as 3,2,(-1).
        // setSavedItems replaces any basket left from an earlier call, so cardScreen can run twice
        // in one test.
        MenuItem dish = new MenuItem("3", "Chicken Tikka Masala", "10.95", false, "", 0, 2);
        dish.menu_occurence = 2;
        Singleton.getInstance().setSavedItems(new ArrayList<>(List.of(dish)));
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(R.id.item_order_online));
        // Three category entries show that the list has loaded.
        waitUntil("categories", () -> shown(home) instanceof OrderCategoryList && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.rv_theseitems)).getAdapter().getItemCount() == 3);
        View cart = open(home, Frag_7Cart.class, shown(home).getView().findViewById(R.id.orderBtnContainer));
        View start = open(home, Frag_2DeliveryOrderOnline.class, cart.findViewById(R.id.saveBtn));
        // Collection is chosen, so only the name and phone fields are filled on the details
        // screen.
        start.findViewById(R.id.ll_collection).performClick();
        View details = open(home, Frag_3DetailsOrderOnline.class, start.findViewById(R.id.saveBtn));
        type(details, R.id.fName, "Sam");
        type(details, R.id.lName, "Taylor");
        type(details, R.id.cellName, "07700 900456");
        View summary = open(home, Frag_4ConfOrderOnline.class, details.findViewById(R.id.gotoConfirm));
        View payment = open(home, Frag_5PaymentOrderOnline.class, summary.findViewById(R.id.gotoPaymentScr));
        // stripeBtn selects card payment before gotoFinalSummary moves on to Frag_Stripe.
        payment.findViewById(R.id.stripeBtn).performClick();
        View card = open(home, Frag_Stripe.class, payment.findViewById(R.id.gotoFinalSummary));
        // The wait ends in either case: tvOR hidden when no card is saved, or the saved-card
        // button shown when one is.
        waitUntil("check_customer", () -> !visible(card, R.id.tvOR) || visible(card, R.id.rl_stripePayViaSaved));
        return card;
    }

    /** Types into the card widget's fields; the expiry is December, three years on. */
    private static void typeCard(View card, String number, String cvc) {
        // The two-digit year is the current year plus three, taken modulo 100 and zero-padded, so
        // a year ending in 98 gives 01.
        String year = String.format("%02d", (Calendar.getInstance().get(Calendar.YEAR) + 3) % 100);
        ((EditText) card.findViewWithTag("card_number")).setText(number);
        ((EditText) card.findViewWithTag("expiry")).setText("12/" + year);
        ((EditText) card.findViewWithTag("cvc")).setText(cvc);
    }

    /** The message of the showing androidx AlertDialog (Frag_Stripe's payment alerts), or null. */
    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null for any other kind of Dialog or a hidden one, so callers can wait past such
        // dialogs for the payment's alert.
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? text(dialog.getWindow().getDecorView(), android.R.id.message) : null;
    }

    /** Presses a pay button and waits for the declined-payment alert, then closes it. */
    private static String declined(View button) {
        assertTrue(button.isEnabled());
        button.performClick();
        waitUntil("the payment's answer", () -> alert() != null);
        String message = alert();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK dismisses the alert, idling runs the work that follows, so the screen is ready
        // for another attempt.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Presses a pay button and returns Frag_6 once it shows the order number. */
    private static View paid(MainHomeAct home, View button) {
        assertTrue(button.isEnabled());
        View result = open(home, Frag_6FinalSumOrderOnline.class, button);
        // Frag_6FinalSumOrderOnline can show before its order number is filled in, so the helper
        // waits for the number.
        waitUntil("the order number", () -> !text(result, R.id.tv_orderNumber).isEmpty());
        return result;
    }

    private String stored(String number, String key) {
        JsonObject order = server.order(number);
        // If the stored order lacks the key, order.get returns null and getAsString throws
        // NullPointerException.
        return order.get(key).getAsString();
    }

    @Test
    public void withNoSavedCardOnlyTheCardFormShowsAndAnIncompleteCardIsRefusedThenBackKeepsTheTotal() {
        MainHomeAct home = login();
        View card = cardScreen(home);
        assertEquals(EMAIL, text(card, R.id.tv_email));
        assertEquals("£21.31 PAY NOW", text(card, R.id.stripePay));
        assertFalse(visible(card, R.id.rl_stripePayViaSaved) || visible(card, R.id.tvOR));

        // A twelve-digit number and a two-digit CVC are refused before any order is stored, and
        // the pay button stays enabled.
        typeCard(card, "4242 4242 4242", "12");
        card.findViewById(R.id.rl_stripePay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Correct this card info or try another card", latestDialogMessage());
        assertTrue(card.findViewById(R.id.rl_stripePay).isEnabled());
        assertEquals(0, server.orderCount());

        // Back to PAYMENT: the same screen, its service charge counted once; paid in cash.
        home.onBackPressed();
        waitUntil("payment", () -> shown(home) instanceof Frag_5PaymentOrderOnline && shown(home).isResumed());
        View payment = shown(home).getView();
        assertEquals("£21.31", text(payment, R.id.totalPrice1));
        payment.findViewById(R.id.paybtn).performClick();
        assertEquals("1001", text(paid(home, payment.findViewById(R.id.gotoFinalSummary)), R.id.tv_orderNumber));
        // The cash order is stored with payment type 0 and the total counted once.
        assertEquals("0|21.31", stored("1001", "payment_type") + "|" + stored("1001", "total_price"));
    }

    @Test
    public void aDeclinedCardLeavesTheOrderUnpaidAndAnAcceptedOneIsPaid() {
        MainHomeAct home = login();
        View card = cardScreen(home);
        typeCard(card, CARD, "123");
        // Order 1001 is stored before the card is charged, so after the decline it remains stored
        // as awaiting payment with type 2.
        assertEquals("Your card was declined.", declined(card.findViewById(R.id.rl_stripePay)));
        assertEquals("awaiting payment|2|3,2,(-1)|21.31",
                stored("1001", "payment_state") + "|" + stored("1001", "payment_type") + "|" + stored("1001", "dishes") + "|" + stored("1001", "total_price"));
        assertTrue(card.findViewById(R.id.rl_stripePay).isEnabled() && card.findViewById(R.id.rl_stripePayViaSaved).isEnabled());
        assertTrue(shown(home) instanceof Frag_Stripe);

        // The retry stores a new order, 1002, and only that order is paid; 1001 stays awaiting
        // payment.
        server.acceptPayments(true);
        View result = paid(home, card.findViewById(R.id.rl_stripePay));
        assertEquals("1002|Thank you your order\nhas been received.", text(result, R.id.tv_orderNumber) + "|" + text(result, R.id.tv_notify));
        assertTrue(visible(result, R.id.check));
        assertEquals("paid", stored("1002", "payment_state"));
        // The stored method id ends with the card's last four digits.
        assertTrue(stored("1002", "paymentMethodId").endsWith("_4242"));
        assertEquals("awaiting payment", stored("1001", "payment_state"));
        // A paid order empties the basket.
        assertTrue(Singleton.getInstance().getSavedItems().isEmpty());
    }

    @Test
    public void aRememberedCardIsOfferedNextTimeAndPaysTheSameWay() {
        server.acceptPayments(true);
        MainHomeAct home = login();
        View card = cardScreen(home);
        typeCard(card, "5555 5555 5555 4444", "123");
        ((SwitchButton) card.findViewById(R.id.cb_remember)).toggle(false);
        paid(home, card.findViewById(R.id.rl_stripePay));
        String method = stored("1001", "paymentMethodId");

        // A second pass through checkout sets the basket again and repeats the saved-card check.
        card = cardScreen(home);
        assertTrue(visible(card, R.id.rl_stripePayViaSaved) && visible(card, R.id.tvOR));
        // The label shows the saved card's last four digits, 4444.
        assertEquals("PAY WITH SAVED CARD ****4444", text(card, R.id.stripePayViaSaved));
        // A refused card form leaves the saved card's button working.
        card.findViewById(R.id.rl_stripePay).performClick();
        assertEquals("Correct this card info or try another card", latestDialogMessage());
        assertTrue(card.findViewById(R.id.rl_stripePayViaSaved).isEnabled());
        server.acceptPayments(false);
        assertEquals("Your card was declined.", declined(card.findViewById(R.id.rl_stripePayViaSaved)));
        // The declined saved-card attempt still stored order 1002 as awaiting payment.
        assertEquals("awaiting payment", stored("1002", "payment_state"));

        server.acceptPayments(true);
        assertEquals("1003", text(paid(home, card.findViewById(R.id.rl_stripePayViaSaved)), R.id.tv_orderNumber));
        // The saved card pays order 1003 with the same method id that was stored for 1001.
        assertEquals("paid|" + method, stored("1003", "payment_state") + "|" + stored("1003", "paymentMethodId"));
    }

    @Test
    public void aPaymentTheServerFailsTakesTheWaitAway() {
        MainHomeAct home = login();
        View card = cardScreen(home);
        // Only get_payment_intent fails. The error is shown in a toast that starts with Error:,
        // and the loading dialog must be gone.
        server.failEndpoint("get_payment_intent");
        typeCard(card, CARD, "123");
        card.findViewById(R.id.rl_stripePay).performClick();
        waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
