/*
 * Tests for the email sign-up and sign-in screen. Each test assigns screen before using the
 * helpers: type fills a field, click presses a button and idles so auth and Firestore callbacks
 * finish before the asserts, error reads a field's error, and opened pops the next started
 * activity. The tests cover creating and updating Users/{uid}, the "saved" preference, the order
 * in which each form's checks run, the reset mail, and the hand-over to phone sign-in.
 */
package com.daltato.gc.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class LoginSignUpActivityTest extends Fixtures {
    /**
     * Set by each test. The helpers dereference it, so it must be assigned before any of them
     * runs.
     */
    LoginSignUpActivity screen;

    void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    CharSequence error(int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call sees only the activities
     * started since the last call. It returns null when nothing was started.
     */
    String opened() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    // Sign-up: account and Users/{uid} profile created, "saved" set, Profile opens.
    @Test
    public void signUpCreatesAccountAndProfile() {
        screen = start(LoginSignUpActivity.class, null);
        type(R.id.name, "Asha");
        type(R.id.emailSignUp, "asha@mail.in");
        type(R.id.phonesignup, "9876543210");
        type(R.id.passwordSignUp, "secret1");
        click(R.id.signup);
        assertEquals(Profile.class.getName(), opened());
        DocumentSnapshot user = read("Users/" + FirebaseAuth.getInstance().getUid());
        assertEquals("asha@mail.in", user.getString("email"));
        assertEquals("Asha", user.getString("name"));
        assertEquals("9876543210", user.getString("phone"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.getString("token"));
        assertTrue(screen.getSharedPreferences("Green", Context.MODE_PRIVATE).getBoolean("saved", false));
    }

    // Guards sign-in: token and email updated (other fields kept), Profile opens; wrong password and no profile refused.
    @Test
    public void signInUpdatesProfileAndRefusesFailures() {
        // The later sign-in with "secret1" relies on the password this signUp helper gives its
        // accounts.
        String uid = signUp("asha@mail.in");
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", "Asha");
        profile.put("email", "old@mail.in");
        profile.put("token", "old");
        put("Users/" + uid, profile);
        // ravi gets an account but no Users document, so his sign-in passes auth yet fails with
        // "Error please try again!" and opens nothing.
        signUp("ravi@mail.in");
        FirebaseAuth.getInstance().signOut();

        screen = start(LoginSignUpActivity.class, null);
        type(R.id.email, "asha@mail.in");
        type(R.id.password, "wrong12");
        click(R.id.login);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication failed."));
        type(R.id.email, "ravi@mail.in");
        type(R.id.password, "secret1");
        click(R.id.login);
        assertEquals("Error please try again!", ShadowToast.getTextOfLatestToast());
        assertNull(opened());

        // Only the email changes here; the password field still holds "secret1" from the previous
        // attempt.
        type(R.id.email, "asha@mail.in");
        click(R.id.login);
        assertEquals(Profile.class.getName(), opened());
        // The sign-in overwrites email and token but keeps name, so it updates the profile rather
        // than replacing it.
        DocumentSnapshot user = read("Users/" + uid);
        assertEquals("asha@mail.in", user.getString("email"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.getString("token"));
        assertEquals("Asha", user.getString("name"));
    }

    // Guards the sign-up checks' order: each click flags only the first failing field.
    @Test
    public void signUpChecksFieldsInOrder() {
        screen = start(LoginSignUpActivity.class, null);
        // Sign-up checks run in the order empty email, empty password, empty name, email format,
        // 10-digit phone, and 6-character password. Each click flags only the first failure.
        click(R.id.signup);
        assertEquals("Email is required", error(R.id.emailSignUp));
        type(R.id.emailSignUp, "asha");
        click(R.id.signup);
        assertEquals("Password is required", error(R.id.passwordSignUp));
        assertNull(error(R.id.name));
        type(R.id.passwordSignUp, "abc");
        click(R.id.signup);
        assertEquals("Name is required", error(R.id.name));
        assertNull(error(R.id.emailSignUp));
        type(R.id.name, "Asha");
        click(R.id.signup);
        assertEquals("Valid Email is required", error(R.id.emailSignUp));
        assertNull(error(R.id.phonesignup));
        type(R.id.emailSignUp, "asha@mail.in");
        type(R.id.phonesignup, "98765");
        click(R.id.signup);
        assertEquals("Valid number is required", error(R.id.phonesignup));
        assertNull(error(R.id.passwordSignUp));
        type(R.id.phonesignup, "9876543210");
        click(R.id.signup);
        // "abc" has three characters, below the six required, so no account is created.
        assertEquals("Password must be of 6 character long", error(R.id.passwordSignUp));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    // Guards the sign-in checks' order and the reset mail, which needs a valid address.
    @Test
    public void signInChecksInOrderAndResetMail() {
        signUp("asha@mail.in");
        FirebaseAuth.getInstance().signOut();
        screen = start(LoginSignUpActivity.class, null);
        // Sign-in checks run in the order empty email, empty password, email format, and
        // 6-character password.
        click(R.id.login);
        assertEquals("Email is required", error(R.id.email));
        type(R.id.email, "asha");
        click(R.id.login);
        assertEquals("Password is required", error(R.id.password));
        type(R.id.password, "abc");
        click(R.id.login);
        assertEquals("Valid Email is required", error(R.id.email));
        assertNull(error(R.id.password));
        // The reset mail is refused while the email field holds "asha", which fails the format
        // check.
        click(R.id.forgot);
        assertEquals("Kindly Enter Valid Email Address", error(R.id.email));
        type(R.id.email, "asha@mail.in");
        click(R.id.login);
        assertEquals("Password must be of 6 character long", error(R.id.password));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // With a valid address the reset mail is sent even though the password check just failed.
        click(R.id.forgot);
        assertEquals("Reset Password Email sent.", ShadowToast.getTextOfLatestToast());
    }

    // Guards both phone buttons handing over to LoginActivity.
    @Test
    public void phoneButtonsOpenPhoneSignIn() {
        // A fresh screen is started for each button because the previous one finishes itself on
        // hand-over.
        for (int id : new int[]{R.id.loginphone, R.id.signupphone}) {
            screen = start(LoginSignUpActivity.class, null);
            click(id);
            assertEquals(LoginActivity.class.getName(), opened());
            assertTrue(screen.isFinishing());
        }
    }
}
