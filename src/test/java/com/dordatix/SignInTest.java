/*
 * Walks the first screens with Robolectric, from the phone and country pick through the account
 * type, registration and e-mail login to the main screen. Each next screen is built from the
 * intent the previous one started, and results go back with receiveResult, so one flow across
 * several activities is checked step by step. Accounts are made on the Parse server through
 * Backend with unique e-mails and phones, so tests and runs don't collide. Server replies arrive
 * asynchronously, so the tests wait on them with await and awaitDialog instead of asserting at
 * once.
 */
package com.dordatix;

import static com.dordatix.Backend.await;
import static com.dordatix.Backend.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.ChooseUserTypeActivity;
import com.dordatix.Activities.DordatixLoginActivity;
import com.dordatix.Activities.LoginWithEmailActivity;
import com.dordatix.Activities.PhoneNumberActivity;
import com.dordatix.Activities.PrefixListActivity;
import com.dordatix.Activities.RegisterActivity;
import com.dordatix.Activities.SplashScreen;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The first screens, from the start to the main screen, against the local Parse server. */
public class SignInTest extends AppTest {

    /**
     * Builds the intent the login, e-mail login and register screens read: the phone under "phone"
     * and the account type under "PROFESSIONAL", always true here. The e-mail login tests pass
     * null for the phone.
     */
    private static Intent loginIntent(Class<? extends Activity> screen, String phone) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("phone", phone);
        i.putExtra("PROFESSIONAL", true);
        return i;
    }

    /**
     * Types into the EditText with this id; a view of another kind fails with a
     * ClassCastException.
     */
    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aPickedCountryShowsOnThePhoneScreen() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // clicks reach their listeners.
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        Backend.click(phone, R.id.countryBtn);
        // The country button starts the prefix list for a result. The captured intent is reused
        // both to build the list screen and to route its result back.
        ShadowActivity.IntentForResult asked = shadowOf(phone).getNextStartedActivityForResult();
        assertEquals(PrefixListActivity.class.getName(), asked.intent.getComponent().getClassName());

        PrefixListActivity list = Robolectric.buildActivity(PrefixListActivity.class, asked.intent).setup().get();
        // The mixed-case query checks that the search ignores case; exactly one row must remain
        // for the click at position 0.
        fill(list, R.id.prefix_search, "isRA");
        ListView rows = (ListView) list.findViewById(R.id.prefix_list);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        // Picking a row sets the result and closes the list.
        assertTrue(list.isFinishing());

        // Robolectric does not pass results between separately built activities, so the list's
        // result code and intent are handed to the phone screen by hand.
        shadowOf(phone).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("+972", ((TextView) phone.findViewById(R.id.phone_prefix)).getText().toString());
        assertEquals("Israel", ((Button) phone.findViewById(R.id.countryBtn)).getText().toString());
    }

    @Test
    public void aPhoneNumberLeadsThroughTheAccountTypeToTheLoginScreen() {
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        // OK with an empty number must show a toast and start no screen.
        Backend.click(phone, R.id.okBtn);
        assertEquals(phone.getString(R.string.please_phone_number), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(phone).getNextStartedActivity());

        fill(phone, R.id.mobile_number, "0521234567");
        Backend.click(phone, R.id.okBtn);
        Intent type = shadowOf(phone).getNextStartedActivity();
        // For "0521234567" the next screen gets "355521234567": the leading zero is dropped and
        // "355" goes in front.
        assertEquals("355521234567", type.getStringExtra("phone"));

        ChooseUserTypeActivity chooser = Robolectric.buildActivity(ChooseUserTypeActivity.class, type).setup().get();
        // No type is tapped before OK, yet the login intent carries PROFESSIONAL true, so this
        // checks the choice the screen starts with.
        Backend.click(chooser, R.id.okBtn);
        Intent login = shadowOf(chooser).getNextStartedActivity();
        assertEquals(DordatixLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("355521234567", login.getStringExtra("phone"));
        assertEquals(Boolean.TRUE, login.getExtras().get("PROFESSIONAL"));
    }

    @Test
    public void registrationRefusesATakenPhoneAndUnequalPasswords() throws Exception {
        String phone = Backend.uniquePhone();
        // An account already holds this phone, so the registration below must find it taken.
        Backend.signUp(Backend.uniqueEmail(), "secret1", phone, false);

        RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class, loginIntent(RegisterActivity.class, phone)).setup().get();
        // Register is tapped with no field filled, so the taken phone alone has to raise the
        // dialog.
        Backend.click(taken, R.id.registerBtn);
        // The check needs a server round trip, so this waits for a dialog with the expected text.
        awaitDialog(taken.getString(R.string.phone_number_exist));

        RegisterActivity fresh = Robolectric.buildActivity(RegisterActivity.class,
                loginIntent(RegisterActivity.class, Backend.uniquePhone())).setup().get();
        fill(fresh, R.id.emailTextFld, Backend.uniqueEmail());
        fill(fresh, R.id.passwordTextFld, "secret1");
        fill(fresh, R.id.verifyPasswordTextFld, "secret2");
        Backend.click(fresh, R.id.registerBtn);
        awaitDialog(fresh.getString(R.string.password_doesnt_match));
        // Neither refusal may leave a user signed in.
        assertEquals(null, ParseUser.getCurrentUser());
    }

    @Test
    public void registrationCreatesTheUserAndEntersOnceTheAddressIsVerified() throws Exception {
        String email = Backend.uniqueEmail(), phone = Backend.uniquePhone();
        DordatixLoginActivity login = Robolectric.buildActivity(DordatixLoginActivity.class,
                loginIntent(DordatixLoginActivity.class, phone)).setup().get();
        Backend.click(login, R.id.registerBtn);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, asked.intent).setup().get();
        fill(register, R.id.emailTextFld, email);
        fill(register, R.id.passwordTextFld, "secret1");
        fill(register, R.id.verifyPasswordTextFld, "secret1");
        Backend.click(register, R.id.registerBtn);
        // The verification dialog comes after a successful sign-up, with the new user already
        // current.
        awaitDialog(register.getString(R.string.verification_email_sent_description));

        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(email, user.getUsername());
        assertEquals(email, user.getEmail());
        assertEquals(phone, user.getString("phoneNumber"));
        // The PROFESSIONAL extra from loginIntent is stored on the user as isProfessional.
        assertEquals(true, user.getBoolean("isProfessional"));
        // The screen stays open while the address is unverified.
        assertTrue(!register.isFinishing());

        // Marks the address verified on the server. The screen learns of it only through work on
        // the main thread, so each poll below advances the main looper by five seconds.
        Backend.verifyEmail(email);
        await("the screen to close once verified", () -> {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return register.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Once the register result reaches it, the login screen opens the agenda.
        shadowOf(login).receiveResult(asked.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(AgendaActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailLoginEntersWithTheRightPasswordAndShowsTheServersErrorOtherwise() throws Exception {
        String email = Backend.uniqueEmail();
        Backend.signUp(email, "secret1", Backend.uniquePhone(), true);

        LoginWithEmailActivity wrong = Robolectric.buildActivity(LoginWithEmailActivity.class,
                loginIntent(LoginWithEmailActivity.class, null)).setup().get();
        fill(wrong, R.id.emailTextFld, email);
        fill(wrong, R.id.passwordTextFld, "wrong");
        Backend.click(wrong, R.id.loginBtn);
        // A wrong password shows the server's own error text in the dialog.
        awaitDialog("Invalid username/password.");

        DordatixLoginActivity login = Robolectric.buildActivity(DordatixLoginActivity.class,
                loginIntent(DordatixLoginActivity.class, "972500000000")).setup().get();
        Backend.click(login, R.id.loginBtn);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        LoginWithEmailActivity right = Robolectric.buildActivity(LoginWithEmailActivity.class, asked.intent).setup().get();
        fill(right, R.id.emailTextFld, email);
        fill(right, R.id.passwordTextFld, "secret1");
        Backend.click(right, R.id.loginBtn);
        // Finishing is the sign that the login succeeded.
        await("the login to finish", right::isFinishing);
        shadowOf(login).receiveResult(asked.intent, shadowOf(right).getResultCode(), shadowOf(right).getResultIntent());
        assertEquals(AgendaActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The phone from the login screen's intent ends up saved on the signed-in user.
        assertEquals("972500000000", ParseUser.getCurrentUser().getString("phoneNumber"));
    }

    @Test
    public void anUnverifiedLoginOffersToSendTheVerificationMailAgain() throws Exception {
        String email = Backend.uniqueEmail();
        Backend.signUp(email, "secret1", Backend.uniquePhone(), false);
        // Waiting for the sign-up mail first makes the count read next a stable baseline, so the
        // last check passes only on a new mail.
        await("the sign-up's verification mail", () -> Backend.mailCount(email) == 1);
        int mails = Backend.mailCount(email);

        LoginWithEmailActivity login = Robolectric.buildActivity(LoginWithEmailActivity.class,
                loginIntent(LoginWithEmailActivity.class, null)).setup().get();
        fill(login, R.id.emailTextFld, email);
        fill(login, R.id.passwordTextFld, "secret1");
        Backend.click(login, R.id.loginBtn);
        AlertDialog question = awaitDialog(login.getString(R.string.utils_email_not_verified_message));
        // The positive button asks for the verification mail to be sent again.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("a second verification mail", () -> Backend.mailCount(email) > mails);
    }

    @Test
    public void passwordResetMailsTheAddress() throws Exception {
        String email = Backend.uniqueEmail();
        Backend.signUp(email, "secret1", Backend.uniquePhone(), true);

        LoginWithEmailActivity login = Robolectric.buildActivity(LoginWithEmailActivity.class,
                loginIntent(LoginWithEmailActivity.class, null)).setup().get();
        Backend.click(login, R.id.resetPasswordBtn);
        // The reset button opens an AlertDialog whose own view is the EditText for the address.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the reset mail", () -> Backend.mail(email, "password") != null);
    }

    @Test
    public void aSignedInUserGoesFromTheSplashStraightToTheMainScreen() throws Exception {
        String email = Backend.uniqueEmail();
        Backend.signUp(email, "secret1", Backend.uniquePhone(), true);
        // Logs in directly, so the splash starts with a current user.
        ParseUser.logIn(email, "secret1");

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the main looper by one second so the splash starts its next screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The splash opens the phone screen even for a signed-in user; that screen then forwards
        // to the agenda and finishes.
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals(AgendaActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        assertTrue(phone.isFinishing());
        // Entering the main screen also schedules an alarm.
        assertNotNull(shadowOf((android.app.AlarmManager) phone.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void facebookLoginOpensTheFacebookSignInScreen() {
        DordatixLoginActivity login = Robolectric.buildActivity(DordatixLoginActivity.class,
                loginIntent(DordatixLoginActivity.class, "972500000000")).setup().get();
        Backend.click(login, R.id.loginWithFacebookBtn);
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        // The Facebook button starts the SDK's sign-in activity for a result; the flow is not
        // followed further.
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
    }
}
