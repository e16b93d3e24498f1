/*
 * Tests the item rows ItemsView shows for the category passed as the title extra. Adding while
 * signed out must send the user to login. Adding while signed in must copy the item into the
 * user's Basket. An out-of-stock item must offer a notify button, which records the device token
 * per user under OutNotify and the item id.
 */
package com.daltato.gc.adapters;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltato.gc.Activities.ItemsView;
import com.daltato.gc.Activities.LoginActivity;
import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

public class ItemAdapterTest extends Fixtures {

    /**
     * The list's i-th laid-out child; null if that row was not created.
     */
    static View row(ItemsView list, int i) {
        return ((RecyclerView) list.findViewById(R.id.recyclerview)).getChildAt(i);
    }

    // "Add 1" is refused signed out; the last unit (stock 1) is added; an out-of-stock card offers notify instead of add.
    @Test
    public void addRefusalsAndOutOfStockCard() {
        // Kiwi has a single unit left; Lime has stock 0 and sell type 3.
        put("Inventory/Fruits/Items/f1", item("f1", "Kiwi", 20, 1, 1));
        put("Inventory/Fruits/Items/f2", item("f2", "Lime", 5, 0, 3));
        ItemsView list = start(ItemsView.class, new Intent().putExtra("title", "Fruits"));
        // No one is signed in yet, because freshFirebase reset auth.
        row(list, 0).findViewById(R.id.add).performClick();
        assertEquals("Please Login/Register first", getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        String uid = signUp("a@b.in");
        row(list, 0).findViewById(R.id.add).performClick();
        idle();
        assertEquals("Added to Basket", getTextOfLatestToast());
        // The basket copy's stock is 0 after the single unit is taken.
        assertEquals(0.0, read("Users/" + uid + "/Basket/f1").getDouble("stock"), 0);

        View lime = row(list, 1);
        // Sell type 3 shows as Pack, and zero stock swaps the add control for the notify text.
        assertEquals(asList("Lime", "₹ 5.0 / Pack", "0 Pack is left in stock", "Out of stock - Notify me"), texts(lime));
        assertTrue(lime.findViewById(R.id.outstock).isShown());
    }

    // Asking twice leaves one OutNotify entry: this user's uid -> this device's token.
    @Test
    public void notifyMeStoresOneTokenPerUser() {
        put("Inventory/Fruits/Items/f2", item("f2", "Lime", 5, 0, 3));
        String uid = signUp("a@b.in");
        ItemsView list = start(ItemsView.class, new Intent().putExtra("title", "Fruits"));
        // Tapped twice; the stored map must still hold one entry, keyed by uid.
        for (int i = 0; i < 2; i++) {
            row(list, 0).findViewById(R.id.notify).performClick();
            idle();
            assertEquals("Thank you we ll notify you soon", getTextOfLatestToast());
        }
        // The hashMap field must map exactly this uid to this device's token.
        assertEquals(singletonMap(uid, FirebaseInstanceId.getInstance().getToken()),
                read("OutNotify/f2").get("hashMap"));
    }
}
