/*
 * Drives the My account screens of a logged-in MainHomeAct under Robolectric against a local stub
 * server: the history list, order details, reorder, the profile address and the password change.
 * Orders are posted straight to the server's book_order endpoint before login, so the history has
 * something to show. Then homeAtMyAccount opens My account from the drawer, rows waits for the
 * list, and a reorder click is followed by confirmReorder, which reads the latest alert. The
 * basket lives in the Singleton, so tests seed it or read it there. The assertions expect order
 * numbers to start at 1001 in each test.
 */
package com.velnovia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovia.app.AppTestSupport;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.activity.LoginActivity;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.app.activity.OrderDetailHistory;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.order.Frag_2DeliveryOrderOnline;
import com.velnovia.app.order.Frag_3DetailsOrderOnline;
import com.velnovia.app.order.Frag_7Cart;
import com.velnovia.app.order.Frag_8DeliveryAddressOrderOnline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

/** My account: order history, order details, reorder, the profile address and the password. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest extends AppTestSupport {

    /** Margherita x2 with Medium and Extra cheese (2 x 11.00), Chicken Tikka Masala x1 (10.95). */
    private static final String PIZZAS_AND_CURRY = "1,2,(102, 104)_3,1,(-1)";

    /** Posts a cash order straight to the stub server's book_order in place of checkout. */
    private static void postOrder(String email, String dishes, String total) throws Exception {
        // The request goes to the loopback address on port 8089; setDoOutput makes
        // HttpURLConnection send a POST with a form body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/book_order").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Only dishes is URL-encoded, because its commas, parentheses and spaces would break
            // the form. Each dish is id,quantity,(option ids), with -1 for no option and _ between
            // dishes, so 3,7,(-1) is seven of dish 3. CardPaymentTest reads payment_type 0 back
            // for an order paid in cash.
            out.write(("email=" + email + "&dishes=" + URLEncoder.encode(dishes, "UTF-8") + "&total_price=" + total
                    + "&orderType=0&payment_type=0&rest_id=1").getBytes(StandardCharsets.UTF_8));
        }
        // The try block closes the body first; getInputStream then sends the request and reads the
        // reply, and a reply without Success fails the test during setup.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Success"));
    }

    /** Logs in, waits for the home screen's open/closed state and opens My account from the drawer. */
    private static MainHomeAct homeAtMyAccount() {
        // Other tests reuse this helper, so every test that calls it starts logged in with EMAIL
        // and PASSWORD.
        MainHomeAct home = loginToHome(EMAIL, PASSWORD);
        // The open/closed state is set asynchronously in the Singleton, and a reorder depends on
        // it, so wait until it is set; reorderWhileClosedShowsTheClosedDialog expects it to read
        // Closed.
        waitUntil("open state", () -> !Singleton.getInstance().getRestString().isEmpty());
        // The drawer's selection handler is called directly with the My account item, without
        // opening the drawer.
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(R.id.item_my_account));
        waitUntil("My account", () -> shown(home) instanceof MyAccountFragment);
        return home;
    }

    /** The order list once it holds that many rows; rows(home, n).getChildAt(i) is a shown row. */
    private static RecyclerView rows(MainHomeAct home, int count) {
        RecyclerView list = shown(home).getView().findViewById(R.id.rv_order);
        // The wait covers a laid-out child as well as the count, because callers use getChildAt,
        // which returns null until the RecyclerView has laid out rows. Each call waits again, so a
        // call made after returning to My account waits for the reloaded list.
        waitUntil(count + " orders", () -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    private static View line(ListView list, int position) {
        // The adapter is asked for the row with no view to reuse, so a row can be read even when
        // the ListView has not laid it out, and each call builds the row anew.
        return list.getAdapter().getView(position, null, list);
    }

    private static AlertDialog latestAlert() {
        // The cast to the androidx AlertDialog throws ClassCastException if the latest dialog is
        // some other Dialog class.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Accepts the reorder dialog after checking its message; returns the basket it opens. */
    private static Frag_7Cart confirmReorder(MainHomeAct home, String message) {
        // Both reads take the latest dialog, so no other dialog may open between the reorder click
        // and this call.
        assertEquals(message, text(latestAlert().getWindow().getDecorView(), android.R.id.message));
        open(home, Frag_7Cart.class, latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        return (Frag_7Cart) shown(home);
    }

    @Test
    public void historyListsTheUsersOrdersNewestFirstAndScrollingLoadsPage2() throws Exception {
        // Thirty orders of dish 3, where order i totals i.50, so the thirtieth is the newest at
        // £30.50.
        for (int i = 1; i <= 30; i++) {
            postOrder(EMAIL, "3," + i + ",(-1)", i + ".50");
        }
        // This order belongs to another user and must not appear in this user's list or counts.
        postOrder("other@example.com", "6,1,(-1)", "4.50");
        MainHomeAct home = homeAtMyAccount();
        // The first page holds 20 of the 30 orders.
        RecyclerView list = rows(home, 20);
        View newest = list.getChildAt(0);
        assertEquals("#1030", text(newest, R.id.tv_orderNumber));
        assertEquals("£30.50", text(newest, R.id.tv_price));
        // LocalDate.toString gives year-month-day, so the parts are reversed into the
        // day/month/year form the row shows.
        String[] today = LocalDate.now().toString().split("-");
        assertEquals(today[2] + "/" + today[1] + "/" + today[0], text(newest, R.id.tv_date));

        // 30 orders are two pages of 20: the page count must not come out as one.
        list.scrollBy(0, 100000);
        // After the scroll to the end, position 20, just past the first page, holds a row of view
        // type 1, the loading row shown before page 2 arrives.
        assertEquals("the loading row", 1, list.getAdapter().getItemViewType(20));
        // Page 2 adds the remaining 10 orders and replaces the loading row, giving exactly 30.
        waitUntil("page 2", () -> list.getAdapter().getItemCount() == 30);
        list.scrollToPosition(29);
        // scrollToPosition brings position 29 into view so that it gets a view holder. The oldest
        // order there is the first one posted, #1001.
        waitUntil("the oldest", () -> text(list.findViewHolderForAdapterPosition(29).itemView, R.id.tv_orderNumber).equals("#1001"));
    }

    @Test
    public void noOrdersGiveTheNoDataMessage() {
        MainHomeAct home = homeAtMyAccount();
        // No order is posted, so the list is expected to report the no_data string as the latest
        // dialog's message.
        waitUntil("no data", () -> home.getString(R.string.no_data).equals(latestDialogMessage()));
    }

    @Test
    public void detailsShowTheLinesWithQuantitiesOptionsAndTheTotal() throws Exception {
        postOrder(EMAIL, PIZZAS_AND_CURRY, "35.95");
        MainHomeAct home = homeAtMyAccount();
        // The row's date is read first so the details header can be checked against the same text.
        String date = text(rows(home, 1).getChildAt(0), R.id.tv_date);
        open(home, ViewOrderDetailsFragment.class, rows(home, 1).getChildAt(0).findViewById(R.id.tv_view));
        ListView lines = shown(home).getView().findViewById(R.id.allitems);
        // The adapter is set only once the lines have loaded, so until then it is null.
        waitUntil("the lines", () -> lines.getAdapter() != null);

        // The header joins the order number and the list's date with three spaces.
        assertEquals("Order No. 1001   " + date, text(home.findViewById(R.id.toolbar), R.id.tv_header));
        assertEquals(2, lines.getAdapter().getCount());
        // The line with options is read through the ids that end in 1, and the line without
        // options through the plain ids. Its price is quantity times unit price: 2 x 11.00 =
        // £22.00.
        assertEquals("Margherita Pizza x2", text(line(lines, 0), R.id.itemFName1));
        assertEquals("Medium, Extra cheese", text(line(lines, 0), R.id.itemExt1));
        assertEquals("£22.00", text(line(lines, 0), R.id.itemFPrice1));
        assertEquals("Chicken Tikka Masala x1", text(line(lines, 1), R.id.itemFName));
        assertEquals("£10.95", text(line(lines, 1), R.id.itemFPrice));
        // The total shown is the order's posted total_price of 35.95, not the sum of the lines
        // (22.00 + 10.95 = 32.95).
        assertEquals("£35.95", text(shown(home).getView(), R.id.tv_totalPrice));
        // Drawing a line again doesn't announce a change of the lines, which would lay them all out again.
        assertEquals(0, changesAnnouncedByDrawing(lines));
    }

    @Test
    public void reorderFromTheListFillsTheBasketAndFromTheDetailsReplacesIt() throws Exception {
        postOrder(EMAIL, PIZZAS_AND_CURRY, "35.95");
        // One Fish and Chips with option 112. It is posted second, so it is the newer order and
        // sits at row 0.
        postOrder(EMAIL, "5,1,(112)", "15.40");
        MainHomeAct home = homeAtMyAccount();
        // Row 1 is the older order, the pizzas and the curry, reordered from the list while the
        // basket is empty.
        rows(home, 2).getChildAt(1).findViewById(R.id.tv_re_order).performClick();
        Frag_7Cart cart = confirmReorder(home, "Are you sure you want to reorder?");
        ListView lines = cart.getView().findViewById(R.id.cartItemsList);
        assertEquals(2, lines.getAdapter().getCount());
        View pizza = line(lines, 0);
        assertEquals("Margherita Pizza", text(pizza, R.id.thisCartName1));
        assertEquals("Medium, Extra cheese", text(pizza, R.id.cartExtraName));
        assertEquals("2", text(pizza, R.id.thisCartQuantity));
        assertEquals("£22.00", text(pizza, R.id.thisCartPrice1));
        assertEquals("Chicken Tikka Masala", text(line(lines, 1), R.id.thisCartName));
        assertEquals("1", text(line(lines, 1), R.id.thisCartQuantity));
        assertEquals("£10.95", text(line(lines, 1), R.id.thisCartPrice));
        // The basket total is the sum of its lines, 22.00 + 10.95 = 32.95, not the 35.95 the order
        // was posted with.
        assertEquals("£32.95", text(cart.getView(), R.id.totalPrice));

        // "Update basket" keeps these lines as the basket; a reorder from the details replaces them.
        open(home, OrderCategoryList.class, cart.getView().findViewById(R.id.rl_update_basket));
        // The two reordered lines are now the Singleton's saved basket, so the next reorder finds
        // a basket that is not empty.
        assertEquals(2, Singleton.getInstance().getSavedItems().size());
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(R.id.item_my_account));
        waitUntil("My account", () -> shown(home) instanceof MyAccountFragment);
        // Row 0 is the Fish and Chips order. Reordering it from its details asks whether to
        // replace the two lines already in the basket.
        open(home, ViewOrderDetailsFragment.class, rows(home, 2).getChildAt(0).findViewById(R.id.tv_view));
        shown(home).getView().findViewById(R.id.tv_re_order).performClick();
        cart = confirmReorder(home, "Remove existing cart items and reorder this order?");
        lines = cart.getView().findViewById(R.id.cartItemsList);
        // Only the Fish and Chips line is left, so the earlier lines were replaced, not added to.
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("Fish and Chips", text(line(lines, 0), R.id.thisCartName1));
        assertEquals("Curry sauce", text(line(lines, 0), R.id.cartExtraName));
        // £12.40 is again the line's own price, not the 15.40 posted with the order.
        assertEquals("£12.40", text(cart.getView(), R.id.totalPrice));
    }

    @Test
    public void reorderWhileClosedShowsTheClosedDialog() throws Exception {
        // Builds opening times for every day but today, each open from 12:00 AM to 11:59 PM, so
        // today has no opening times at all.
        StringBuilder otherDays = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, the numbering that
            // MenuParsingTest checks for dayid.
            if (day != LocalDate.now().getDayOfWeek().getValue()) {
                otherDays.append(",{\"dayid\":\"" + day + "\",\"wortim_openingtime\":\"12:00 AM\",\"wortim_closingtime\":\"11:59 PM\"}");
            }
        }
        // substring(1) drops the comma in front of the first entry. The times are set before
        // homeAtMyAccount, which waits for the open/closed state that depends on them.
        server.setTimings("[" + otherDays.substring(1) + "]");
        postOrder(EMAIL, PIZZAS_AND_CURRY, "35.95");
        MainHomeAct home = homeAtMyAccount();
        assertEquals("Closed", Singleton.getInstance().getRestString());

        rows(home, 1).getChildAt(0).findViewById(R.id.tv_re_order).performClick();
        // The closed dialog is shut with its close button, so the list is reachable for the next
        // step.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgBtnClose).performClick();
        open(home, ViewOrderDetailsFragment.class, rows(home, 1).getChildAt(0).findViewById(R.id.tv_view));
        shown(home).getView().findViewById(R.id.tv_re_order).performClick();
        // Reordering from the details shows the same closed dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imgBtnClose));
        // Running the pending main-looper work must leave the details screen shown, so the closed
        // state stopped the reorder from opening the basket.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof ViewOrderDetailsFragment);
    }

    @Test
    public void theProfileAddressIsTheOneTheDeliveryScreenUses() throws Exception {
        postOrder(EMAIL, PIZZAS_AND_CURRY, "35.95");
        MainHomeAct home = homeAtMyAccount();
        View account = shown(home).getView();
        // ll_profile switches this same My account view to the profile form, so account is
        // searched until the form's fields appear.
        account.findViewById(R.id.ll_profile).performClick();
        waitUntil("profile", () -> account.findViewById(R.id.et_address) != null);
        assertEquals(EMAIL, text(account, R.id.tv_profile_email));
        type(account, R.id.et_address, "12 Park Row");
        type(account, R.id.et_address2, "Flat 3");
        type(account, R.id.et_city, "Leeds");
        type(account, R.id.et_postcode, "LS14AP");
        account.findViewById(R.id.rl_save_address).performClick();
        assertEquals(home.getString(R.string.address_saved), latestDialogMessage());

        // To the delivery screen as the app goes there: reorder, checkout, delivery.
        account.findViewById(R.id.ll_order).performClick();
        // ll_order returns to the order list. The one order is reordered so that checkout starts
        // with a basket.
        rows(home, 1).getChildAt(0).findViewById(R.id.tv_re_order).performClick();
        open(home, Frag_2DeliveryOrderOnline.class, confirmReorder(home, "Are you sure you want to reorder?").getView().findViewById(R.id.saveBtn));
        shown(home).getView().findViewById(R.id.ll_delivery).performClick();
        open(home, Frag_8DeliveryAddressOrderOnline.class, shown(home).getView().findViewById(R.id.saveBtn));
        View delivery = shown(home).getView();
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.ll_existing_order).getVisibility());
        // The saved address shows on one line: the first two parts joined by a space, then the
        // city and the postcode after commas.
        assertEquals("12 Park Row Flat 3, Leeds, LS14AP", text(delivery, R.id.existing_addressTV));
        delivery.findViewById(R.id.rb_unselected).performClick();
        open(home, Frag_3DetailsOrderOnline.class, delivery.findViewById(R.id.rl_continue));
        View details = shown(home).getView();
        // The details form gets each of the four saved parts in its own field.
        assertEquals("12 Park Row", text(details, R.id.address_1));
        assertEquals("Flat 3", text(details, R.id.address_2));
        assertEquals("Leeds", text(details, R.id.city));
        assertEquals("LS14AP", text(details, R.id.postalcode));
        // By the time the details screen shows, the delivery_price preference holds 2.50.
        assertEquals("2.50", pref("delivery_price"));
    }

    private static void submit(View form, String old, String fresh, String confirm) {
        // All three fields are typed on every call, so each submit starts from the values given
        // rather than the previous ones.
        type(form, R.id.et_oldPassword, old);
        type(form, R.id.et_new_password, fresh);
        type(form, R.id.et_confirm_password, confirm);
        form.findViewById(R.id.rl_submit).performClick();
    }

    @Test
    public void changePasswordChecksEachFieldThenChangesTheServersPassword() {
        MainHomeAct home = homeAtMyAccount();
        View account = shown(home).getView();
        account.findViewById(R.id.ll_profile).performClick();
        waitUntil("profile", () -> account.findViewById(R.id.rl_change_password) != null);
        open(home, ChangePasswordFragment.class, account.findViewById(R.id.rl_change_password));
        View form = shown(home).getView();
        // Each submit below breaks one rule and expects that rule's message as the latest dialog's
        // message.
        submit(form, "", "", "");
        assertEquals(home.getString(R.string.enter_fields), latestDialogMessage());
        submit(form, "", "newsecret9", "newsecret9");
        assertEquals(home.getString(R.string.old_pass_val), latestDialogMessage());
        submit(form, PASSWORD, "", "newsecret9");
        assertEquals(home.getString(R.string.new_pass_val), latestDialogMessage());
        submit(form, PASSWORD, "newsecret9", "");
        assertEquals(home.getString(R.string.confirm_password_val), latestDialogMessage());
        submit(form, PASSWORD, PASSWORD, PASSWORD);
        assertEquals(home.getString(R.string.old_match_new_err), latestDialogMessage());
        // The wrong old password is otherwise valid and the new one matches, so only the
        // old-password check can refuse it.
        submit(form, "wrongpass1", "newsecret9", "newsecret9");
        assertEquals("Please enter correct old password", latestDialogMessage());
        // A six-character password such as short1 fails valid_password_, while the ten characters
        // of newsecret9 pass.
        submit(form, PASSWORD, "short1", "short1");
        assertEquals(home.getString(R.string.valid_password_), latestDialogMessage());
        // The confirmation differs from the new password by its last character alone.
        submit(form, PASSWORD, "newsecret9", "newsecret8");
        assertEquals(home.getString(R.string.new_password_val), latestDialogMessage());

        submit(form, PASSWORD, "newsecret9", "newsecret9");
        // The success message appears in an AlertDialog only after the server answers, so wait
        // until that dialog is showing with the message.
        waitUntil("changed", () -> latestAlert().isShowing()
                && "Password changed successfully".equals(text(latestAlert().getWindow().getDecorView(), android.R.id.message)));
        // No value in the velnovia_prefs store may equal the new password.
        assertFalse("the password is saved", RuntimeEnvironment.getApplication()
                .getSharedPreferences("velnovia_prefs", Context.MODE_PRIVATE).getAll().containsValue("newsecret9"));
        open(home, MyAccountFragment.class, latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));

        // A fresh LoginActivity tries the old password, which must now be refused; the new
        // password then logs in through loginToHome.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, EMAIL);
        type(login, R.id.et_password_hide, PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        waitUntil("refusal", () -> "Invalid email or password".equals(latestDialogMessage()));
        loginToHome(EMAIL, "newsecret9");
    }

    /** Presses Back on the screen just opened, before its answer is handled; waits for that answer. */
    private static void backBeforeTheAnswer(MainHomeAct home) {
        // Runs the pending fragment transaction so the new screen has started and its loading
        // dialog is the latest dialog.
        home.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Back is pressed while the screen's request is still waiting for an answer.
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        // The answer that arrives later must still hide the loading dialog and clear
        // FLAG_NOT_TOUCHABLE on the window; if the flag stayed set, the app would ignore touches.
        waitUntil("the answer", () -> !loading.isShowing()
                && (home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }

    @Test
    public void answersArrivingAfterBackLeaveTheAppUsable() throws Exception {
        postOrder(EMAIL, PIZZAS_AND_CURRY, "35.95");
        MainHomeAct home = homeAtMyAccount();
        // Back before the answer of: the history, the details, the password change, a failed details load.
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(R.id.item_my_account));
        backBeforeTheAnswer(home);
        // After that Back, the list is waited for again before one of its rows is used.
        rows(home, 1).getChildAt(0).findViewById(R.id.tv_view).performClick();
        backBeforeTheAnswer(home);
        View account = shown(home).getView();
        account.findViewById(R.id.ll_profile).performClick();
        waitUntil("profile", () -> account.findViewById(R.id.rl_change_password) != null);
        open(home, ChangePasswordFragment.class, account.findViewById(R.id.rl_change_password));
        submit(shown(home).getView(), PASSWORD, "newsecret9", "newsecret9");
        backBeforeTheAnswer(home);

        shown(home).getView().findViewById(R.id.ll_order).performClick();
        View row = rows(home, 1).getChildAt(0);
        // With the server stopped, the next details load fails, and Back comes before that failure
        // is handled.
        server.stop();
        row.findViewById(R.id.tv_view).performClick();
        backBeforeTheAnswer(home);
    }

    /** With the server down, confirms the reorder and checks the failure is told and the basket kept. */
    private static void reorderFails(View reorder) {
        // The caller stops the server and puts one line in the basket before calling this.
        reorder.performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog just after the reorder is confirmed is the loading dialog the reorder
        // opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the failure", () -> !loading.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_response), latestDialogMessage());
        // The line put in the basket beforehand is still the only one, so the failed reorder
        // neither cleared nor replaced the basket.
        assertEquals(1, Singleton.getInstance().getSavedItems().size());
    }

    @Test
    public void aReorderThatFailsKeepsTheBasketAndSaysSo() throws Exception {
        postOrder(EMAIL, PIZZAS_AND_CURRY, "35.95");
        // One line is in the basket beforehand. A reorder that cleared the basket before failing
        // would leave zero lines.
        Singleton.getInstance().getSavedItems().add(new MenuItem("3", "Chicken Tikka Masala", "10.95"));
        MainHomeAct home = homeAtMyAccount();
        View details = open(home, ViewOrderDetailsFragment.class, rows(home, 1).getChildAt(0).findViewById(R.id.tv_view));
        // OrderDetailHistory shows order 1001 as a separate activity with its own reorder button,
        // so both ways of reordering are tested.
        Intent intent = new Intent(home, OrderDetailHistory.class).putExtra("orderID", "1001");
        OrderDetailHistory history = Robolectric.buildActivity(OrderDetailHistory.class, intent).setup().get();
        // Both screens must have their lines loaded before the server stops, so the failure tested
        // is the reorder's and not the details load.
        for (View lines : new View[] {details.findViewById(R.id.allitems), history.findViewById(R.id.allitems)}) {
            waitUntil("the lines", () -> ((ListView) lines).getAdapter() != null);
        }
        server.stop();
        reorderFails(details.findViewById(R.id.tv_re_order));
        reorderFails(history.findViewById(R.id.tv_re_order));
    }
}
