/*
 * Drives the MyAccount screen under Robolectric for a signed-in user whose profile and one address
 * are written to Firestore before each test. The setup signs up, stores the user document and an
 * address subdocument, then starts the screen. Each test therefore begins with those values
 * loaded. Tests tap rows through the click helper, which drains the main looper before taking the
 * next started intent. They then check toasts, intents, the stored feedback document, and that the
 * address shown stops following Firestore once the screen is destroyed.
 */
package com.daltato.gc.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.daltato.gc.model.Address2;
import com.daltato.gc.model.UserProfile;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MyAccountTest extends Fixtures {

    /**
     * Screen started by the setup method; the row and feedback tests click on it.
     */
    MyAccount account;

    @Before
    public void signedInWithProfile() throws Exception {
        String uid = signUp("ann@x.in");
        UserProfile user = new UserProfile();
        user.setName("Ann");
        user.setEmail("ann@x.in");
        user.setPhone("9876543210");
        // Gender code 1 is expected to render as "Male" in the first test.
        user.setGender(1);
        // Parsed day first; the screen is expected to show it back with a two-digit year, as
        // "05/03/90".
        user.setDob(new SimpleDateFormat("dd/MM/yyyy").parse("05/03/1990"));
        put("Users/" + uid, user);
        Address2 address = new Address2();
        address.setStreetaddress("1 Hill Rd");
        address.setCity("Pune");
        // The only address, so it is the one shown, joined as "street, city".
        put("Users/" + uid + "/Addresses/a1", address);
        // A null intent is passed because the screen works from the signed-in user rather than
        // from extras.
        account = start(MyAccount.class, null);
    }

    /**
     * Taps the view, then drains the main looper so click work and Firebase callbacks finish, then
     * pops the next started activity's intent. It returns null when the tap started nothing.
     */
    static Intent click(MyAccount account, int id) {
        account.findViewById(id).performClick();
        idle();
        return shadowOf(account).getNextStartedActivity();
    }

    // Profile and first address shown; rows open orders, profile, addresses (view mode), survey link; logout.
    @Test
    public void showsProfileAndOpensRows() {
        // Tapped before any Survey/Link document exists, so no activity starts and only the error
        // toast appears.
        assertNull(click(account, R.id.survey));
        assertEquals("Some error try again later", ShadowToast.getTextOfLatestToast());
        // put drains the looper, so the link is in place before the later survey tap, which must
        // open it.
        put("Survey/Link", Collections.singletonMap("link", "https://survey.example/f"));
        // texts walks the whole decor view, so containsAll checks that each value is present, not
        // where it sits.
        List<String> shown = texts(account.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "Ann", "ann@x.in", "9876543210", "Male", "05/03/90", "1 Hill Rd, Pune")));

        assertEquals(MyOrders.class.getName(), click(account, R.id.myorders).getComponent().getClassName());
        assertEquals(Profile.class.getName(), click(account, R.id.editbutton).getComponent().getClassName());
        Intent addresses = click(account, R.id.deliveryaddress);
        assertEquals(AllAddresses.class.getName(), addresses.getComponent().getClassName());
        // The addresses screen must receive isview=true from this row.
        assertTrue(addresses.getBooleanExtra("isview", false));
        Intent survey = click(account, R.id.survey);
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertEquals("https://survey.example/f", survey.getDataString());

        // Logout has to both sign the user out and finish this screen.
        click(account, R.id.logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(account.isFinishing());
    }

    // A profile edit while open adds no second address listener; none is left once the screen goes.
    @Test
    public void listenersEndWithScreen() {
        // A second MyAccount for the same user, built through a controller so the test can destroy
        // it.
        ActivityController<MyAccount> screen = Robolectric.buildActivity(MyAccount.class).setup();
        idle();
        String uid = FirebaseAuth.getInstance().getUid();
        // Changing the profile makes the screen's profile data change while it is open, before the
        // address check below.
        doc("Users/" + uid).update("name", "Anna");
        idle();
        // Captured before destroy; the view stays readable afterwards, but its text should no
        // longer change.
        TextView address = screen.get().findViewById(R.id.address);
        screen.destroy();
        Address2 moved = new Address2();
        moved.setStreetaddress("2 Lake Rd");
        // Written after destroy, and put drains the looper, so any address listener still
        // registered would have replaced the text with "2 Lake Rd".
        put("Users/" + uid + "/Addresses/a1", moved);
        assertEquals("1 Hill Rd, Pune", address.getText().toString());
    }

    // Empty feedback is refused and the dialog stays; text is stored in Feedbacks with the user's uid.
    @Test
    public void feedbackRefusesEmptyThenStores() {
        // The feedback row opens a dialog rather than an activity, so the returned intent is
        // ignored.
        click(account, R.id.feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submit with the text box left empty.
        dialog.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("Please add some Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.feedbacktext)).setText("Fresh and fast");
        dialog.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("Thank You Very Much", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // Reading the whole collection is enough, because Firebase is reset before each test and
        // only this submit writes to Feedbacks.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("Feedbacks").get();
        idle();
        List<DocumentSnapshot> stored = task.getResult().getDocuments();
        assertEquals(1, stored.size());
        assertEquals("Fresh and fast", stored.get(0).getString("feedbacktext"));
        assertEquals(FirebaseAuth.getInstance().getUid(), stored.get(0).getString("uid"));
        // The stored id field must equal the document's own generated id.
        assertEquals(stored.get(0).getId(), stored.get(0).getString("id"));
    }

}
