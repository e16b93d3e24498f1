/*
 * Tests OrderView on one stored order built by open. open signs up, writes the order under Orders/
 * and its oid, then starts the screen with the order as a serializable extra plus the orderbooked
 * flag. The status picks which progress dots are lit and whether Cancel is shown. review=true
 * makes the screen prompt for a review on start, and booked=true sends back navigation to
 * MainActivity. Cancel and review results are checked by re-reading the stored document.
 */
package com.daltato.gc.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.daltato.gc.model.Address2;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.model.Order;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class OrderViewTest extends Fixtures {

    /**
     * Order built by the last open call, kept so a test can re-read its document.
     */
    Order order;

    /**
     * status, review and booked go straight into the order and the intent. Delivery mode 0 is
     * expected to show as "EXPRESS  Delivery". The two items are Tomato (sell type 0) and Mango
     * (sell type 2).
     */
    OrderView open(int status, boolean review, boolean booked) {
        String uid = signUp("a@b.co");
        order = new Order();
        order.setOid("20240101100000 " + uid);
        order.setUid(uid);
        order.setTitle("Vegetables  Fruits  ");
        order.setPrice("130.0");
        order.setDate(new Date());
        order.setStatus(status);
        order.setReview(review);
        order.setDeliveryMode(0);
        Address2 address = new Address2();
        address.setStreetaddress("12 Mall Road, Ludhiana");
        order.setAddress(address);
        ArrayList<BasketItem> items = new ArrayList<>(Arrays.asList(item("v1", "Tomato", 40, 9, 0), item("f1", "Mango", 90, 9, 2)));
        for (BasketItem item : items) item.setPicUrl(null);
        order.setItems(items);
        put("Orders/" + order.getOid(), order);
        // Also stored in Firestore, so cancel and review have a document to update.
        return start(OrderView.class, new Intent().putExtra("order", order).putExtra("orderbooked", booked));
    }

    /**
     * Robolectric records the resource an ImageView's drawable was created from; comparing it with
     * R.drawable.greendot tells whether a stage is lit.
     */
    int dot(OrderView a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Class name of the next started activity; it throws NullPointerException if nothing was
     * started.
     */
    String next(OrderView a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    // Order details, items and progress dots; back after a fresh booking opens MainActivity.
    @Test
    public void showsOrderWithProgressAndBackToHome() {
        // Status 2: the in-process and out-for-delivery dots are lit, delivered is not, and Cancel
        // is hidden.
        OrderView a = open(2, false, true);
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("Order No: 20240101100000 ",
                "Vegetables  Fruits  ", "\u20b9 130.0", "EXPRESS  Delivery", "12 Mall Road, Ludhiana", "Tomato")));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(R.drawable.greendot, dot(a, R.id.inprocessdot));
        assertEquals(R.drawable.greendot, dot(a, R.id.outfordot));
        assertFalse(R.drawable.greendot == dot(a, R.id.delivereddot));
        assertEquals(View.GONE, a.findViewById(R.id.cancel).getVisibility());

        // booked was true, so back must open MainActivity and finish this screen.
        a.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    // Guards Cancel: status 4 and cancelDate stored, then back to MainActivity.
    @Test
    public void cancelSetsStatusFourAndCancelDate() {
        // Status 0 is an order that still shows Cancel.
        OrderView a = open(0, false, false);
        a.findViewById(R.id.cancel).performClick();
        idle();
        DocumentSnapshot stored = read("Orders/" + order.getOid());
        // getDouble reads the stored number whether it came back as a long or a double; the delta
        // of 0 demands exactly 4.
        assertEquals(4, stored.getDouble("status"), 0);
        assertNotNull(stored.get("cancelDate"));
        assertEquals("Order Cancelled Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    // Guards the review prompt: text and rating stored, review cleared.
    @Test
    public void reviewPromptStoresTextAndRating() {
        // Status 3 with a pending review, so the dialog opens during start.
        open(3, true, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.reviewtext)).setText("Fresh");
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        dialog.findViewById(R.id.submit).performClick();
        idle();
        DocumentSnapshot stored = read("Orders/" + order.getOid());
        assertEquals("Fresh", stored.getString("reviewtext"));
        assertEquals(5, stored.getDouble("reviewValue"), 0);
        assertEquals(false, stored.get("review"));
        assertEquals("Thanks for Review", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
