/*
 * Exercises MyOrders and its order rows against orders written by the order helper. The helper
 * keys each order as stamp, space, uid and stores the uid as a field. Tests mix the signed-in
 * user's orders with another user's to check filtering, then read row texts from the RecyclerView.
 * Writes made after the screen starts check that the list updates live and stops once the screen
 * is destroyed. They also check that status and cancel date drive each row's text, and that a
 * pending review flag raises a single review dialog.
 */
package com.daltato.gc.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.model.Order;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class MyOrdersTest extends Fixtures {

    /**
     * Builds and stores an order under Orders/"stamp uid", with a fixed price of "120.0". lines
     * sets how many basket items it has, named title0, title1 and so on, and review marks it as
     * awaiting a review. The first test expects the later stamp to be listed first.
     */
    Order order(String stamp, String uid, String title, int lines, boolean review) {
        Order o = new Order();
        o.setOid(stamp + " " + uid);
        o.setUid(uid);
        o.setTitle(title);
        o.setPrice("120.0");
        o.setDate(new Date());
        o.setReview(review);
        ArrayList<BasketItem> items = new ArrayList<>();
        for (int i = 0; i < lines; i++) {
            items.add(item("i" + i, title + i, 40, 10, 0));
            items.get(i).setPicUrl(null);
        }
        o.setItems(items);
        put("Orders/" + o.getOid(), o);
        return o;
    }

    /**
     * Item view of the bound holder at position; findViewHolderForAdapterPosition returns null for
     * a row not laid out, so this then throws NullPointerException.
     */
    View row(MyOrders a, int position) {
        return ((RecyclerView) a.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    // Empty view, then the user's orders live, newest first; tapping opens OrderView;
    // the list stops following once the screen is gone.
    @Test
    public void listsOwnOrdersLiveNewestFirst() {
        String uid = signUp("a@b.co");
        ActivityController<MyOrders> screen = Robolectric.buildActivity(MyOrders.class).setup();
        idle();
        MyOrders a = screen.get();
        // Before any order exists, the empty view shows its message.
        assertTrue(texts(a.findViewById(R.id.empty)).contains("No orders yet"));

        order("20240101100000", uid, "Tomato", 1, false);
        order("20240102100000", uid, "Mango", 1, false);
        // Same collection but a different uid; it must not be listed, so the count below is 2, not
        // 3.
        order("20240103100000", "someoneElse", "Kiwi", 1, false);
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // Row 0 is the Mango order, which has the later stamp. Its first text is "Order no." plus
        // the part of the oid before the space, then padding and the rupee price.
        assertEquals(Arrays.asList("Order no.20240102100000          \u20b9 120.0", "Purchase of Mango"),
                texts(row(a, 0)).subList(0, 2));
        assertTrue(texts(row(a, 1)).contains("Purchase of Tomato"));

        // Tapping a row passes the whole Order as the serializable "order" extra.
        row(a, 0).performClick();
        Order opened = (Order) shadowOf(a).getNextStartedActivity().getSerializableExtra("order");
        assertEquals("20240102100000 " + uid, opened.getOid());
        screen.destroy();
        // Written after destroy; the orders field staying at 2 shows the screen stopped following
        // the collection.
        order("20240104100000", uid, "Okra", 1, false);
        assertEquals(2, a.orders.size());
    }

    // Guards OrderAdapter's status text for each code 0-5 and the two-item preview.
    @Test
    public void statusTextPerCodeAndTwoItemPreview() {
        String uid = signUp("a@b.co");
        // Three items, but the row's nested list must preview only the first two.
        Order o = order("20240101100000", uid, "Tomato", 3, false);
        MyOrders a = start(MyOrders.class, null);
        assertEquals(2, ((RecyclerView) row(a, 0).findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertTrue(texts(row(a, 0)).containsAll(Arrays.asList("Tomato0", "Tomato1")));
        assertFalse(texts(row(a, 0)).contains("Tomato2"));

        // Indexed by status code; codes 4 and 5 are the two cancelled states.
        String[] shown = {"Order Placed", "In Process", "Out For Delivery", "Delivered", "Order Cancelled by you",
                "Order Cancelled by Meadowbrook Foods"};
        for (int status = 0; status < 6; status++) {
            // update takes field/value pairs. cancelDate is set only for codes 4 and 5 and cleared
            // to null otherwise. The row's date line must start with "Cancel Date :" in exactly
            // those cases.
            doc("Orders/" + o.getOid()).update("status", status, "cancelDate", status > 3 ? new Date() : null);
            idle();
            assertEquals(shown[status], ((TextView) row(a, 0).findViewById(R.id.orderstatus)).getText().toString());
            assertEquals(status > 3, ((TextView) row(a, 0).findViewById(R.id.date)).getText().toString().startsWith("Cancel Date :"));
        }
    }

    // Guards the review prompt: shown once for pending reviews, stores text and rating.
    @Test
    public void pendingReviewPromptsOnceAndStoresReview() {
        String uid = signUp("a@b.co");
        // Both orders are pending review, yet only one prompt may appear, and its answer must land
        // on the newest order, Mango.
        order("20240101100000", uid, "Tomato", 1, true);
        Order newest = order("20240102100000", uid, "Mango", 1, true);
        start(MyOrders.class, null);
        // The single dialog opened during start.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.reviewtext)).setText("Fresh");
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        dialog.findViewById(R.id.submit).performClick();
        idle();
        DocumentSnapshot stored = read("Orders/" + newest.getOid());
        assertEquals("Fresh", stored.getString("reviewtext"));
        assertEquals(4, stored.getDouble("reviewValue"), 0);
        // The review flag is stored back as false, so this order is no longer pending.
        assertEquals(false, stored.get("review"));
        assertFalse(dialog.isShowing());
        // Only one dialog was ever shown, although two orders had review set.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
