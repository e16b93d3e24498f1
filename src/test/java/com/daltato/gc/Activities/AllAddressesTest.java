/*
 * Robolectric tests that drive AllAddresses against data seeded through the Fixtures helpers
 * signUp, put, start, read, doc and texts. Each test signs up a user and stores addresses under
 * that user's uid. It then checks the live list, the add and edit dialog, the select result and
 * the delete mode. idle is called after each action whose Firestore write or read the following
 * assertions depend on.
 */
package com.daltato.gc.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.daltato.gc.model.Address2;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class AllAddressesTest extends Fixtures {

    /**
     * Set by each test from signUp; address() builds its path from it, so it must be assigned
     * first.
     */
    String uid;

    /**
     * Stores an address with only the street set, at Users/{uid}/Addresses/{id}.
     */
    void address(String id, String street) {
        Address2 a = new Address2();
        a.setStreetaddress(street);
        put("Users/" + uid + "/Addresses/" + id, a);
    }

    /**
     * Returns the row's select button, which reads "Delete" in view mode;
     * findViewHolderForAdapterPosition gives null for a row that is not laid out.
     */
    static Button button(AllAddresses screen, int row) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.select);
    }

    // The user's addresses listed live; the add dialog, most of a phone's width, stores a new
    // one, which then shows.
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listsLiveAndDialogAddsAddress() {
        uid = signUp("ann@x.in");
        address("a1", "1 Hill Rd");
        AllAddresses screen = start(AllAddresses.class, null);
        // A row reads as its street, then Edit, then Select.
        assertEquals(Arrays.asList("1 Hill Rd", "Edit", "Select"), texts(screen.findViewById(R.id.recyclerview)));

        screen.findViewById(R.id.addnew).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText street = dialog.findViewById(R.id.streetaddress);
        // A long street is typed first so the dialog's width and the field's room for it can be
        // checked before the real values go in.
        street.setText("221 Baker Street, Sector 17");
        idle();
        // For example, on a 360dp-wide screen the dialog must be wider than 270dp.
        assertTrue(dialog.getWindow().getDecorView().getWidth() > screen.getWindow().getDecorView().getWidth() * 3 / 4);
        float textWidth = Layout.getDesiredWidth(street.getText(), street.getPaint());
        // The field's inner width is its width less both total paddings; the text's desired width
        // must not exceed it, so the text fits without wrapping.
        assertTrue(textWidth <= street.getWidth() - street.getTotalPaddingLeft() - street.getTotalPaddingRight());
        street.setText("7 Lake St");
        ((EditText) dialog.findViewById(R.id.city)).setText("Nagpur");
        ((EditText) dialog.findViewById(R.id.pincode)).setText("440001");
        dialog.findViewById(R.id.addaddress).performClick();
        idle();
        assertEquals("Address added successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // Found by city, because the new document's id is generated and not known to the test.
        Task<QuerySnapshot> task = doc("Users/" + uid).collection("Addresses").whereEqualTo("city", "Nagpur").get();
        idle();
        Address2 stored = task.getResult().getDocuments().get(0).toObject(Address2.class);
        // State and country were left empty, so toString skips them.
        assertEquals("7 Lake St, Nagpur, 440001", stored.toString());
        assertTrue(texts(screen.findViewById(R.id.recyclerview)).contains("7 Lake St"));
    }

    // Without "isview" the button returns the address (1234); with it the button deletes the row.
    @Test
    public void selectReturnsAddressViewModeDeletes() {
        uid = signUp("ann@x.in");
        address("a1", "1 Hill Rd");
        address("a2", "7 Lake St");
        AllAddresses picker = start(AllAddresses.class, null);
        // Row 1 is the second seeded address, since a collection is returned in document id order.
        button(picker, 1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(1234, shadowOf(picker).getResultCode());
        // The id comes from the document id that the listener set, not from the stored fields.
        Address2 chosen = (Address2) shadowOf(picker).getResultIntent().getSerializableExtra("address");
        assertEquals("a2", chosen.getId());
        assertEquals("7 Lake St", chosen.getStreetaddress());

        AllAddresses viewer = start(AllAddresses.class, new Intent().putExtra("isview", true));
        assertEquals("Delete", button(viewer, 0).getText().toString());
        // Row 0 deletes the first document; the listener then drops it, leaving one row.
        button(viewer, 0).performClick();
        idle();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // Unlike select, delete keeps the screen open.
        assertFalse(viewer.isFinishing());
        assertFalse(read("Users/" + uid + "/Addresses/a1").exists());
        assertTrue(read("Users/" + uid + "/Addresses/a2").exists());
        assertEquals(Arrays.asList("7 Lake St", "Edit", "Delete"), texts(viewer.findViewById(R.id.recyclerview)));
        // Deleting the last row yields an empty snapshot, which shows the empty text.
        button(viewer, 0).performClick();
        idle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.empty).getVisibility());
    }

    // Edit opens the dialog on the address's own values and saves over the same entry; the list
    // stops following once the screen is gone.
    @Test
    public void editPrefillsAndUpdatesSameAddress() {
        uid = signUp("ann@x.in");
        address("a1", "1 Hill Rd");
        // Built through a controller rather than start, so that the test can destroy the activity
        // later.
        ActivityController<AllAddresses> controller = Robolectric.buildActivity(AllAddresses.class).setup();
        idle();
        AllAddresses screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is prefilled from that row's address.
        assertEquals("1 Hill Rd", ((EditText) dialog.findViewById(R.id.streetaddress)).getText().toString());
        ((EditText) dialog.findViewById(R.id.city)).setText("Pune");
        dialog.findViewById(R.id.addaddress).performClick();
        idle();
        // Written over a1 rather than as a new document, with the new city after the street.
        assertEquals("1 Hill Rd, Pune", read("Users/" + uid + "/Addresses/a1").toObject(Address2.class).toString());
        // Still one row, because the edit replaced the existing entry.
        assertEquals(1, list.getAdapter().getItemCount());
        // destroy removes the listener, so the address stored next never reaches the list.
        controller.destroy();
        address("a2", "7 Lake St");
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
