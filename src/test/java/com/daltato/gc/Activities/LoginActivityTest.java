/*
 * Tests for the phone-number sign-in screen, run against a stubbed auth that logs each SMS it
 * sends under the tag "FirebaseAuthStub". sendCode opens the screen, types a number and presses
 * proceed. lastCode reads the six-digit code from the latest log line, and enter fills the six
 * digit boxes and presses verify. wait advances the main looper clock, which is how the tests let
 * delayed work and the resend timer run out. The tests cover profile creation and reuse in
 * Users/{uid}, the code and resend rules, and the hand-over to email sign-in.
 */
package com.daltato.gc.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class LoginActivityTest extends Fixtures {
    /**
     * Box order matches digit position: enter puts digit i of the code into BOXES[i].
     */
    static final int[] BOXES = {R.id.e1, R.id.e2, R.id.e3, R.id.e4, R.id.e5, R.id.e6};

    /**
     * Advances the main looper clock by the given seconds and runs every task that falls due in
     * that span. This lets the tests step past timers without real waiting.
     */
    static void wait(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The four seconds let the screen's delayed start-up work run before the number is typed. The
     * two seconds after proceed let the stub finish sending.
     */
    static LoginActivity sendCode(String phone) {
        LoginActivity login = start(LoginActivity.class, null);
        wait(4);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        login.findViewById(R.id.proceed).performClick();
        wait(2);
        return login;
    }

    /**
     * The code is the last six characters of the newest stub log message, for example "SMS to
     * +919876543210: 123456" gives "123456".
     */
    static String lastCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuthStub");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    /**
     * Puts one character of the code into each box, so the code must have at least six characters
     * or substring throws.
     */
    static void enter(LoginActivity login, String code) {
        for (int i = 0; i < 6; i++) ((EditText) login.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        login.findViewById(R.id.proceed2).performClick();
        idle();
    }

    // Code sent to +91, boxes move focus, new profile stored with token, "saved" set, Profile opens.
    @Test
    public void phoneSignInCreatesProfileAndOpensProfile() {
        LoginActivity login = sendCode("9876543210");
        // Only one SMS has been sent, so the first log line equals the last. The number is
        // prefixed with +91.
        assertEquals("SMS to +919876543210: " + lastCode(), ShadowLog.getLogsForTag("FirebaseAuthStub").get(0).msg);
        assertEquals("+91 9876543210", ((TextView) login.findViewById(R.id.phoneText)).getText().toString());
        ((EditText) login.findViewById(R.id.e1)).setText("1");
        assertTrue(login.findViewById(R.id.e2).isFocused());

        enter(login, lastCode());
        assertEquals(Profile.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        DocumentSnapshot user = read("Users/" + FirebaseAuth.getInstance().getUid());
        assertEquals("9876543210", user.getString("phone"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.getString("token"));
        assertTrue(login.getSharedPreferences("Green", Context.MODE_PRIVATE).getBoolean("saved", false));
    }

    // Guards the load branch: a returning number keeps its stored profile and gets a fresh token.
    @Test
    public void returningPhoneUserKeepsProfile() {
        LoginActivity first = sendCode("9876543210");
        enter(first, lastCode());
        String uid = FirebaseAuth.getInstance().getUid();
        // The stored profile is given a name and a stale token so the second sign-in can show
        // which fields it keeps and which it replaces.
        doc("Users/" + uid).update("name", "Asha", "token", "old");
        FirebaseAuth.getInstance().signOut();

        LoginActivity again = sendCode("9876543210");
        enter(again, lastCode());
        // The same number signs into the same account uid.
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        DocumentSnapshot user = read("Users/" + uid);
        assertEquals("Asha", user.getString("name"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.getString("token"));
    }

    // Guards the code rules: incomplete and wrong codes refused, one resend after the timeout, then "Max Tries".
    @Test
    public void wrongCodeAndSingleResend() {
        LoginActivity login = sendCode("9876543210");
        // Pressing verify with all boxes empty must be refused with the 6-digit toast.
        login.findViewById(R.id.proceed2).performClick();
        assertEquals("Please Enter a Valid 6 Digit Code", ShadowToast.getTextOfLatestToast());
        // The wrong code is the real code plus one, modulo 1000000 and padded to six digits. For
        // example, 999999 gives 000000, so it always differs and still has six digits.
        String wrong = String.format("%06d", (Integer.parseInt(lastCode()) + 1) % 1000000);
        enter(login, wrong);
        assertEquals("Invalid Code Please try Again", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        TextView resend = login.findViewById(R.id.resendcode);
        // performClick returns false when no click listener is attached, so resend does nothing
        // before the timeout.
        assertFalse(resend.performClick());
        wait(61);
        resend.performClick();
        idle();
        assertEquals("Code Resent", ShadowToast.getTextOfLatestToast());
        // Two SMS logs: the first send and the one resend.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAuthStub").size());
        wait(61);
        // A second resend, even after a further 61 seconds, is refused with "Max Tries" and logs
        // no third SMS.
        resend.performClick();
        assertEquals("Max Tries Please try Again later", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAuthStub").size());

        // The resent code still signs in after the limit is reached.
        enter(login, lastCode());
        assertEquals(Profile.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // Verify before the send has completed asks to wait and signs no one in.
    @Test
    public void verifyBeforeCodeSentAsksToWait() {
        LoginActivity login = start(LoginActivity.class, null);
        wait(4);
        ((EditText) login.findViewById(R.id.phone)).setText("9876543210");
        // No wait follows proceed, so the send has not completed when the code is entered.
        login.findViewById(R.id.proceed).performClick();
        enter(login, "123456");
        assertEquals("Code not sent yet, please wait", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    // Guards the 10-digit check and the hand-over to email sign-in.
    @Test
    public void shortNumberRefusedAndEmailButtonOpensEmailScreen() {
        // "98765" has five digits, so it is refused before any SMS is logged.
        LoginActivity login = sendCode("98765");
        assertEquals("Valid Phone Number is Required", ((EditText) login.findViewById(R.id.phone)).getError());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuthStub").isEmpty());

        // The email button must open LoginSignUpActivity and finish this screen.
        login.findViewById(R.id.proceedemail).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginSignUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
