/*
 * Robolectric tests that log in to the home activity against the stub server and check what it
 * builds from the server's answers. Helpers idle the paused main looper before reading the
 * fragment in the content frame. serveSlots rewrites the weekly opening times, and homeWithState
 * logs in again so the activity and HomeFragment work out Open, Break or Closed from them. The
 * tests cover the saved settings, the open state, a failed load with Retry, drawer navigation, the
 * back key and push messages. Several tests read the clock once through minuteNow and serve slots
 * relative to that minute.
 */
package com.velnovia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.velnovia.app.AppTestSupport;
import com.velnovia.app.MyFirebaseMessagingService;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.fragment.BookTableFragment;
import com.velnovia.app.fragment.ContactInfoFragment;
import com.velnovia.app.fragment.HomeFragment;
import com.velnovia.app.fragment.MyAccountFragment;
import com.velnovia.app.fragment.OrderCategoryList;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.velnovia.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The home screen: restaurant settings, open/break/closed, a failed load, the drawer, notifications. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestSupport {

    /**
     * Pending fragment transactions run on the main looper, so without this idle the fragment from
     * before a navigation would still be returned.
     */
    private static Fragment shownAfterIdle(MainHomeAct home) {
        shadowOf(Looper.getMainLooper()).idle();
        return shown(home);
    }

    /**
     * Calls the activity's drawer handler directly with the item from the static navigation view,
     * as a tap on the drawer would.
     */
    private static Fragment select(MainHomeAct home, int itemId) {
        home.onNavigationItemSelected(MainHomeAct.navigationView.getMenu().findItem(itemId));
        return shownAfterIdle(home);
    }

    /** Minute of the day; from 23:57 to 00:00:02 it waits, as no slot of a day holds 23:59 and a test takes seconds. */
    private static int minuteNow() throws InterruptedException {
        while (true) {
            Calendar c = Calendar.getInstance();
            // Seconds since midnight, e.g. 13:45:30 gives 49530, which is accepted and returns
            // minute 825; 23:58:10 gives 86290, which is at or above 86220, so the loop sleeps.
            int second = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
            if (second >= 2 && second < 86220) {
                return second / 60;
            }
            Thread.sleep(1000);
        }
    }

    /** The same slots (pairs of minutes of the day, kept inside the day) on every day of the week. */
    private void serveSlots(int... minutes) {
        // Minutes must come in pairs: an even index opens a day's object with its opening time and
        // the odd one after it closes the object with the closing time.
        StringBuilder json = new StringBuilder("[");
        for (int day = 1; day <= 7; day++) {
            for (int i = 0; i < minutes.length; i++) {
                // Clamped to the day, so now-90 at 00:20 becomes 0 and now+90 at 23:50 becomes
                // 1439.
                int m = Math.max(0, Math.min(1439, minutes[i]));
                // Converts the hour to 12-hour form: hour 0 gives (0+11)%12+1 = 12, so minute 30
                // is "12:30 AM"; minute 825 is hour 13, giving (13+11)%12+1 = 1, so it is "01:45
                // PM". Locale.US keeps the digits ASCII.
                String time = String.format(Locale.US, "%02d:%02d %s", (m / 60 + 11) % 12 + 1, m % 60, m < 720 ? "AM" : "PM");
                // A length above 1 means an object already follows the "[", so every object after
                // the first is preceded by a comma.
                json.append(i % 2 == 0 ? (json.length() > 1 ? ",{" : "{") + "\"dayid\":\"" + day + "\",\"wortim_openingtime\":\"" + time
                        : "\",\"wortim_closingtime\":\"" + time + "\"}");
            }
        }
        server.setTimings(json.append("]").toString());
    }

    /** Logs in; asserts the state MainHomeAct and HomeFragment work out and hand on through Singleton. */
    private MainHomeAct homeWithState(String expected) {
        // A fresh login each call makes the activity fetch the timings last passed to serveSlots.
        MainHomeAct home = loginToHome(EMAIL, PASSWORD);
        HomeFragment fragment = (HomeFragment) shownAfterIdle(home);
        // Both states are set only after the timings answer arrives, so asserting straight away
        // would compare against null.
        waitUntil("open state", () -> home.restCloseString != null && fragment.restCloseString != null);
        assertEquals(expected, home.restCloseString);
        assertEquals(expected, fragment.restCloseString);
        assertEquals(expected, Singleton.getInstance().getRestString());
        // restClosedOpen is false only for Open; it is true for both Break and Closed.
        assertEquals(!expected.equals("Open"), home.restClosedOpen);
        return home;
    }

    private MainHomeAct openHome() throws InterruptedException {
        // One slot from 30 minutes before now to 30 after; clamping at either end of the day still
        // leaves the current minute inside it.
        int now = minuteNow();
        serveSlots(now - 30, now + 30);
        return homeWithState("Open");
    }

    @Test
    public void settingsAreSavedAndShapeTheHomeScreen() throws Exception {
        // Android installs the providers the manifest declares before the app starts; Robolectric doesn't.
        Context app = RuntimeEnvironment.getApplication();
        // Each provider is instantiated from its class name and registered under its declared
        // authority.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        // The image URLs point at a file in the project's resources, so both loads are served from
        // local disk.
        String image = "file://" + new File("src/main/res/drawable/ic_home.png").getAbsolutePath();
        server.setRestaurantInfo("table_booking", "0");
        server.setRestaurantInfo("nav_color", "#1B5E20");
        server.setRestaurantInfo("rest_banner_url", image);
        server.setRestaurantInfo("rest_logo_url", image);
        MainHomeAct home = loginToHome(EMAIL, PASSWORD);
        View view = shownAfterIdle(home).getView();
        ImageView banner = view.findViewById(R.id.imageView2);
        ImageView logo = view.findViewById(R.id.imageView3);
        // Kept so the wait below can tell when a loaded image has replaced the layout's logo.
        Drawable layoutLogo = logo.getDrawable();
        // Picasso's dispatcher hands results on after a 200 ms delay, on the paused clock.
        waitUntil("both loads, banner and logo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The condition needs the fragment's isTBallowed to have left "2", the value a failed
            // load leaves it with, and both images loaded.
            return !home.isTBallowed.equals("2") && banner.getDrawable() != null && logo.getDrawable() != layoutLogo;
        });
        // These values come from the stub's seeded settings and are only present because the
        // loaded settings were saved to preferences.
        assertEquals("10", pref("MinOrder"));
        assertEquals("10", pref("DelDiscount"));
        assertEquals("15", pref("ColMinOrder"));
        assertEquals("5", pref("Radius"));
        assertEquals("info@example.com", pref("BusinessEmail"));
        assertEquals("0", pref("BookFlag"));
        assertEquals("#1B5E20", pref("header_color"));
        assertEquals("0.50", pref("service_charge"));
        assertEquals(Color.parseColor("#1B5E20"), ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor());
        // table_booking "0" hides both the home screen's Book section and the drawer's Book a
        // table item.
        assertEquals(View.GONE, view.findViewById(R.id.book).getVisibility());
        assertFalse(MainHomeAct.navigationView.getMenu().findItem(R.id.item_bookTable).isVisible());

        // The server changes first, then Home is selected again, so the new fragment loads the
        // changed settings.
        server.setRestaurantInfo("table_booking", "1");
        server.setRestaurantInfo("rest_banner_url", "");
        HomeFragment again = (HomeFragment) select(home, R.id.item_home);
        // BookFlag turning "1" shows that the reload saved the new settings; only then are the
        // views checked.
        waitUntil("reloaded", () -> pref("BookFlag").equals("1"));
        // An empty banner URL leaves the banner with no image.
        assertNull(((ImageView) again.getView().findViewById(R.id.imageView2)).getDrawable());
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.book).getVisibility());
        again.getView().findViewById(R.id.bookatable).performClick();
        assertTrue(shownAfterIdle(home) instanceof BookTableFragment);
    }

    @Test
    public void openBreakOrClosedFromOneSlotOrTwo() throws Exception {
        // Starts from a login with an Open state.
        openHome();
        int now = minuteNow();
        // A single slot that starts later today gives Break; the one after it, which has already
        // ended, gives Closed.
        serveSlots(now + 30, now + 60);
        homeWithState("Break");
        serveSlots(now - 60, now - 30);
        homeWithState("Closed");

        // Two slots, with now inside the first and the second still ahead: Break is expected and
        // is also saved under restCloseString.
        serveSlots(now - 30, now + 30, now + 60, now + 90);
        homeWithState("Break");
        assertEquals("Break", pref("restCloseString"));
        // Now inside the second slot with the first one past gives Open.
        serveSlots(now - 90, now - 60, now - 30, now + 30);
        homeWithState("Open");
        assertEquals("Open", pref("restCloseString"));
        assertFalse(CustomSharedPrefrence.getInstance(RuntimeEnvironment.getApplication()).getBoolean("restClosedOpen"));
        // Now between two slots gives Closed in this case.
        serveSlots(now - 90, now - 60, now + 60, now + 90);
        MainHomeAct home = homeWithState("Closed");
        assertEquals("Closed", pref("restCloseString"));

        // Even when Closed, Order online opens the category list and a dialog that has a close
        // button is shown over it.
        shownAfterIdle(home).getView().findViewById(R.id.orderonline).performClick();
        assertTrue(shownAfterIdle(home) instanceof OrderCategoryList);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.imgBtnClose) != null));
    }

    /** Canadian English writes a.m./p.m., so the home activity reads the server's AM/PM in its fallback. */
    @Test
    @Config(qualifiers = "en-rCA")
    public void breakReadInTheAmPmFallbackIsNotOpen() throws Exception {
        int now = minuteNow();
        // The same four minutes that give Break under the default locale.
        serveSlots(now - 30, now + 30, now + 60, now + 90);
        homeWithState("Break");
    }

    @Test
    public void orderOnlineBeforeAnyOpenStateOpensTheMenu() {
        // Settings saved by an earlier start; now no server, so no open state is worked out.
        loginToHome(EMAIL, PASSWORD);
        // Login and settings were saved by the login above, so the activity built next starts with
        // no server to answer it.
        server.stop();
        MainHomeAct home = Robolectric.buildActivity(MainHomeAct.class).setup().get();
        shownAfterIdle(home).getView().findViewById(R.id.orderonline).performClick();
        assertTrue(shownAfterIdle(home) instanceof OrderCategoryList);
        assertTrue(select(home, R.id.item_order_online) instanceof OrderCategoryList);
    }

    @Test
    public void homeShownAgainByBackKeepsOneSlotOpen() throws Exception {
        MainHomeAct home = openHome();
        HomeFragment fragment = (HomeFragment) shownAfterIdle(home);
        // Contact info replaces Home, and the back key then pops back to the same HomeFragment
        // instance.
        select(home, R.id.item_contactInfo);
        home.onBackPressed();
        assertSame(fragment, shownAfterIdle(home));
        // The newest dialog is the loading dialog that Home shows while it reloads on its return.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("reloaded", () -> !loading.isShowing());
        assertEquals("Open", fragment.restCloseString);
        assertEquals("Open", Singleton.getInstance().getRestString());
    }

    @Test
    public void failedLoadShowsRetryWhichLoadsOnceTheServerIsBack() throws Exception {
        MainHomeAct home = openHome();
        // With the server down, reselecting Home makes its load fail.
        server.stop();
        HomeFragment fragment = (HomeFragment) select(home, R.id.item_home);
        waitUntil("Retry snackbar", () -> fragment.getView().findViewById(R.id.snackbar_action) != null);
        TextView retry = fragment.getView().findViewById(R.id.snackbar_action);
        assertEquals("Retry", retry.getText().toString());
        // "2" is the value isTBallowed holds after the failed load.
        assertEquals("2", fragment.isTBallowed);

        // A new stub on port 8089 replaces the field, so the Retry's request is answered again.
        server = StubServer.start(8089);
        retry.performClick();
        // The slots from openHome are still served, so the reload gives Open again.
        waitUntil("reloaded", () -> fragment.restCloseString != null);
        assertEquals("Open", fragment.restCloseString);
    }

    @Test
    public void drawerOpensEachScreenAndBackOnHomeExitsOnTheSecondPress() throws Exception {
        MainHomeAct home = openHome();
        assertTrue(select(home, R.id.item_order_online) instanceof OrderCategoryList);
        assertTrue(select(home, R.id.item_bookTable) instanceof BookTableFragment);
        assertTrue(select(home, R.id.item_contactInfo) instanceof ContactInfoFragment);
        assertTrue(select(home, R.id.item_my_account) instanceof MyAccountFragment);
        assertTrue(select(home, R.id.item_home) instanceof HomeFragment);

        // The first back press on Home only shows a toast; the second finishes the activity.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** A push message as the push host hands it on: its bundle holds the keys and values given. */
    private static RemoteMessage push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Consecutive arguments become key and value string entries, so the count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private static void assertDialogShows(String title, String message) {
        // The dialog is shown from a posted task, so the looper is idled before the latest alert
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, latestDialogMessage());
    }

    @Test
    public void pushMessageShowsItsTitleAndMessage() {
        loginToHome(EMAIL, PASSWORD);
        // Firebase's push host can't be reached here: the test hands the service its messages.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A notification message (gcm.n.e is 1), then a data message.
        service.onMessageReceived(push("gcm.n.e", "1", "gcm.n.title", "Order update", "gcm.n.body", "Your order is on its way"));
        // The title and body come from the notification keys of the first message.
        assertDialogShows("Order update", "Your order is on its way");
        service.onMessageReceived(push("title", "Table booking", "message", "Your table is confirmed"));
        // The data message gives its title and message through its plain keys.
        assertDialogShows("Table booking", "Your table is confirmed");
    }
}
