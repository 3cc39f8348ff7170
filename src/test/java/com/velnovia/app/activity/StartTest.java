/*
 * Tests of the first run from the launcher activity: sign-up, which hands on to login, then login
 * to the home screen, with checks on what is saved in preferences. Further tests cover the server
 * refusing a registered email or a wrong password, and the local validation messages shown before
 * any request is sent.
 */
package com.velnovia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velnovia.app.AppTestSupport;
import com.velnovia.app.R;
import com.velnovia.app.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher's sign-up, then login, then the home screen with the settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * The launcher activity is read from the manifest's launch intent; the cast fails with
     * ClassCastException unless that activity is SignUpActivity.
     */
    private SignUpActivity launchSignUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (SignUpActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /**
     * Fills all four sign-up fields and taps sign-up; the phone and password here pass the form's
     * checks.
     */
    private void fillSignUp(SignUpActivity signUp, String email) {
        type(signUp, R.id.et_name, "Ada Lovelace");
        type(signUp, R.id.et_email, email);
        type(signUp, R.id.et_phone, "07700900123");
        type(signUp, R.id.et_password, "analytical1");
        signUp.findViewById(R.id.tv_signup).performClick();
    }

    @Test
    public void newUserSignsUpLogsInAndReachesHome() throws Exception {
        SignUpActivity signUp = launchSignUp();
        fillSignUp(signUp, "ada@example.com");
        // Sign-up finishes only after a successful registration; the activity it started must be
        // LoginActivity.
        waitUntil("registration", signUp::isFinishing);
        followStartedActivity(signUp, LoginActivity.class);

        MainHomeAct home = loginToHome("ada@example.com", "analytical1");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        // customID is expected to hold a value once the login has succeeded.
        assertFalse(pref("customID").isEmpty());
        assertEquals("ada@example.com", pref("login_id"));
        // No value in the app's preference file may equal the password; the string is the
        // assertion's failure message.
        assertFalse("the password is saved", RuntimeEnvironment.getApplication()
                .getSharedPreferences("velnovia_prefs", Context.MODE_PRIVATE).getAll().containsValue("analytical1"));
        // 20 and 1 are the stub's seeded settings, saved once the home screen loads.
        assertEquals("20", pref("DelMinOrder"));
        assertEquals("1", pref("BookFlag"));
    }

    @Test
    public void registeringAnEmailTwiceShowsTheServersRefusal() throws Exception {
        SignUpActivity signUp = launchSignUp();
        fillSignUp(signUp, EMAIL);
        // EMAIL is already registered, so the server refuses it; the dialog text is also the
        // failure message if "already" is missing.
        waitUntil("refusal", () -> latestDialogMessage() != null);
        assertTrue(latestDialogMessage(), latestDialogMessage().toLowerCase().contains("already"));
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, EMAIL);
        type(login, R.id.et_password_hide, "wrongpass1");
        login.findViewById(R.id.tv_login).performClick();
        waitUntil("login refusal", () -> latestDialogMessage() != null);
        assertFalse(login.isFinishing());
        // A refused login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsShowTheirValidationMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The validation messages appear without any wait, as no request is sent: empty fields
        // come first, then a five-character password.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.blank_fields), latestDialogMessage());
        type(login, R.id.et_email, EMAIL);
        type(login, R.id.et_password_hide, "short");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.pass_length_val), latestDialogMessage());

        SignUpActivity signUp = launchSignUp();
        type(signUp, R.id.et_name, "Ada");
        type(signUp, R.id.et_email, "not-an-email");
        type(signUp, R.id.et_phone, "0770");
        type(signUp, R.id.et_password, "analytical1");
        signUp.findViewById(R.id.tv_signup).performClick();
        // The email message is expected even though the phone "0770" is short, so either the email
        // is checked first or the phone passes.
        assertEquals(signUp.getString(R.string.email_val), latestDialogMessage());
    }
}
