/*
 * Walks the profile edit round trip. A user document with no gender or birth date is stored,
 * MyAccount opens Profile through its edit row, and Profile is started from that intent. A birth
 * date not in dd/MM/yyyy must set a field error and leave the stored name unchanged. A valid date
 * saves, finishes Profile, and lets the still-running MyAccount show the new values.
 */
package com.daltato.gc.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.daltato.gc.model.UserProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ProfileTest extends Fixtures {

    /**
     * Sets an EditText's text by view id; a ClassCastException follows if the id is not an
     * EditText.
     */
    static void type(Profile p, int id, String text) {
        ((EditText) p.findViewById(id)).setText(text);
    }

    // Edited from MyAccount: an unparsable birth date is flagged and not saved; a valid edit shows in MyAccount.
    @Test
    public void editsShowInMyAccount() {
        String uid = signUp("ann@x.in");
        UserProfile user = new UserProfile();
        user.setName("Ann");
        user.setEmail("ann@x.in");
        user.setPhone("9876543210");
        // Gender is left unset here; the form is expected to preselect Female for it.
        put("Users/" + uid, user);
        MyAccount account = start(MyAccount.class, null);
        account.findViewById(R.id.editbutton).performClick();
        // The intent MyAccount started is replayed to launch Profile.
        Profile profile = start(Profile.class, shadowOf(account).getNextStartedActivity());
        assertEquals("Ann", ((EditText) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("9876543210", ((EditText) profile.findViewById(R.id.phone)).getText().toString());
        assertTrue(((RadioButton) profile.findViewById(R.id.female)).isChecked());

        type(profile, R.id.name, "Ann Rao");
        ((RadioButton) profile.findViewById(R.id.male)).setChecked(true);
        // Year-first text, which the form must reject with the "Use dd/MM/yyyy" error.
        type(profile, R.id.dob, "1990-03-05");
        profile.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Use dd/MM/yyyy", ((EditText) profile.findViewById(R.id.dob)).getError().toString());
        // The name is still "Ann", so the bad date blocks the whole save, not just the date field.
        assertEquals("Ann", read("Users/" + uid).getString("name"));
        assertFalse(profile.isFinishing());

        type(profile, R.id.dob, "05/03/1990");
        profile.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Profile Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        // account was never restarted, so it must pick up the saved changes on its own.
        List<String> shown = texts(account.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Ann Rao", "ann@x.in", "Male", "05/03/90")));
    }
}
