/*
 * Drives checkout end to end under Robolectric against the local test server. Each test logs in,
 * fills the shared basket singleton directly, then walks the screens from Frag_2 to Frag_6 by
 * clicking views and waiting for each fragment. The helpers chain in a fixed order: checkout; then
 * delivery with postcode and pickAddress, or collectionDetails; then summary, payment, optionally
 * coupon, and payCash. Each helper returns the next screen's root view, so a test must call them
 * in that order. Assertions compare on-screen texts joined with "|" against the fields of the
 * order the server stored, so each price is checked both as shown and as posted.
 */
package com.velnovia.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;
import com.velnovia.app.AppTestSupport;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.app.fragment.OrderCategoryList;
import com.velnovia.app.model.ExtraItems;
import com.velnovia.app.model.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringJoiner;

/**
 * Checkout from the basket: delivery or collection, postcode and address, details, summary,
 * coupon at payment and the cash order. The saved-address path is in MyAccountTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends AppTestSupport {

    /** A basket line as the app builds it (reorder, Frag_1); options are "id,name,price". */
    private static MenuItem dish(String id, String name, String price, int quantity, String... options) {
        // With no options the item is built as a plain line and its occurrence count is set to
        // quantity. With options, each string must split on commas into at least three parts (id,
        // name, price), or parts[2] throws; a name holding a comma would shift the fields.
        if (options.length == 0) {
            MenuItem plain = new MenuItem(id, name, price, false, "", 0, quantity);
            plain.menu_occurence = quantity;
            return plain;
        }
        ArrayList<ExtraItems> chosen = new ArrayList<>();
        for (String option : options) {
            ExtraItems extra = new ExtraItems();
            String[] parts = option.split(",");
            extra.exitem_id = parts[0];
            extra.exitem_name = parts[1];
            extra.exitem_price = parts[2];
            chosen.add(extra);
        }
        // Options keep the order they were given, and that is the order their ids appear in the
        // stored dishes field, e.g. "(102, 104)".
        return new MenuItem(id, name, price, true, chosen, 1, quantity);
    }

    /** The texts of those views, joined with "|". */
    private static String texts(View root, int... ids) {
        // Each id must name a TextView under root: a missing id gives a NullPointerException and
        // any other view type a ClassCastException. For example, name and price ids yield "Chicken
        // Tikka Masala|£10.95".
        StringJoiner out = new StringJoiner("|");
        for (int id : ids) {
            out.add(((TextView) root.findViewById(id)).getText());
        }
        return out.toString();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as false.
     */
    private static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The newest Snackbar's text under root, or null. */
    private static String snackbar(View root) {
        // Depth-first search: a view that is itself the Material snackbar text returns its own
        // text.
        if (root.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) root).getText().toString();
        }
        // Children are walked from last to first, so the most recently added Snackbar wins over
        // older ones still attached. A view that is not a ViewGroup starts the index at -1, skips
        // the loop and yields null.
        for (int i = root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() - 1 : -1; i >= 0; i--) {
            String found = snackbar(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The message of the showing androidx AlertDialog (Frag_5's coupon answers), or null. */
    private static String dialogMessage() {
        // ProgressDialog is a platform AlertDialog, not the androidx one, so the spinner shown
        // during a coupon check reads as null. Callers therefore keep polling until the answer
        // dialog itself shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? texts(dialog.getWindow().getDecorView(), android.R.id.message) : null;
    }

    /** Logs in and puts the lines in the basket as the app keeps it. */
    private static MainHomeAct loginWithBasket(MenuItem... lines) {
        // Waits until the open/closed string and the service_charge preference have loaded, so
        // later screens price with the service charge. The basket is then replaced wholesale with
        // a fresh list, bypassing the menu screens.
        MainHomeAct home = loginToHome(EMAIL, PASSWORD);
        waitUntil("open state and charges", () -> !Singleton.getInstance().getRestString().isEmpty() && !pref("service_charge").isEmpty());
        Singleton.getInstance().setSavedItems(new ArrayList<>(Arrays.asList(lines)));
        return home;
    }

    /** Order online from the drawer, its basket bar, then CHECKOUT: returns Frag_2's view. */
    private static View checkout(MainHomeAct home) {
        // Starts from the drawer item. The wait needs the category adapter to hold exactly three
        // rows before the basket bar can be clicked.
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(R.id.item_order_online));
        waitUntil("categories", () -> shown(home) instanceof OrderCategoryList && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.rv_theseitems)).getAdapter().getItemCount() == 3);
        // Two hops: the basket bar opens Frag_7Cart, whose save button opens Frag_2, the delivery
        // or collection choice.
        View cart = open(home, Frag_7Cart.class, shown(home).getView().findViewById(R.id.orderBtnContainer));
        return open(home, Frag_2DeliveryOrderOnline.class, cart.findViewById(R.id.saveBtn));
    }

    private static View delivery(MainHomeAct home) {
        View start = checkout(home);
        // Choosing delivery before save routes to the postcode screen Frag_8. collectionDetails
        // instead picks collection, which goes straight to the details form Frag_3.
        start.findViewById(R.id.ll_delivery).performClick();
        return open(home, Frag_8DeliveryAddressOrderOnline.class, start.findViewById(R.id.saveBtn));
    }

    private static View collectionDetails(MainHomeAct home) {
        View start = checkout(home);
        start.findViewById(R.id.ll_collection).performClick();
        return open(home, Frag_3DetailsOrderOnline.class, start.findViewById(R.id.saveBtn));
    }

    private static void postcode(View delivery, String code) {
        type(delivery, R.id.et_postal_code, code);
        delivery.findViewById(R.id.rl_continue).performClick();
        // Idling after continue lets the empty-field snackbar or the lookup's progress dialog
        // appear before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the address list the postcode lookup opens; returns the details form. */
    private static View pickAddress(MainHomeAct home, int row, String... expectedRows) {
        // This counts adapter items, which exist before layout; the idle that follows is what lays
        // out the rows, so that getChildAt returns them.
        waitUntil("addresses", () -> ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerAddress) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerAddress)).getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerAddress);
        // expectedRows may be shorter than the list or empty; each given entry is compared, in
        // order, with that row's address2 text.
        for (int i = 0; i < expectedRows.length; i++) {
            assertEquals(expectedRows[i], texts(rows.getChildAt(i), R.id.address2));
        }
        rows.getChildAt(row).performClick();
        // Clicking a row only selects it; the dialog's OK button is what opens the details form.
        return open(home, Frag_3DetailsOrderOnline.class, ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK));
    }

    /** Fills name and phone and goes on to the summary. */
    private static View summary(MainHomeAct home, View details) {
        // Email is not typed here, because the form's email field already holds the login address,
        // as the details test asserts.
        type(details, R.id.fName, "Sam");
        type(details, R.id.lName, "Taylor");
        type(details, R.id.cellName, "07700 900456");
        return open(home, Frag_4ConfOrderOnline.class, details.findViewById(R.id.gotoConfirm));
    }

    private static View payment(MainHomeAct home, View summary) {
        return open(home, Frag_5PaymentOrderOnline.class, summary.findViewById(R.id.gotoPaymentScr));
    }

    /** Pays in cash and waits for Frag_6's outcome. */
    private static View payCash(MainHomeAct home, View payment) {
        // Cash is chosen first, then continue opens Frag_6. The wait ends once tv_notify has any
        // text, whether it reports success or failure.
        payment.findViewById(R.id.paybtn).performClick();
        View result = open(home, Frag_6FinalSumOrderOnline.class, payment.findViewById(R.id.gotoFinalSummary));
        waitUntil("the outcome", () -> texts(result, R.id.tv_notify).length() > 0);
        return result;
    }

    /** Checks a coupon on Frag_5, returns the answer and presses its first button (Use or Okay). */
    private static String coupon(View payment, String code) {
        // The positive button is pressed whatever the answer, so a valid coupon is accepted and a
        // refusal is dismissed. The message is read before the press because the press closes the
        // dialog.
        type(payment, R.id.editTextCoupanCode, code);
        payment.findViewById(R.id.buttonCheck).performClick();
        waitUntil("the coupon answer", () -> dialogMessage() != null);
        String answer = dialogMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** The stored order's fields, joined with "|". */
    private String stored(String number, String... keys) {
        // Each key must exist in the stored order: a missing key makes get return null and
        // getAsString throw. Values come back as the server stored them, e.g. "29.37".
        JsonObject order = server.order(number);
        StringJoiner out = new StringJoiner("|");
        for (String key : keys) {
            out.add(order.get(key).getAsString());
        }
        return out.toString();
    }

    @Test
    public void deliveryOrderWithACouponPaidInCashReachesTheServer() {
        // Line one costs 8.50 + 1.50 + 1.00 = 11.00 each, so 22.00 for two; adding 10.95 gives a
        // subtotal of 32.95.
        MainHomeAct home = loginWithBasket(dish("1", "Margherita Pizza", "8.50", 2, "102,Medium,1.50", "104,Extra cheese,1.00"),
                dish("3", "Chicken Tikka Masala", "10.95", 1));
        postcode(delivery(home), "LS1 4AP");
        View details = pickAddress(home, 0, "12 Park Row Flat 2 Leeds,LS1 4AP", "14 Park Row Leeds,LS1 4AP");
        // The picked postcode's charge is stored in the delivery_price preference before the
        // details screen is used.
        assertEquals("2.50", pref("delivery_price"));
        // Address line two keeps its trailing space.
        assertEquals("12 Park Row|Flat 2 |Leeds|LS1 4AP", texts(details, R.id.address_1, R.id.address_2, R.id.city, R.id.postalcode));

        View summary = summary(home, details);
        ListView lines = summary.findViewById(R.id.allitems);
        // Two basket lines give two summary rows; the totals below trace as 32.95 − 3.29 (10% is
        // 3.295) + 2.50 = 32.16.
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("Margherita Pizza|Medium, Extra cheese|£22.00",
                texts(lines.getAdapter().getView(0, null, lines), R.id.itemFName1, R.id.itemExt1, R.id.itemFPrice1));
        assertEquals("Chicken Tikka Masala|£10.95", texts(lines.getAdapter().getView(1, null, lines), R.id.itemFName, R.id.itemFPrice));
        // 10% off over 20, rounded down; the postcode's charge.
        assertEquals("£32.95|-£3.29|£2.50|£32.16", texts(summary, R.id.subtotalDisp, R.id.discountTxt, R.id.deliveryChargeTxt, R.id.totalPrice));

        View payment = payment(home, summary);
        // The payment screen adds the 0.50 service charge: 32.16 + 0.50 = 32.66.
        assertEquals("£0.50|£2.50|£32.66", texts(payment, R.id.serviceCharge, R.id.deliveryChargeTxt1, R.id.totalPrice1));
        assertEquals("Your Coupon is valid. Do you want to use coupon to get discount on the order?", coupon(payment, "DELIVERY10"));
        // The coupon adds a further 3.29, doubling the discount to 6.58, so 32.95 − 6.58 + 2.50 +
        // 0.50 = 29.37.
        assertEquals("-£6.58|£29.37", texts(payment, R.id.discountTxt1, R.id.totalPrice1));
        assertTrue(visible(payment, R.id.cashLL));

        View result = payCash(home, payment);
        // Success clears the shared basket, and the server numbers this first order 1001.
        assertEquals("Thank you your order\nhas been received.|1001", texts(result, R.id.tv_notify, R.id.tv_orderNumber));
        assertTrue(visible(result, R.id.successLayout) && visible(result, R.id.check));
        assertTrue(Singleton.getInstance().getSavedItems().isEmpty());
        // dishes holds "id,quantity,(option ids)" for each line, with lines joined by "_" and (-1)
        // for a line with no options. A delivery order paid in cash posts orderType 0 and
        // payment_type 0.
        assertEquals("1,2,(102, 104)_3,1,(-1)|29.37|6.58|2.50|DELIVERY10|0|0",
                stored("1001", "dishes", "total_price", "discount", "deliveryCharge", "coupon", "orderType", "payment_type"));
        assertEquals("Sam|Taylor|" + EMAIL + "|07700 900456|12 Park Row|Flat 2 |Leeds|LS1 4AP",
                stored("1001", "fname", "lname", "email", "phone", "addressline1", "addressline2", "city", "postalcode"));
    }

    @Test
    public void collectionGoesStraightToTheDetailsAndTheOrderKeepsItsDiscount() {
        MainHomeAct home = loginWithBasket(dish("1", "Margherita Pizza", "8.50", 2, "103,Large,3.00"));
        View details = collectionDetails(home);
        assertEquals("COLLECTION", texts(home.findViewById(R.id.toolbar), R.id.tv_header));
        assertFalse(visible(details, R.id.address_1));

        // 8.50 + 3.00 = 11.50, so two cost 23.00; 23.00 − 1.15 = 21.85 on the summary, and the
        // 0.50 service charge makes 22.35 at payment.
        View summary = summary(home, details);
        // 5% of 23.00 over 15; no delivery charge.
        assertEquals("Collection|-£1.15|£21.85", texts(summary, R.id.requestDisp, R.id.discountTxt, R.id.totalPrice));
        assertFalse(visible(summary, R.id.deliverychargeLayout));
        View payment = payment(home, summary);
        assertFalse(visible(payment, R.id.relativelayoutdeliveryCharge));
        assertEquals("£22.35", texts(payment, R.id.totalPrice1));

        assertEquals("1001", texts(payCash(home, payment), R.id.tv_orderNumber));
        // Collection posts orderType 1 and an empty deliveryCharge; the posted discount is the
        // summary's 1.15.
        assertEquals("1,2,(103)|1|22.35|1.15|", stored("1001", "dishes", "orderType", "total_price", "discount", "deliveryCharge"));
    }

    @Test
    public void deliveryNeedsAChoiceAndTheMinimumOrder() {
        // 4.50 is under the £10 delivery minimum.
        MainHomeAct home = loginWithBasket(dish("6", "Chocolate Brownie", "4.50", 1));
        View start = checkout(home);
        // Save with neither option chosen is refused by a toast. After delivery is chosen, the
        // idle lets the minimum-order snackbar attach before it is read, and Frag_2 stays shown.
        start.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please select Order's nature!", ShadowToast.getTextOfLatestToast());
        start.findViewById(R.id.ll_delivery).performClick();
        start.findViewById(R.id.saveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delivery cannot be provided because your order is less than £ 10", snackbar(start));
        assertTrue(shown(home) instanceof Frag_2DeliveryOrderOnline);
    }

    @Test
    public void postcodesEmptyOutsideTheAreaOrBelowTheirMinimumAreRefused() {
        // 10.95 + 4.50 = 15.45, which is above the general delivery minimum but below the £25.00
        // minimum of LS2 7EY.
        MainHomeAct home = loginWithBasket(dish("3", "Chicken Tikka Masala", "10.95", 1), dish("6", "Chocolate Brownie", "4.50", 1));
        View delivery = delivery(home);
        // An empty postcode is refused at once, so its snackbar is there right after idling. The
        // other two answers come back from the server, so they need waiting.
        postcode(delivery, "");
        assertEquals("Postal Code field is Empty!", snackbar(delivery));
        letSnackbarRunOut();
        postcode(delivery, "M1 1AE");
        waitUntil("not available", () -> "The postcode is not available for delivery!".equals(snackbar(delivery)));
        letSnackbarRunOut();
        postcode(delivery, "LS2 7EY");
        waitUntil("its minimum", () -> "Minimum order for this postcode is £25.00".equals(snackbar(delivery)));
        // A refused postcode leaves no delivery charge stored.
        assertEquals("", pref("delivery_price"));

        // LS1 4AP takes 15.45; its second address; no discount at 20 or under.
        postcode(delivery, "LS1 4AP");
        // Row 1 has no second address line, so the middle field comes out empty.
        View details = pickAddress(home, 1);
        assertEquals("14 Park Row||Leeds", texts(details, R.id.address_1, R.id.address_2, R.id.city));
        // 15.45 + 2.50 = 17.95, with 0% shown as the discount.
        assertEquals("0%|£17.95", texts(summary(home, details), R.id.discountTxt, R.id.totalPrice));
    }

    @Test
    public void detailsNeedEveryFieldAndAValidEmailAndRememberMeKeepsThem() {
        // Continue shows only when first name, last name and phone are filled and the email is
        // valid; each condition is broken in turn below.
        MainHomeAct home = loginWithBasket(dish("6", "Chocolate Brownie", "4.50", 1));
        View details = collectionDetails(home);
        assertEquals(EMAIL, texts(details, R.id.emailName));
        assertFalse(visible(details, R.id.gotoConfirm));
        type(details, R.id.fName, "Sam");
        type(details, R.id.lName, "Taylor");
        type(details, R.id.cellName, "07700 900456");
        assertTrue(visible(details, R.id.gotoConfirm));
        // This address is rejected by the validator, which hides continue again.
        type(details, R.id.emailName, "sam@example");
        assertEquals("Entered email is Invalid", texts(details, R.id.emailvalidator));
        assertFalse(visible(details, R.id.gotoConfirm));
        type(details, R.id.emailName, "sam.taylor@example.co.uk");
        type(details, R.id.lName, "");
        assertFalse(visible(details, R.id.gotoConfirm));
        type(details, R.id.lName, "Taylor");
        ((SwitchButton) details.findViewById(R.id.switch_remember_deatils)).toggle(false);
        // Continuing with remember on saves the four fields for the next visit.
        open(home, Frag_4ConfOrderOnline.class, details.findViewById(R.id.gotoConfirm));

        // A second checkout refills the form from the saved fields.
        details = collectionDetails(home);
        SwitchButton remember = details.findViewById(R.id.switch_remember_deatils);
        assertTrue(remember.isChecked());
        assertEquals("Sam|Taylor|sam.taylor@example.co.uk|07700 900456", texts(details, R.id.fName, R.id.lName, R.id.emailName, R.id.cellName));
        // Turning remember off clears the stored first name, email and phone at once, before
        // continuing.
        remember.toggle(false);
        assertEquals("", pref("firstName") + pref("emailaddr") + pref("contactaddr"));
        open(home, Frag_4ConfOrderOnline.class, details.findViewById(R.id.gotoConfirm));

        details = collectionDetails(home);
        // With remember off, the form comes back empty except for the login email.
        assertFalse(((SwitchButton) details.findViewById(R.id.switch_remember_deatils)).isChecked());
        assertEquals("|" + EMAIL + "|", texts(details, R.id.fName, R.id.emailName, R.id.cellName));
    }

    @Test
    public void couponsMustSuitTheOrderTypeAndAmountAndCashCanBeTurnedOff() {
        // Set before login, so the restaurant settings loaded at login carry it.
        server.setRestaurantInfo("cash_option", "0");
        MainHomeAct home = loginWithBasket(dish("3", "Chicken Tikka Masala", "10.95", 1), dish("6", "Chocolate Brownie", "4.50", 1));
        View payment = payment(home, summary(home, collectionDetails(home)));
        assertFalse(visible(payment, R.id.cashLL));
        // Collection's 5% of 15.45 is 0.7725, shown as 0.77; 15.45 − 0.77 + 0.50 service = 15.18.
        assertEquals("-£0.77|£15.18", texts(payment, R.id.discountTxt1, R.id.totalPrice1));
        payment.findViewById(R.id.buttonCheck).performClick();
        assertEquals("Please insert Coupon Code and try again!", ShadowToast.getTextOfLatestToast());

        // None of the three refusals changes the discount or the total, as checked after them.
        assertEquals("This coupon is only valid for Delivery", coupon(payment, "DELIVERY10"));
        assertEquals("Your Coupon is not valid", coupon(payment, "BOTH20"));
        assertEquals("Your Coupon is not valid", coupon(payment, "EXPIRED5"));
        assertEquals("-£0.77|£15.18", texts(payment, R.id.discountTxt1, R.id.totalPrice1));
        coupon(payment, "COLLECT15");
        // 15.45 − 3.09 + 0.50 = 12.86.
        assertEquals("-£3.09|£12.86", texts(payment, R.id.discountTxt1, R.id.totalPrice1));
        // A second check after an accepted coupon shows the already-used dialog with no wait.
        payment.findViewById(R.id.buttonCheck).performClick();
        assertEquals("Coupon already used!", dialogMessage());
    }

    @Test
    public void anOrderTheServerRefusesShowsTheFailureAndKeepsTheBasket() {
        // The server refuses to take item 99.
        MainHomeAct home = loginWithBasket(dish("99", "Lamb Shank", "14.00", 1));
        View result = payCash(home, payment(home, summary(home, collectionDetails(home))));
        assertEquals("Sorry there was a problem\nwith your order.", texts(result, R.id.tv_notify));
        assertTrue(visible(result, R.id.successLayout));
        assertFalse(visible(result, R.id.check));
        assertEquals("Sorry! Unable to place your Order.", snackbar(result));
        // After the failure the basket still holds its line, and the server has stored nothing.
        assertEquals(1, Singleton.getInstance().getSavedItems().size());
        assertEquals(0, server.orderCount());
    }

    @Test
    public void drawingASummaryLineDoesNotAnnounceAChangeOfTheLines() {
        MainHomeAct home = loginWithBasket(dish("6", "Chocolate Brownie", "4.50", 1));
        ListView lines = summary(home, collectionDetails(home)).findViewById(R.id.allitems);
        // Expects no change notices on the list while its rows are drawn.
        assertEquals(0, changesAnnouncedByDrawing(lines));
    }

    @Test
    public void theStartScreensCollectionRadioAndCollectionTimeAreTakenOn() {
        MainHomeAct home = loginWithBasket(dish("6", "Chocolate Brownie", "4.50", 1));
        View start = checkout(home);
        ((RadioGroup) start.findViewById(R.id.deliverySettings)).getChildAt(1).performClick();
        // The second radio button reveals the collection-time picker.
        assertTrue(visible(start, R.id.collectionlayout));
        Spinner times = start.findViewById(R.id.allTimesSpin);
        // The value at position 2 must arrive unchanged in Frag_3's fetchedCollectionTime.
        times.setSelection(2);
        start.findViewById(R.id.ll_collection).performClick();
        open(home, Frag_3DetailsOrderOnline.class, start.findViewById(R.id.saveBtn));
        assertEquals(times.getItemAtPosition(2), ((Frag_3DetailsOrderOnline) shown(home)).fetchedCollectionTime);
    }

    @Test
    public void theStartScreensPostcodeLookupFillsThePickedAddress() {
        MainHomeAct home = loginWithBasket(dish("6", "Chocolate Brownie", "4.50", 1));
        View start = checkout(home);
        // The start screen has its own postcode field and check button, separate from Frag_8.
        type(start, R.id.postalcodetxt, "LS1 4AP");
        start.findViewById(R.id.checkAvbtn).performClick();
        // Waits for two laid-out rows rather than adapter items, so getChildAt(1) exists.
        waitUntil("addresses", () -> ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerAddress) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerAddress)).getChildCount() == 2);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerAddress)).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        // Row 1 has no second line, so only line one and the town are checked.
        assertEquals("14 Park Row|Leeds", texts(start, R.id.addr1txt, R.id.addr3txt));
    }

    @Test
    public void turningTheScreenWhileTheAddressesLoadDoesNotCrash() {
        // The 3 s delay keeps the lookup running while the activity is recreated.
        server.delayAddressLookup(3000);
        MainHomeAct home = loginWithBasket(dish("3", "Chicken Tikka Masala", "10.95", 1));
        type(delivery(home), R.id.et_postal_code, "LS1 4AP");
        shown(home).getView().findViewById(R.id.rl_continue).performClick();
        waitUntil("the address lookup", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && "Fetching PostalCode Addresses".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
        Dialog lookup = ShadowDialog.getLatestDialog();
        // The test passes if recreating the activity and the late answer raise nothing and the
        // progress dialog ends up hidden.
        home.recreate();
        waitUntil("the lookup's answer", () -> !lookup.isShowing());
    }

    @Test
    public void aSummaryShownAgainIsPricedAnewAndAnOrderShownAgainIsNotPostedAgain() {
        // 4.50 + 10.95 = 15.45; collection's 5% takes 0.77 off, giving 14.68.
        MainHomeAct home = loginWithBasket(dish("6", "Chocolate Brownie", "4.50", 1), dish("3", "Chicken Tikka Masala", "10.95", 1));
        View summary = summary(home, collectionDetails(home));
        assertEquals("-£0.77|£14.68", texts(summary, R.id.discountTxt, R.id.totalPrice));
        // Add/remove items: the brownie goes, leaving 10.95, not over 15.
        View cart = open(home, Frag_7Cart.class, summary.findViewById(R.id.addRemoveItems));
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) cart.findViewById(R.id.cartItemsList)).getChildAt(0).findViewById(R.id.RL0).performClick();
        // Row 0 is the brownie, the first line seeded. Removing it leaves 10.95, which is not over
        // 15, so the discount becomes 0%.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRemoveItem).performClick();
        summary = open(home, Frag_4ConfOrderOnline.class, cart.findViewById(R.id.saveBtn));
        assertEquals("£10.95|0%|£10.95", texts(summary, R.id.subtotalDisp, R.id.discountTxt, R.id.totalPrice));
        // Order online again, a delivery postcode is checked, then Back to this summary.
        postcode(delivery(home), "LS1 4AP");
        // Only the address list's presence is awaited; the dialog is then dismissed without a
        // pick.
        waitUntil("addresses", () -> ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerAddress) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Four Back presses step back over the four screens the delivery path opened: categories,
        // basket, Frag_2 and Frag_8.
        for (int i = 0; i < 4; i++) {
            home.onBackPressed();
        }
        waitUntil("the summary", () -> shown(home) instanceof Frag_4ConfOrderOnline && shown(home).isResumed());
        summary = shown(home).getView();
        // The summary shown again must still price the one-line basket.
        assertEquals("£10.95|0%|£10.95", texts(summary, R.id.subtotalDisp, R.id.discountTxt, R.id.totalPrice));

        assertEquals("1001", texts(payCash(home, payment(home, summary)), R.id.tv_orderNumber));
        home.recreate(); // e.g. the device turns
        // The wait covers any order request a recreated screen might start. The server must still
        // hold exactly one order, and its 11.45 is 10.95 plus the 0.50 service charge.
        waitUntil("any order request's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("11.45|1", stored("1001", "total_price") + "|" + server.orderCount());
    }

    @Test
    public void aCouponCheckTheServerFailsLetsTheCustomerGoOn() {
        // The coupon endpoint is made to fail only after the payment screen is open, so only the
        // check itself errors; the test needs its progress dialog to close.
        MainHomeAct home = loginWithBasket(dish("6", "Chocolate Brownie", "4.50", 1));
        View payment = payment(home, summary(home, collectionDetails(home)));
        server.failEndpoint("verifycoupon_minmaxexpdate");
        type(payment, R.id.editTextCoupanCode, "COLLECT15");
        payment.findViewById(R.id.buttonCheck).performClick();
        waitUntil("the check's end", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withACommaForDecimalsTheOrderIsPricedAndPlaced() {
        // 2 × 10.95 = 21.90; 10% is 2.19, plus 2.50 delivery gives 22.21, and the 0.50 service
        // charge 22.71. The coupon doubles the discount to 4.38, giving 20.52.
        MainHomeAct home = loginWithBasket(dish("3", "Chicken Tikka Masala", "10.95", 2));
        // The default locale is switched after login and restored in finally, so later tests keep
        // theirs.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            postcode(delivery(home), "LS1 4AP");
            View summary = summary(home, pickAddress(home, 0));
            assertEquals("-£2,19|£22,21", texts(summary, R.id.discountTxt, R.id.totalPrice));
            View payment = payment(home, summary);
            assertEquals("£22,71", texts(payment, R.id.totalPrice1));
            coupon(payment, "DELIVERY10");
            assertEquals("-£4,38|£20,52", texts(payment, R.id.discountTxt1, R.id.totalPrice1));
            payCash(home, payment);
            // The screens show decimal commas, but the stored order must carry dot decimals.
            assertEquals("20.52|4.38", stored("1001", "total_price", "discount"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aCouponUsedBeforeBackFromTheCardScreenStaysInTheOrder() {
        // The same 15.45 collection basket as the coupon test, so the coupon again brings the
        // total to 12.86.
        MainHomeAct home = loginWithBasket(dish("3", "Chicken Tikka Masala", "10.95", 1), dish("6", "Chocolate Brownie", "4.50", 1));
        View payment = payment(home, summary(home, collectionDetails(home)));
        coupon(payment, "COLLECT15");
        // Choosing the card option sends continue to the card screen instead of Frag_6.
        payment.findViewById(R.id.stripeBtn).performClick();
        open(home, Frag_Stripe.class, payment.findViewById(R.id.gotoFinalSummary));
        // The card screen runs its customer check behind a progress dialog, which must end before
        // Back is pressed.
        waitUntil("check_customer", () -> !ShadowDialog.getLatestDialog().isShowing());
        home.onBackPressed();
        waitUntil("payment", () -> shown(home) instanceof Frag_5PaymentOrderOnline && shown(home).isResumed());
        payment = shown(home).getView();
        // Back restores the payment screen with the coupon discount still applied, and paying in
        // cash afterwards posts that discount and code.
        assertEquals("-£3.09|£12.86", texts(payment, R.id.discountTxt1, R.id.totalPrice1));
        payCash(home, payment);
        assertEquals("12.86|3.09|COLLECT15", stored("1001", "total_price", "discount", "coupon"));
    }
}
