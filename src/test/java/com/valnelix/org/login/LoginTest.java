/*
 * Robolectric tests that drive the sign-in flow through the real activities: launcher routing,
 * mobile-number checks, OTP issue and check, SMS autofill of the OTP, and registration of an
 * unknown number. The verify helper drives MobileNumberVerification and returns the Intent that
 * screen starts, and tests pass that Intent straight into the next screen's builder, so screens
 * are chained by their extras just as in the app. Outcomes are read back from UserDataPreferences,
 * the latest AlertDialog and the BackendServer stub, which keeps the last OTP sent to each number.
 * Where a click leads to server work, the result is awaited through a waitFor condition rather
 * than asserted at once.
 */
package com.valnelix.org.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelix.org.AppTestSupport;
import com.valnelix.org.BOSApplication;
import com.valnelix.org.R;
import com.valnelix.org.ui.MainActivity;
import com.valnelix.org.ui.MobileNumberVerification;
import com.valnelix.org.ui.OtpActivity;
import com.valnelix.org.ui.RegisterActivity;
import com.valnelix.org.util.UserDataPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import stubserver.BackendServer;

import static com.valnelix.org.AppTestSupport.MEMBER;
import static com.valnelix.org.AppTestSupport.NOT_AUTHENTICATED;
import static com.valnelix.org.AppTestSupport.context;
import static com.valnelix.org.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in by mobile number, OTP (typed or from the SMS) and registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherOpensVerificationWithoutCellAndMainWithIt() throws Exception {
        // With nothing signed in, the launcher forwards to MobileNumberVerification; after
        // AppTestSupport.signIn the same launch must forward to MainActivity instead.
        assertEquals(MobileNumberVerification.class.getName(), launch().getComponent().getClassName());
        AppTestSupport.signIn(MEMBER, "Rahul Mehta", true, true);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void shortNumberAndNoNetworkAreRefused() {
        MobileNumberVerification activity = Robolectric.buildActivity(MobileNumberVerification.class).setup().get();
        ((EditText) activity.findViewById(R.id.etVerifyMobile)).setText("987654321");
        // Nine digits is one short of a valid number, so the click must be refused with a dialog
        // before any request is made.
        activity.findViewById(R.id.btnVerifyMobile).performClick();
        assertEquals("Invalid mobile number.", latestMessage());

        // Clearing the active network info makes the device look offline, so even a valid number
        // is refused and no next screen is started.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.etVerifyMobile)).setText(MEMBER);
        activity.findViewById(R.id.btnVerifyMobile).performClick();
        assertEquals("Please check your Internet Connection", latestMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void knownCellGetsOtp() {
        // A null country row skips the picker and keeps the default country code.
        Intent otp = verify(MEMBER, null);
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(MEMBER, otp.getStringExtra("cellNo"));
        // The stub records the code it sent, and the test expects exactly six digits.
        assertTrue(BackendServer.lastOtp(MEMBER).matches("\\d{6}"));
    }

    @Test
    public void unknownCellRegistersWithPickedCountry() {
        // An unregistered number goes to RegisterActivity, which receives both the dialling code
        // and the ISO code of the picked row.
        Intent register = verify("9600000000", "United States (+1)");
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("9600000000", register.getStringExtra("cell"));
        assertEquals("+1", register.getStringExtra("country_code"));
        assertEquals("US", register.getStringExtra("country_iso_code"));
        // No OTP is sent for a number that must register first.
        assertNull(BackendServer.lastOtp("9600000000"));
    }

    @Test
    public void wrongOtpIsRefusedAndRightOneLogsIn() {
        // The Intent returned by verify carries the cellNo extra, which the OTP screen shows in
        // its header.
        OtpActivity activity = Robolectric.buildActivity(OtpActivity.class, verify(NOT_AUTHENTICATED, null)).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.txtOtpCellNo)).getText().toString().contains(NOT_AUTHENTICATED));
        EditText etOtp = (EditText) activity.findViewById(R.id.etOtp);
        // This all-zero code is not the code the stub sent, so the server check fails.
        etOtp.setText("000000");
        activity.findViewById(R.id.btnVerifyOtp).performClick();
        // The refusal arrives after the server replies, so the test waits for the dialog text, and
        // nothing may be stored in preferences.
        waitForMessage("Invalid OTP.");
        assertEquals("", UserDataPreferences.getCellNo(activity));

        // The code the stub really sent must pass and log the user in as a member who is not yet
        // authenticated.
        etOtp.setText(BackendServer.lastOtp(NOT_AUTHENTICATED));
        activity.findViewById(R.id.btnVerifyOtp).performClick();
        assertLoggedIn(activity, NOT_AUTHENTICATED, "Anita Desai", true, false);
    }

    @Test
    public void smsFillsOtpField() throws Exception {
        // The OTP screen is built directly here, with only the cellNo extra and no call to verify.
        OtpActivity activity = Robolectric.buildActivity(OtpActivity.class,
                new Intent().putExtra("cellNo", MEMBER)).setup().get();
        // An SMS_RECEIVED broadcast with a "pdus" array and the "3gpp" format is what the
        // platform's SMS parsing reads, so the app's receiver sees an ordinary incoming text.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{smsPdu("Your OTP is 482913. Do not share it.")})
                .putExtra("format", "3gpp");
        activity.sendBroadcast(sms);
        // The receiver must pull the six digits out of the message text and put them into the OTP
        // field.
        waitFor(() -> "482913".equals(((EditText) activity.findViewById(R.id.etOtp)).getText().toString()));
    }

    @Test
    public void emptyNameIsRefusedAndRegistrationLogsIn() {
        context();
        // A ten-digit number that changes on each run: for example, a nanoTime of 123456789012
        // leaves 56789012 after the modulo, giving "9556789012", so repeated runs are unlikely to
        // reuse a number the stub has already registered.
        String cell = "95" + String.format("%08d", System.nanoTime() % 100000000L);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, new Intent()
                .putExtra("cell", cell).putExtra("country_code", "+1").putExtra("country_iso_code", "US")).setup().get();
        ((EditText) activity.findViewById(R.id.etRegEmail)).setText("kavya@mail.example");
        // Only the email is filled in, so the empty name must be refused.
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please enter your name.", latestMessage());
        // Exactly one dialog, the refusal, proves no other dialog was raised by this click.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        ((EditText) activity.findViewById(R.id.etRegName)).setText("Kavya Shetty");
        ((EditText) activity.findViewById(R.id.etRegEducation)).setText("MBBS");
        ((EditText) activity.findViewById(R.id.etRegCell2)).setText("9820000000");
        // With a name given, registration goes through and logs in as neither member nor
        // authenticated, keeping the extras and the optional second number.
        activity.findViewById(R.id.btnRegister).performClick();
        assertLoggedIn(activity, cell, "Kavya Shetty", false, false);
        assertEquals("kavya@mail.example", UserDataPreferences.getEmail(activity));
        assertEquals("9820000000", UserDataPreferences.getCell2No(activity));
        assertEquals("+1", UserDataPreferences.getCountryCode(activity));
        assertEquals("US", UserDataPreferences.getCountryIsoCode(activity));
    }

    /** What the LAUNCHER activity of the manifest opens. */
    private static Intent launch() throws Exception {
        Context context = context();
        // Resolves the activity declared with the LAUNCHER category, which is built by class name
        // on the next line with the same Intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // The launcher screen only routes: it must finish itself after forwarding.
        assertTrue(splash.isFinishing());
        // Takes the forwarded Intent off the queue, so a later call sees only newer starts.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Enters the cell on MobileNumberVerification (after picking the country row, if given) and returns the screen it opens. */
    private static Intent verify(String cell, String countryRow) {
        context();
        final MobileNumberVerification activity = Robolectric.buildActivity(MobileNumberVerification.class).setup().get();
        if (countryRow != null) {
            // Clicking the country field opens the picker as a DialogFragment.
            activity.findViewById(R.id.etVerifyCC).performClick();
            // The fragment is shown through a pending transaction, so the main looper must run
            // before it can be found by its tag.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ListView list = (ListView) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("COUNTRY_PICKER")).getView();
            int row = 0;
            // Scans the rows for an exact text match, such as "United States (+1)".
            while (!countryRow.equals(list.getAdapter().getItem(row))) {
                row++;
            }
            list.performItemClick(null, row, row);
            // The text between '(' and the closing bracket, for example "+1" from "United States
            // (+1)", must now show in the country field.
            assertEquals(countryRow.substring(countryRow.indexOf('(') + 1, countryRow.length() - 1),
                    ((TextView) activity.findViewById(R.id.etVerifyCC)).getText().toString());
        }
        ((EditText) activity.findViewById(R.id.etVerifyMobile)).setText(cell);
        activity.findViewById(R.id.btnVerifyMobile).performClick();
        // Peeking leaves the Intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits for the next screen, then checks that it is MainActivity with LOGGED_IN set, that the
     * caller is finishing, that preferences hold the cell, name, member and auth flags, and that
     * the chat user name equals the cell.
     */
    private static void assertLoggedIn(final Activity activity, String cell, String name, boolean member, boolean auth) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(MainActivity.LOGGED_IN, false));
        assertTrue(activity.isFinishing());
        assertEquals(cell, UserDataPreferences.getCellNo(activity));
        assertEquals(name, UserDataPreferences.getUserName(activity));
        assertEquals(member, UserDataPreferences.getIsMember(activity));
        assertEquals(auth, UserDataPreferences.getIsAuth(activity));
        assertEquals(cell, BOSApplication.CHAT_USERNAME);
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet, so callers can compare without a null check.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void waitForMessage(final String message) {
        // Used where the dialog appears only after a server reply.
        waitFor(() -> message.equals(latestMessage()));
    }

    /** A GSM SMS-DELIVER PDU from 1234567890 carrying the text in UCS-2. */
    private static byte[] smsPdu(String text) throws Exception {
        // UTF-16BE writes two bytes per character with no byte-order mark, which suits the UCS-2
        // body; the 36-character OTP text becomes 72 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The fixed header ends with the user-data length, taken from the body's byte count, so
        // the body must follow right after it.
        pdu.write(new byte[]{0x00, 0x04, 0x0A, (byte) 0x81, 0x21, 0x43, 0x65, (byte) 0x87, 0x09, 0x00, 0x08,
                0x42, 0x50, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length});
        pdu.write(body);
        return pdu.toByteArray();
    }
}
