package com.velnovia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovia.app.activity.LoginActivity;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.stub.StubServer;
import com.velnovia.app.utils.CustomSharedPrefrence;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the stub server, started in-process at the address
 * AppConstant names. The seeded customer is customer@example.com / password123.
 */
public abstract class AppTestSupport {

    protected static final String EMAIL = "customer@example.com";
    protected static final String PASSWORD = "password123";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8089);
        // Material's SnackbarManager is a process-wide singleton that Robolectric doesn't reset: a
        // snackbar left showing by an earlier test would keep this test's snackbars queued.
        Field snackbarManager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbarManager.setAccessible(true);
        snackbarManager.set(null, null);
        Singleton.getInstance().clearData();
        Singleton.getInstance().setRestString("");
    }

    @After
    public void stopServer() {
        VolleyApplication.getInstance().getRequestQueue().stop();
        server.stop();
    }

    /** Runs the main looper until the condition holds, while Volley answers on other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            pause(50);
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * Lets the LONG snackbar showing (2.75 s) run out, so that the next one shows at once: Material's
     * SnackbarManager holds a snackbar queued behind another only weakly, and a garbage collection
     * could drop it before it shows.
     */
    public static void letSnackbarRunOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activity that the given one asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T followStartedActivity(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The fragment showing in the home activity's content_frame. */
    public static Fragment shown(MainHomeAct home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Clicks the button and waits until the screen shows, resumed; returns that screen's view. */
    public static View open(MainHomeAct home, Class<? extends Fragment> screen, View button) {
        button.performClick();
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(shown(home)) && shown(home).isResumed());
        return shown(home).getView();
    }

    /** How many changes of its lines the list's adapter announces while it draws the first line again. */
    public static int changesAnnouncedByDrawing(ListView lines) {
        int[] changes = {0};
        lines.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        lines.getAdapter().getView(0, null, lines);
        return changes[0];
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The message of the newest message dialog the app showed; progress dialogs don't count. */
    public static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    public static String pref(String key) {
        return CustomSharedPrefrence.getInstance(RuntimeEnvironment.getApplication()).getData(key);
    }

    /**
     * Logs in through the login screen and returns the home activity it opens, loaded. The seed's
     * hours (12:00 AM to 11:59 PM) make the app "Closed" only around midnight, so that is waited out.
     */
    public static MainHomeAct loginToHome(String email, String password) {
        while (LocalTime.now().isAfter(LocalTime.of(23, 58)) || LocalTime.now().isBefore(LocalTime.of(0, 0, 5))) {
            pause(1000);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password_hide, password);
        login.findViewById(R.id.tv_login).performClick();
        waitUntil("login", () -> login.isFinishing());
        MainHomeAct home = followStartedActivity(login, MainHomeAct.class);
        // HomeFragment saves the settings too: the activity's own load is done once it has an
        // open/closed state, which its drawer hands to the order screens.
        waitUntil("restaurant settings", () -> !pref("RestName").isEmpty() && home.restCloseString != null);
        return home;
    }
}
