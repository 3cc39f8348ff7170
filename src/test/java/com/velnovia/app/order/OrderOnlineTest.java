/*
 * Tests ordering up to the basket under Robolectric against the local test server. Each test logs
 * in, opens the category list from Home or the drawer, opens a category's dishes, adds plain
 * dishes or picks options in the options dialog, and checks the basket bar, the shared basket
 * singleton and the basket screen. Login sets the home field that every view helper reads through
 * the fragment in content_frame, so it must run before any lookup. Lists are read through laid-out
 * children, so helpers idle the main looper first, and the screen size set on the class decides
 * how many rows are laid out. Some tests stop the server and restart it on port 8089 to reach the
 * retry paths.
 */
package com.velnovia.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovia.app.AppTestSupport;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.app.fragment.ContactInfoFragment;
import com.velnovia.app.fragment.HomeFragment;
import com.velnovia.app.fragment.MyAccountFragment;
import com.velnovia.app.fragment.OrderCategoryList;
import com.velnovia.app.model.ExtraItems;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.model.SubExtraItems;
import com.velnovia.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ordering from Home and the drawer: categories, dishes, options, the basket, its coupon, allergy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OrderOnlineTest extends AppTestSupport {

    /**
     * Row positions of the three categories in the category list.
     */
    private static final int PIZZAS = 0, MAINS = 1, DESSERTS = 2;
    private MainHomeAct home;

    /**
     * Every view lookup goes through the fragment now in content_frame, so helpers see whatever
     * screen the last navigation left.
     */
    private Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return text(current().getView(), id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until HomeFragment has its open/closed string, which means the restaurant state has
     * loaded.
     */
    private void login() throws InterruptedException {
        home = loginToHome(EMAIL, PASSWORD);
        waitUntil("home", () -> current() instanceof HomeFragment && ((HomeFragment) current()).restCloseString != null);
    }

    private void openFromHome() throws InterruptedException {
        login();
        view(R.id.orderonline).performClick();
        categoriesShown();
    }

    /**
     * Counts laid-out children, so all three categories must fit on screen.
     */
    private void categoriesShown() {
        waitUntil("categories", () -> current() instanceof OrderCategoryList
                && ((RecyclerView) view(R.id.rv_theseitems)).getChildCount() == 3);
    }

    /**
     * Waits for the dish count the caller passes, e.g. 2 for Desserts and 3 for Mains.
     */
    private void openCategory(int row, int dishes) {
        ((RecyclerView) view(R.id.rv_theseitems)).getChildAt(row).findViewById(R.id.rl_main_cate).performClick();
        waitUntil("dishes", () -> current() instanceof Frag_1OrderOnline
                && ((ListView) view(R.id.theseitems)).getChildCount() == dishes);
    }

    /**
     * Idles first, so a list just filled or changed is laid out before its child is taken.
     */
    private View row(int list, int row) {
        idle();
        return ((ListView) view(list)).getChildAt(row);
    }

    /**
     * getCount counts adapter rows, so unlike row() it also sees rows that are not laid out.
     */
    private int rows(int list) {
        return ((ListView) view(list)).getCount();
    }

    private int backStack() {
        return home.getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * The basket bar as "price count", e.g. "£4.50 1" after one brownie.
     */
    private String bar() {
        return text(R.id.orderTotalPricebtn) + " " + text(R.id.tv_itemCount);
    }

    /** ADD on a plain dish, then past its 1.5 s guard against double taps. */
    private void addPlain(int row) {
        row(R.id.theseitems, row).findViewById(R.id.addBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    /**
     * Dishes with options use the second add button; the dialog it opens is returned as the latest
     * one.
     */
    private Dialog openOptions(int row) {
        row(R.id.theseitems, row).findViewById(R.id.addBtn1).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Rows index the options on the dialog's current page; each tick idles first so that page's
     * rows are laid out.
     */
    private static void tick(Dialog options, int... rows) {
        for (int row : rows) {
            idle();
            ((RecyclerView) options.findViewById(R.id.allExtrasRV)).getChildAt(row).findViewById(R.id.rb_extraItems).performClick();
        }
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /**
     * Names of the options saved with basket line i, in their stored order.
     */
    private List<String> optionsOfLine(int i) {
        List<String> names = new ArrayList<>();
        for (ExtraItems extra : Singleton.getInstance().getSavedItems().get(i).selectedExtrasAttached) {
            names.add(extra.exitem_name);
        }
        return names;
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Counts closed-notice dialogs still showing, recognised by their close button; the count
     * grows as more notices appear.
     */
    private static int closedDialogs() {
        return (int) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.imgBtnClose) != null).count();
    }

    /**
     * which is a DialogInterface button constant, such as BUTTON_POSITIVE.
     */
    private static void answer(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    @Test
    public void categoriesShowWithTheDiscountBannersAndTheCheckoutBarOnceTheBasketHasItems() throws Exception {
        openFromHome();
        RecyclerView list = (RecyclerView) view(R.id.rv_theseitems);
        assertEquals("Pizzas", text(list.getChildAt(PIZZAS), R.id.tv_main_cate));
        assertEquals("Desserts", text(list.getChildAt(DESSERTS), R.id.tv_main_cate));
        // Delivery gives 10% over £20, collection 5% over £15.
        assertEquals("10% £20 5% £15", text(R.id.dicForDelText) + " " + text(R.id.discMinOrderText)
                + " " + text(R.id.dicForColText) + " " + text(R.id.colMinOrderText));
        // The checkout bar stays hidden while the basket is empty.
        assertEquals(View.GONE, view(R.id.checkOutContainer).getVisibility());

        openCategory(DESSERTS, 2);
        addPlain(0);
        // Back on the categories, the bar appears with the brownie's 4.50 and one item.
        home.onBackPressed();
        categoriesShown();
        assertEquals(View.VISIBLE, view(R.id.checkOutContainer).getVisibility());
        assertEquals("£4.50 1", bar());
        // The bar's checkout button opens Frag_2 directly.
        tap(R.id.gotoDetails3211);
        assertTrue(current() instanceof Frag_2DeliveryOrderOnline);
    }

    @Test
    public void bannersNeedADiscountAndAMinimumAndAFailedLoadOffersRetry() throws Exception {
        // Zeroing the collection discount and minimum hides the collection banner, while the
        // delivery one stays.
        server.setRestaurantInfo("c_discount", "0");
        server.setRestaurantInfo("c_m_order", "0");
        openFromHome();
        assertEquals(View.VISIBLE, view(R.id.discRL).getVisibility());
        assertEquals(View.GONE, view(R.id.colRL).getVisibility());

        // Changed before going Home, so the reload there picks it up; the wait on DelMinOrder
        // confirms the new settings arrived.
        server.setRestaurantInfo("d_m_order", "0");
        home.onBackPressed();
        waitUntil("new settings", () -> current() instanceof HomeFragment && pref("DelMinOrder").equals("0"));
        // With the server stopped, the category load fails into a retry snackbar and the
        // notification area stays hidden. Restarting on the same port lets retry load the
        // categories.
        server.stop();
        tap(R.id.orderonline);
        View retry = view(R.id.snackbar1);
        waitUntil("retry", () -> retry.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(View.GONE, view(R.id.notificationTextArea).getVisibility());
        server = StubServer.start(8089);
        retry.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        categoriesShown();
    }

    @Test
    public void aPlainDishAddedTwiceIsOneLineOfTwo() throws Exception {
        openFromHome();
        openCategory(MAINS, 3);
        assertEquals("Chicken Tikka Masala £10.95", text(row(R.id.theseitems, 0), R.id.itemName)
                + " " + text(row(R.id.theseitems, 0), R.id.itemPrice));
        assertEquals("Fish And Chips", text(row(R.id.theseitems, 2), R.id.itNameDisp));

        // Two adds of the same plain dish merge into one line with occurrence 2, and 2 × 10.95 =
        // 21.90.
        addPlain(0);
        addPlain(0);
        assertEquals(1, Singleton.getInstance().getSavedItems().size());
        assertEquals(2, Singleton.getInstance().getSavedItems().get(0).menu_occurence);
        assertEquals("£21.90 2", bar());
    }

    @Test
    public void theOptionsDialogKeepsEachGroupsLimitsAndTheSameChoiceMergesIntoOneLine() throws Exception {
        openFromHome();
        openCategory(PIZZAS, 2);
        Dialog options = openOptions(0);
        assertEquals("Margherita Pizza: Size", text(options, R.id.notificItemTitle) + ": " + text(options, R.id.text_choose_name));
        // Next with nothing ticked on the size page is refused.
        click(options, R.id.btn_addCartExtra);
        assertEquals("Please select any Extra Item!", ShadowToast.getTextOfLatestToast());
        // The second tick on the size page is refused with the limit toast, leaving row 1, Medium,
        // chosen.
        tick(options, 1, 2);
        assertEquals("Limit reached to select extra Item!.", ShadowToast.getTextOfLatestToast());
        click(options, R.id.btn_addCartExtra);
        assertEquals("Toppings ADD TO BASKET", text(options, R.id.text_choose_name) + " " + text(options, R.id.btn_addCartExtra));
        // On the toppings page the fourth tick is refused, so three toppings are kept.
        tick(options, 0, 1, 2, 3);
        assertEquals("Limit reached to select extra Item!.", ShadowToast.getTextOfLatestToast());
        // The last page's button adds the dish to the basket and closes the dialog; the saved
        // options list the size first, then the toppings.
        click(options, R.id.btn_addCartExtra);
        assertFalse(options.isShowing());
        assertEquals(List.of("Medium", "Extra cheese", "Mushrooms", "Pepperoni"), optionsOfLine(0));
        assertEquals("£13.00", text(R.id.orderTotalPricebtn));

        // The same size and toppings again merge into the first line: 2 × 13.00 = 26.00.
        options = openOptions(0);
        tick(options, 1);
        click(options, R.id.btn_addCartExtra);
        tick(options, 0, 1, 2);
        click(options, R.id.btn_addCartExtra);
        assertEquals(1, Singleton.getInstance().getSavedItems().size());
        assertEquals("£26.00 2", bar());

        // A different choice, Small with Olives, becomes a second line; 35.00 − 26.00 shows that
        // it costs 9.00.
        options = openOptions(0);
        tick(options, 0);
        click(options, R.id.btn_addCartExtra);
        tick(options, 3);
        click(options, R.id.btn_addCartExtra);
        assertEquals(List.of("Small", "Olives"), optionsOfLine(1));
        assertEquals("£35.00 3", bar());
    }

    @Test
    public void aTabRefusedForWantOfAChoiceLeavesNextOnItsPage() throws Exception {
        openFromHome();
        openCategory(PIZZAS, 2);
        // A third group, Dip, with no minimum and at most one option, is added to the loaded pizza
        // before its dialog opens.
        MenuItem pizza = ((Frag_1OrderOnline) current()).adapter.getItem(0);
        pizza.allExtrasAttached.add(new ExtraItems().setJSONParams(new JSONObject("{\"id\":\"55\",\"name\":\"Dip\","
                + "\"price\":\"0\",\"min_option\":\"0\",\"max_option\":\"1\",\"sub_extra\":[{\"id\":\"56\",\"name\":\"Garlic\",\"price\":\"0.50\"}]}")));
        Dialog options = openOptions(0);
        tick(options, 1);
        // After the size page, the toppings page has nothing ticked, so tapping the first tab is
        // refused with the same toast.
        click(options, R.id.btn_addCartExtra);
        ((ViewGroup) options.findViewById(R.id.linear_scroll)).getChildAt(0).performClick();
        assertEquals("Please select any Extra Item!", ShadowToast.getTextOfLatestToast());
        // Next still acts on the toppings page, so ticking one and pressing it moves to Dip, the
        // last page, whose button reads ADD TO BASKET.
        tick(options, 0);
        click(options, R.id.btn_addCartExtra);
        assertEquals("Dip ADD TO BASKET", text(options, R.id.text_choose_name) + " " + text(options, R.id.btn_addCartExtra));
    }

    /** The sub-category dialog (nothing on the menu opens it today) of a dish, offering five sides. */
    private Dialog sides(MenuItem dish) {
        // Five sides with ids 60 to 64 at 0.50 each; the same names and prices lists are passed
        // twice.
        ArrayList<SubExtraItems> sides = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>(), prices = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            SubExtraItems side = new SubExtraItems();
            side.subExitem_id = "6" + i;
            side.subExitem_name = "Side " + i;
            side.subExitem_price = "0.50";
            sides.add(side);
            names.add(side.subExitem_name);
            prices.add(side.subExitem_price);
        }
        ((Frag_1OrderOnline) current()).adapter.subCategoryDialog(2, dish, sides, null, "Sides", names, prices, names, prices, 1, dish.menu_price);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theSubCategoryDialogAddsItsSideToTheBasketAndClosingItKeepsTheDishsOptions() throws Exception {
        openFromHome();
        openCategory(MAINS, 3);
        // Fish is row 2 of Mains.
        MenuItem fish = ((Frag_1OrderOnline) current()).adapter.getItem(2);
        Dialog sides = sides(fish);
        // button12 and then checkBox17 choose the side the saved line carries, Side 1.
        click(sides, R.id.button12);
        click(sides, R.id.checkBox17);
        click(sides, R.id.btnAddToCart);
        assertEquals(List.of("Side 1"), optionsOfLine(0));
        assertEquals("£24.00 2", bar());

        // Closing the sub-category dialog must leave the dish's own options dialog able to open.
        click(sides(fish), R.id.closeNotificBtn);
        assertTrue(openOptions(2).isShowing());
    }

    @Test
    public void theBasketShowsItsLinesAndTotalsItsDialogChangesThemAndEmptiedItSaysSo() throws Exception {
        openFromHome();
        openCategory(MAINS, 3);
        // The basket ends up with the two merged Tikka (21.90) and the fish with curry sauce
        // (12.40), so 34.30 with no discount.
        addPlain(0);
        addPlain(0);
        Dialog options = openOptions(2);
        tick(options, 1);
        click(options, R.id.btn_addCartExtra);
        int entries = backStack();
        tap(R.id.orderBtnContainer);
        // Opening the basket adds exactly one back-stack entry.
        assertEquals(entries + 1, backStack());

        assertEquals("2 £21.90", text(row(R.id.cartItemsList, 0), R.id.thisCartQuantity) + " " + text(row(R.id.cartItemsList, 0), R.id.thisCartPrice));
        View fish = row(R.id.cartItemsList, 1);
        assertEquals("Fish and Chips Curry sauce £12.40", text(fish, R.id.thisCartName1) + " "
                + text(fish, R.id.cartExtraName) + " " + text(fish, R.id.thisCartPrice1));
        assertEquals("£34.30 £34.30", text(R.id.tv_subtotal) + " " + text(R.id.totalPrice));

        fish.findViewById(R.id.RL0).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // One plus on the fish gives 2 × 12.40 = 24.80, making the basket total 21.90 + 24.80 =
        // 46.70.
        click(edit, R.id.iv_plus);
        assertEquals("£24.80", text(edit, R.id.itemPrice));
        click(edit, R.id.btnUpdate);
        assertEquals("£46.70", text(R.id.totalPrice));

        row(R.id.cartItemsList, 0).findViewById(R.id.RL0).performClick();
        edit = ShadowDialog.getLatestDialog();
        // Plus, plus, minus takes the Tikka from 2 to 3: 32.85 + 24.80 = 57.65.
        click(edit, R.id.iv_plus);
        click(edit, R.id.iv_plus);
        click(edit, R.id.iv_minus);
        click(edit, R.id.btnUpdate);
        assertEquals("3", text(row(R.id.cartItemsList, 0), R.id.thisCartQuantity));
        assertEquals("£57.65", text(R.id.totalPrice));

        row(R.id.cartItemsList, 0).findViewById(R.id.RL0).performClick();
        // btnRemoveItem drops the Tikka line, leaving the fish's 24.80; btnRemoveOrderItem then
        // removes the fish, the last line.
        click(ShadowDialog.getLatestDialog(), R.id.btnRemoveItem);
        assertEquals("£24.80", text(R.id.totalPrice));
        row(R.id.cartItemsList, 0).findViewById(R.id.RL0).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnRemoveOrderItem);
        assertEquals(0, rows(R.id.cartItemsList));
        assertEquals("£0.00", text(R.id.totalPrice));

        // Save on an empty basket shows a toast and returns to the dishes with the bar hidden.
        tap(R.id.saveBtn);
        assertEquals("Your cart is Empty now..", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof Frag_1OrderOnline);
        assertEquals(View.GONE, view(R.id.checkOutContainer).getVisibility());
    }

    @Test
    public void whenClosedTheClosedDialogComesInsteadOfTheBasketOrCheckout() throws Exception {
        // Fourteen slots, two per day for days 1 to 7 (slot / 2 + 1), each opening and closing at
        // 12:00 AM, so the restaurant reads as Closed.
        StringBuilder week = new StringBuilder();
        for (int slot = 0; slot < 14; slot++) {
            week.append(slot > 0 ? "," : "[").append("{\"dayid\":\"").append(slot / 2 + 1)
                    .append("\",\"wortim_openingtime\":\"12:00 AM\",\"wortim_closingtime\":\"12:00 AM\"}");
        }
        server.setTimings(week.append("]").toString());
        home = loginToHome(EMAIL, PASSWORD);
        waitUntil("closed state", () -> "Closed".equals(home.restCloseString));
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(R.id.item_order_online));
        categoriesShown();
        // One closed notice appears on the categories and another on opening a category.
        assertEquals(1, closedDialogs());
        openCategory(DESSERTS, 2);
        assertEquals(2, closedDialogs());

        addPlain(0);
        // The basket and checkout taps each raise a notice instead of navigating, so the back
        // stack stays unchanged.
        int entries = backStack();
        tap(R.id.orderBtnContainer);
        tap(R.id.gotoDetails3211);
        assertEquals(4, closedDialogs());
        assertEquals(entries, backStack());

        home.onBackPressed();
        categoriesShown();
        // From the categories the same two taps add two more notices, and the category list stays.
        int shown = closedDialogs();
        tap(R.id.orderBtnContainer);
        tap(R.id.gotoDetails3211);
        assertEquals(shown + 2, closedDialogs());
        assertTrue(current() instanceof OrderCategoryList);
    }

    private Dialog applyCoupon(String code) {
        type(current().getView(), R.id.et_promo_code, code);
        view(R.id.tv_check_promoCode).performClick();
        // Waits until the progress dialog has been replaced or hidden; a refused code leaves no
        // dialog showing.
        waitUntil("coupon reply", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        return text(d, android.R.id.message);
    }

    @Test
    public void theBasketsCouponIsOfferedWhenValidAndRefusedOtherwise() throws Exception {
        openFromHome();
        openCategory(DESSERTS, 2);
        addPlain(0);
        tap(R.id.orderBtnContainer);

        tap(R.id.tv_check_promoCode);
        assertEquals("Please insert Coupon Code and try again!", ShadowToast.getTextOfLatestToast());
        // Unknown, used, expired and deleted codes are each refused, with no dialog left showing.
        for (String refused : new String[]{"NOSUCH1", "USED10", "EXPIRED5", "DELETED10"}) {
            assertFalse(refused, applyCoupon(refused).isShowing());
        }
        Dialog offer = applyCoupon("BOTH20");
        assertTrue(message(offer).startsWith("Your Coupon is valid"));
        // Declining leaves the coupon unapplied, so it can be offered again.
        answer(offer, Dialog.BUTTON_NEGATIVE);
        offer = applyCoupon("BOTH20");
        assertTrue(message(offer).startsWith("Your Coupon is valid"));
        // Accepting takes 0.90 off the 4.50 brownie, leaving 3.60.
        answer(offer, Dialog.BUTTON_POSITIVE);
        assertEquals("-£0.90 £3.60", text(R.id.tv_discount) + " " + text(R.id.totalPrice));
        assertEquals("Coupon already used!", message(applyCoupon("BOTH20")));
        tap(R.id.saveBtn);
        // The discounted total is handed to Frag_2, and Back shows the basket still discounted.
        assertEquals(3.60, ((Frag_2DeliveryOrderOnline) current()).fetchedTotalPrice, 0.001);
        home.onBackPressed();
        waitUntil("basket", () -> current() instanceof Frag_7Cart && current().isResumed());
        assertEquals("-£0.90 £3.60", text(R.id.tv_discount) + " " + text(R.id.totalPrice));
    }

    @Test
    public void theAllergyNoteClosesAndItsContactUsLinkOpensContactInfo() throws Exception {
        openFromHome();
        tap(R.id.rl_allergy);
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(text(note, R.id.tv_desc).contains("Please Contact Us now"));
        click(note, R.id.imgBtn_close);
        assertFalse(note.isShowing());

        openCategory(DESSERTS, 2);
        tap(R.id.rl_allergy);
        note = ShadowDialog.getLatestDialog();
        TextView desc = note.findViewById(R.id.tv_desc);
        Spanned spanned = (Spanned) desc.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The note's text holds a clickable Contact Us span; clicking it closes the note and opens
        // ContactInfoFragment.
        assertEquals("Contact Us", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(desc);
        idle();
        assertFalse(note.isShowing());
        assertTrue(current() instanceof ContactInfoFragment);
    }

    @Test
    public void aDeactivatedItemBlocksCheckoutUntilItIsRemoved() throws Exception {
        // A past order of the seeded customer, placed as the checkout places one.
        HttpURLConnection order = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/book_order").openConnection();
        order.setDoOutput(true);
        // A past order is posted straight to the server's book_order endpoint as a form body, with
        // dishes in the checkout's format: "id,quantity,(options)" joined by "_".
        order.getOutputStream().write(("email=" + EMAIL + "&total_price=15.45&dishes=3,1,(-1)_6,1,(-1)").getBytes());
        assertEquals("200", new JSONObject(new String(order.getInputStream().readAllBytes())).getString("code"));
        // Item 6, the brownie, is then deactivated, so the reorder brings back one unavailable
        // line.
        server.setMenuItemStatus("6", "Deactivated");

        login();
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(R.id.item_my_account));
        waitUntil("past orders", () -> current() instanceof MyAccountFragment
                && ((RecyclerView) view(R.id.rv_order)).getChildCount() > 0);
        ((RecyclerView) view(R.id.rv_order)).getChildAt(0).findViewById(R.id.tv_re_order).performClick();
        idle();
        // Confirms the reorder prompt; the basket then opens with an unavailable-item dialog.
        answer(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
        waitUntil("basket", () -> current() instanceof Frag_7Cart);
        Dialog unavailable = ShadowDialog.getLatestDialog();
        assertEquals("Chocolate Brownie item is not available", message(unavailable));

        // Checkout is refused while the unavailable line remains. After the newer dialog and then
        // the unavailable one are answered, one line remains at 10.95.
        tap(R.id.saveBtn);
        assertTrue(current() instanceof Frag_7Cart);
        answer(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
        answer(unavailable, Dialog.BUTTON_POSITIVE);
        assertEquals(1, rows(R.id.cartItemsList));
        assertEquals("£10.95", text(R.id.totalPrice));

        // Update basket returns to the categories with the bar at 10.95, and checkout then reaches
        // Frag_2.
        tap(R.id.rl_update_basket);
        categoriesShown();
        assertEquals("£10.95", text(R.id.orderTotalPricebtn));
        tap(R.id.orderBtnContainer);
        tap(R.id.saveBtn);
        assertTrue(current() instanceof Frag_2DeliveryOrderOnline);
    }

    @Test
    public void aDishKeepsTheOptionsItWasAddedWithWhenAnotherDishsOptionsOpen() throws Exception {
        openFromHome();
        openCategory(PIZZAS, 2);
        Dialog options = openOptions(0);
        tick(options, 0);
        click(options, R.id.btn_addCartExtra);
        tick(options, 3);
        click(options, R.id.btn_addCartExtra);
        // Opening the second pizza's options must not alter the first pizza's
        // selectedExtrasAttached in the fragment's menu list.
        openOptions(1);
        List<String> kept = new ArrayList<>();
        for (ExtraItems extra : ((Frag_1OrderOnline) current()).mainMenuItems.get(0).selectedExtrasAttached) {
            kept.add(extra.exitem_name);
        }
        assertEquals(List.of("Small", "Olives"), kept);
    }

    @Test
    public void aMenuThatFailedToLoadIsFetchedAgainOnRetry() throws Exception {
        openFromHome();
        // The server is stopped after the categories have loaded, so only the dish load fails;
        // after the restart, the retry snackbar fetches the dishes again.
        server.stop();
        ((RecyclerView) view(R.id.rv_theseitems)).getChildAt(DESSERTS).findViewById(R.id.rl_main_cate).performClick();
        waitUntil("retry", () -> current() instanceof Frag_1OrderOnline
                && view(R.id.snackbar1).findViewById(com.google.android.material.R.id.snackbar_action) != null);
        server = StubServer.start(8089);
        view(R.id.snackbar1).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitUntil("dishes", () -> ((ListView) view(R.id.theseitems)).getChildCount() == 2);
    }
}
