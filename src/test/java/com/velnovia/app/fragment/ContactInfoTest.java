/*
 * Tests of the restaurant's contact info screen, opened from the drawer, from Home's button and
 * from the allergy dialog's link, and in the separate ContactInfo activity. It shows the opening
 * times, address, phones, email and a table of delivery postcodes. loaded() waits for a full week
 * of times plus the address. retry() and loading() let tests follow a failed request through its
 * Retry snackbar until no progress dialog remains visible. The failure tests check that a Retry
 * after a partial load leaves the week listed once.
 */
package com.velnovia.app.fragment;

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
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovia.app.AppTestSupport;
import com.velnovia.app.R;
import com.velnovia.app.activity.ContactInfo;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.time.Duration;

/** Contact info: opening times, address, phones and email, from the drawer, home and the allergy dialog. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest extends AppTestSupport {

    /** Waits until contact info shows its address and a full week of opening times. */
    private static View loaded(MainHomeAct home) {
        // The fragment's table holds 14 rows for a week (two per day), and the address is filled
        // by a separate request.
        waitUntil("contact info", () -> shown(home) instanceof ContactInfoFragment && shown(home).getView() != null
                && ((TableLayout) shown(home).getView().findViewById(R.id.timingtable)).getChildCount() >= 14
                && ((TextView) shown(home).getView().findViewById(R.id.completeAddr)).length() > 0);
        return shown(home).getView();
    }

    private static void openFromDrawer(MainHomeAct home) {
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(R.id.item_contactInfo));
    }

    /** The Snackbar's Retry button under the fragment's anchor, or null. */
    private static Button retry(View root) {
        // Looks only inside snackbar6, the fragment's snackbar anchor.
        return findRetry(root.findViewById(R.id.snackbar6));
    }

    private static Button findRetry(View view) {
        // A view counts only if it is a Button with the text "Retry" that is shown on screen.
        if (view instanceof Button && "Retry".contentEquals(((Button) view).getText()) && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched from last to first, so the most recently added snackbar's
            // button is found first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                Button found = findRetry(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a request's progress dialog is still up (the fragment hides them, never dismisses). */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A hidden dialog still reports isShowing, so its decor view's visibility is checked
            // too.
            if (dialog instanceof ProgressDialog && dialog.isShowing()
                    && dialog.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawerShowsOpeningTimesAddressPhonesAndEmail() {
        MainHomeAct home = loginToHome(EMAIL, PASSWORD);
        String timings = "";
        // Days are served from 7 down to 1; day 7 opens "07:00 AM" and closes "07:30 PM".
        // substring(1) drops the leading comma.
        for (int day = 7; day >= 1; day--) {
            timings += ",{\"dayid\":\"" + day + "\",\"wortim_openingtime\":\"0" + day
                    + ":00 AM\",\"wortim_closingtime\":\"0" + day + ":30 PM\"}";
        }
        server.setTimings("[" + timings.substring(1) + "]");
        openFromDrawer(home);
        View root = loaded(home);

        assertEquals("CONTACT INFO", ((TextView) home.findViewById(R.id.tv_header)).getText().toString());
        assertEquals("12 Park Row, Leeds LS1 4AP", text(root, R.id.completeAddr));
        assertEquals("0113 496 0000", text(root, R.id.telephoneAddr));
        assertEquals("07700 900123", text(root, R.id.altTelephoneAddr));
        assertEquals("orders@example.com", text(root, R.id.emailAddr));
        assertTrue(root.findViewById(R.id.emailAddr).isShown());

        TableLayout table = root.findViewById(R.id.timingtable);
        assertEquals(14, table.getChildCount());
        TableRow sunday = (TableRow) table.getChildAt(0);
        // Row 12 holds the seventh served entry, dayid 1, so the rows follow the server's order,
        // two per day, with dayid 7 named Sunday.
        TableRow monday = (TableRow) table.getChildAt(12);
        assertEquals("Sunday", ((TextView) sunday.getChildAt(0)).getText().toString());
        assertEquals("07:00 AM - 07:30 PM", ((TextView) sunday.getChildAt(1)).getText().toString());
        assertEquals("Monday", ((TextView) monday.getChildAt(0)).getText().toString());
        assertEquals("01:00 AM - 01:30 PM", ((TextView) monday.getChildAt(1)).getText().toString());

        // In the regular font, from the app's asset.
        ShadowLegacyTypeface font = Shadow.extract(((TextView) monday.getChildAt(1)).getTypeface());
        // The family name reported is the asset path the font was loaded from.
        assertEquals("fonts/Montserrat-Regular.ttf", font.getFontDescription().getFamilyName());
        font = Shadow.extract(((TextView) monday.getChildAt(0)).getTypeface());
        assertEquals("fonts/Montserrat-Regular.ttf", font.getFontDescription().getFamilyName());
        assertPostcodes(root);
    }

    /** The delivery terms: a header row, then the seed's two postcodes. */
    private static void assertPostcodes(View root) {
        TableLayout postcodes = root.findViewById(R.id.postalTable);
        // One header row and two postcode rows.
        assertEquals(3, postcodes.getChildCount());
        TableRow second = (TableRow) postcodes.getChildAt(2);
        assertEquals("Postal Code", ((TextView) ((TableRow) postcodes.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("LS2 7EY", ((TextView) second.getChildAt(0)).getText().toString());
        // The columns after the postcode are the minimum order and the delivery charge, each
        // prefixed with the pound sign.
        assertEquals("\u00a3 25", ((TextView) second.getChildAt(1)).getText().toString());
        assertEquals("\u00a3 3.00", ((TextView) second.getChildAt(2)).getText().toString());
    }

    @Test
    public void homeButtonOpensContactInfo() {
        MainHomeAct home = loginToHome(EMAIL, PASSWORD);
        waitUntil("home", () -> shown(home) instanceof HomeFragment && shown(home).getView() != null);
        shown(home).getView().findViewById(R.id.contactinfo).performClick();
        View root = loaded(home);
        assertEquals("orders@example.com", text(root, R.id.emailAddr));
        // Opening from Home also checks the drawer's Contact info item.
        assertTrue(MainHomeAct.navigationView.getMenu().findItem(R.id.item_contactInfo).isChecked());
    }

    @Test
    public void allergyDialogsContactUsOpensContactInfo() {
        MainHomeAct home = loginToHome(EMAIL, PASSWORD);
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(R.id.item_order_online));
        // The category list must have rows before the allergy area is tapped.
        waitUntil("categories", () -> shown(home) instanceof OrderCategoryList && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.rv_theseitems)).getChildCount() > 0);
        shown(home).getView().findViewById(R.id.rl_allergy).performClick();
        Dialog allergy = ShadowDialog.getLatestDialog();
        TextView desc = allergy.findViewById(R.id.tv_desc);
        Spanned spanned = (Spanned) desc.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Contact Us", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(desc);

        View root = loaded(home);
        // Following the link also dismisses the allergy dialog.
        assertFalse(allergy.isShowing());
        assertEquals("12 Park Row, Leeds LS1 4AP", text(root, R.id.completeAddr));
    }

    @Test
    public void aFailedLoadShowsRetryWhichLoadsAgain() throws Exception {
        MainHomeAct home = loginToHome(EMAIL, PASSWORD);
        // No server: both requests fail.
        server.stop();
        openFromDrawer(home);
        waitUntil("Retry", () -> shown(home) instanceof ContactInfoFragment && shown(home).getView() != null
                && retry(shown(home).getView()) != null);
        View root = shown(home).getView();
        // With both requests failing, no opening times are listed.
        assertEquals(0, ((TableLayout) root.findViewById(R.id.timingtable)).getChildCount());
        server = StubServer.start(8089);
        // The Retry loads both the times and the details.
        retry(root).performClick();
        loaded(home);
        assertEquals("0113 496 0000", text(root, R.id.telephoneAddr));
        // Time for the tapped snackbar to animate away; until then the next one waits its turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The times load but the restaurant details come back without a phone: Retry loads again
        // and the week is still listed once.
        server.setRestaurantInfo("alter_contactno", null);
        openFromDrawer(home);
        // A different view means a new fragment; it must show Retry with the week's 14 rows
        // already listed.
        waitUntil("Retry", () -> shown(home).getView() != root && shown(home).getView() != null
                && retry(shown(home).getView()) != null
                && ((TableLayout) shown(home).getView().findViewById(R.id.timingtable)).getChildCount() == 14);
        View again = shown(home).getView();
        // The details request failed, so the address stays empty.
        assertEquals("", text(again, R.id.completeAddr));
        server.setRestaurantInfo("alter_contactno", "07700 900124");
        retry(again).performClick();
        waitUntil("both answers", () -> text(again, R.id.altTelephoneAddr).equals("07700 900124") && !loading());
        // After the Retry, the week is still listed once, not appended a second time.
        assertEquals(14, ((TableLayout) again.findViewById(R.id.timingtable)).getChildCount());
        assertPostcodes(again);
    }

    @Test
    public void contactInfoActivityShowsTimesPhonesAndPostcodesOnceAfterRetry() {
        // The restaurant details come back without a phone: the times load, the details fail.
        server.setRestaurantInfo("alter_contactno", null);
        ContactInfo activity = Robolectric.buildActivity(ContactInfo.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        TableLayout times = root.findViewById(R.id.timingtable);
        // The activity lists one row per day, seven in all, against the fragment's 14.
        waitUntil("times and Retry", () -> times.getChildCount() == 7 && retry(root) != null && !loading());
        server.setRestaurantInfo("alter_contactno", "07700 900124");
        retry(root).performClick();
        waitUntil("both answers", () -> text(root, R.id.altTelephoneAddr).equals("07700 900124") && !loading());
        assertEquals(7, times.getChildCount());
        // The activity's first row is Monday for the stub's seeded times.
        assertEquals("Monday", ((TextView) ((TableRow) times.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("0113 496 0000", text(root, R.id.telephoneAddr));
        assertPostcodes(root);
    }
}
