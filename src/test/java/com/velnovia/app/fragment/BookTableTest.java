/*
 * Tests of the table-booking form, reached from Home's Book a table button or from the drawer.
 * Helpers wait for Home's settings, give the form's focused field to the activity and read the
 * snackbar text under an anchor. Bookings that go through are read back from the stub server and
 * compared field by field. Other tests cover the order of the form's checks, the terms link, a
 * refused booking, back during sending, and booking switched off.
 */
package com.velnovia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.velnovia.app.AppTestSupport;
import com.velnovia.app.R;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.app.activity.PrivacyPolicy_TNCActivity;
import com.velnovia.app.stripe.CheckViewAni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

/** Booking a table: the form, its checks, the terms link, the stored booking and the way home. */
@RunWith(RobolectricTestRunner.class)
public class BookTableTest extends AppTestSupport {

    /**
     * Set by tapHomesBookATable or by a test directly; current() and form() read through it.
     */
    private MainHomeAct home;

    /**
     * Idles the looper so pending fragment transactions have run, then returns the content frame's
     * fragment.
     */
    private Fragment current() {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Logs in, waits for Home's own settings, then taps Home's Book a table. */
    private HomeFragment tapHomesBookATable(String flag) {
        home = loginToHome(EMAIL, PASSWORD);
        HomeFragment homeFragment = (HomeFragment) current();
        // isTBallowed must match the served table_booking flag ("1" on, "0" off) before the tap,
        // so the click sees loaded settings.
        waitUntil("home settings", () -> homeFragment.isTBallowed.equals(flag));
        homeFragment.getView().findViewById(R.id.bookatable).performClick();
        return homeFragment;
    }

    private View form() {
        assertTrue(current() instanceof BookTableFragment);
        View form = current().getView();
        // Robolectric's Activity.getCurrentFocus() answers only what it is told; on a device it is
        // the field that the layout's <requestFocus/> gave the focus, as the view tree has it.
        shadowOf(home).setCurrentFocus(form.findFocus());
        return form;
    }

    /** The text of the snackbar showing under the anchor, which is then let run out. */
    private static String snackbar(View root, int anchorId) {
        ViewGroup anchor = root.findViewById(anchorId);
        String text = null;
        // Up to five polls, each advancing one second of looper time; if no snackbar appears, null
        // is returned after five seconds.
        for (int tries = 0; text == null && tries < 5; tries++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int i = 0; i < anchor.getChildCount(); i++) {
                TextView tv = anchor.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text);
                text = tv == null ? text : tv.getText().toString();
            }
        }
        // Cleared before returning, so the next snackbar read is not this one.
        letSnackbarRunOut();
        return text;
    }

    private static void fillAndTick(View form) {
        type(form, R.id.firstnameEd, "Ada");
        type(form, R.id.lastnameEd, "Lovelace");
        type(form, R.id.tellEd, "07700900123");
        type(form, R.id.adultsEd, "2");
        type(form, R.id.childEd, "1");
        type(form, R.id.commentsEd, "Window table");
        // The click toggles the terms box, so one call ticks it on a fresh form.
        form.findViewById(R.id.cb_readAgree).performClick();
    }

    @Test
    public void bookingThroughThePickersIsStoredThenConfirmedAndLeadsHome() {
        tapHomesBookATable("1");
        View form = form();
        assertEquals(EMAIL, text(form, R.id.emailEd));

        // Thirty days ahead keeps the date in the future.
        LocalDate day = LocalDate.now().plusDays(30);
        form.findViewById(R.id.dateEd).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's months start at 0, so March (3) is passed as 2.
        datePicker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.timeEd).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 19:30 is shown in the field as "7:30 PM".
        timePicker.updateTime(19, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the pickers' results have reached the fields before they are read.
        current();
        // The field uses the same yyyy-MM-dd form as LocalDate.toString.
        assertEquals(day.toString(), text(form, R.id.dateEd));
        assertEquals("7:30 PM", text(form, R.id.timeEd));

        fillAndTick(form);
        form.findViewById(R.id.bookBtn).performClick();
        waitUntil("confirmation", () -> current() instanceof FinalBookingTableFragment);
        assertEquals(1, server.bookings().size());
        JsonObject booking = server.bookings().get(0).getAsJsonObject();
        // Pairs of field name and expected value: the name joins first and last name, and the
        // restaurant values come from the saved RestName and RestEmail.
        String[][] expected = {{"name", "Ada Lovelace"}, {"email", EMAIL}, {"phone", "07700900123"},
                {"date", day.toString()}, {"time", "7:30 PM"}, {"adults", "2"}, {"child", "1"},
                {"comments", "Window table"}, {"rest_name", pref("RestName")}, {"admin_email", pref("RestEmail")}};
        for (String[] field : expected) {
            // The field name is the failure message.
            assertEquals(field[0], field[1], booking.get(field[0]).getAsString());
        }
        // Without this, an empty RestEmail would match an empty admin_email and the check above
        // would pass.
        assertFalse(pref("RestEmail").isEmpty());

        View done = current().getView();
        assertEquals(View.VISIBLE, ((CheckViewAni) done.findViewById(R.id.check)).getVisibility());
        done.findViewById(R.id.tv_back_home).performClick();
        assertTrue(current() instanceof HomeFragment);
    }

    @Test
    public void backWhileTheBookingIsSentStaysHomeWhenItIsConfirmed() {
        tapHomesBookATable("1");
        View form = form();
        // Date and time are typed in, which skips the pickers.
        type(form, R.id.dateEd, "2030-01-15");
        type(form, R.id.timeEd, "7:30 PM");
        fillAndTick(form);
        form.findViewById(R.id.bookBtn).performClick();
        // The newest dialog is the one shown while the booking is sent.
        Dialog sending = ShadowDialog.getLatestDialog();
        home.onBackPressed();
        // Runs the back press's fragment change now, before waiting for the answer.
        home.getSupportFragmentManager().executePendingTransactions();
        waitUntil("confirmation", () -> !sending.isShowing());
        assertEquals(1, server.bookings().size());
        // Once confirmed, the booking is stored and Home stays shown; the confirmation screen is
        // not pushed.
        assertTrue(current() instanceof HomeFragment);
    }

    @Test
    public void termsLinkOpensTheTermsScreen() {
        tapHomesBookATable("1");
        TextView terms = form().findViewById(R.id.tv_readAgree);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Terms and Conditions", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(terms);
        // peek leaves the started intent in place, so followStartedActivity can still open it.
        assertEquals("TNC", shadowOf(home).peekNextStartedActivity().getStringExtra("comeFrom"));
        PrivacyPolicy_TNCActivity tnc = followStartedActivity(home, PrivacyPolicy_TNCActivity.class);
        tnc.findViewById(R.id.iv_back).performClick();
        assertTrue(tnc.isFinishing());
    }

    @Test
    public void formChecksFromTheDrawerStopTheBookingInOrder() {
        home = loginToHome(EMAIL, PASSWORD);
        // From the drawer the form opens without waiting for Home's settings.
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(R.id.item_bookTable));
        View form = form();
        fillAndTick(form);
        // An empty comment already fails the first check, so comments count as required.
        type(form, R.id.commentsEd, "");
        form.findViewById(R.id.bookBtn).performClick();
        assertEquals("Please complete the Form before submitting!", snackbar(form, R.id.snackbar7));

        type(form, R.id.commentsEd, "Window table");
        // An address with no dot after the @ fails the email check.
        type(form, R.id.emailEd, "ada@example");
        form.findViewById(R.id.bookBtn).performClick();
        assertEquals("Please enter a valid Email address!", snackbar(form, R.id.snackbar7));

        type(form, R.id.emailEd, EMAIL);
        // The second click unticks the terms box, leaving only the terms check to fail.
        form.findViewById(R.id.cb_readAgree).performClick();
        form.findViewById(R.id.bookBtn).performClick();
        assertTrue(snackbar(form, R.id.snackbar7).startsWith("Please read and accept the terms"));
        // None of the three refusals sent a booking.
        assertEquals(0, server.bookings().size());
        assertTrue(current() instanceof BookTableFragment);
    }

    @Test
    public void refusedBookingAsksToReviewAndTryAgain() {
        tapHomesBookATable("1");
        View form = form();
        // Booking is switched off after the form has opened, so the server refuses the booking.
        server.setRestaurantInfo("table_booking", "0");
        fillAndTick(form);
        form.findViewById(R.id.bookBtn).performClick();
        // The dialog shown while sending is closed when the answer arrives.
        waitUntil("refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sorry! There was a problem. Please review and try again!", snackbar(form, R.id.snackbar7));
        assertTrue(current() instanceof BookTableFragment);
        assertEquals(0, server.bookings().size());
    }

    @Test
    public void bookingSwitchedOffShowsTableBookError() {
        // Set before login, so Home loads with booking off.
        server.setRestaurantInfo("table_booking", "0");
        View root = tapHomesBookATable("0").getView();
        assertEquals(View.GONE, root.findViewById(R.id.book).getVisibility());
        waitUntil("drawer item hidden", () -> !MainHomeAct.navigationView.getMenu().findItem(R.id.item_bookTable).isVisible());
        // The click still reaches the hidden button; Home answers with the tableBookError message
        // under its own anchor and stays shown.
        assertEquals(home.getString(R.string.tableBookError), snackbar(root, R.id.snackbar5));
        assertTrue(current() instanceof HomeFragment);
    }
}
