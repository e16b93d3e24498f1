/*
 * Robolectric tests for ItemDetails, opened with a category title and a BasketItem from
 * Fixtures.item. They check the shown details, the price shown for a chosen quantity, the refusals
 * that come before any basket write, and the write itself under Users/{uid}/Basket. They also
 * check the paged row of related items from the same Inventory category.
 */
package com.daltato.gc.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.daltato.gc.model.BasketItem;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ItemDetailsTest extends Fixtures {

    /**
     * The title extra also names the category that appears in the stored basket line.
     */
    static ItemDetails open(BasketItem item) {
        return start(ItemDetails.class, new Intent().putExtra("title", "Vegetables").putExtra("item", item));
    }

    /**
     * Changes the spinner, lets pending work run so the price is updated, and returns the price
     * text read after that selection.
     */
    static String select(ItemDetails d, int spinner, int position) {
        ((Spinner) d.findViewById(spinner)).setSelection(position);
        idle();
        return text(d, R.id.price);
    }

    static String text(ItemDetails d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // Details show the item; kg + gm price the line; Add stores it; the basket count opens the basket.
    @Test
    public void weightPickIsPricedAndAddedToBasket() {
        String uid = signUp("a@b.in");
        BasketItem tomato = item("v1", "Tomato", 40, 5, 0);
        tomato.setNutrionalfact("Rich in lycopene");
        ItemDetails d = open(tomato);
        assertEquals("Tomato", text(d, R.id.name));
        assertEquals("Rich in lycopene", text(d, R.id.fact));
        assertEquals("Only 5 Kgs are left in stock", text(d, R.id.stock));
        // Position 1 on the Kg spinner is 1 Kg and position 1 on the gm spinner is 250 gm; at 40
        // per Kg, 1.25 Kg costs 50.00.
        select(d, R.id.spinnerKg, 1);
        assertEquals("MRP. ₹ 50.00 for 1 Kg 250 gm ", select(d, R.id.spinnergm, 1));

        d.findViewById(R.id.add).performClick();
        idle();
        assertEquals("Added to Basket", getTextOfLatestToast());
        DocumentSnapshot line = read("Users/" + uid + "/Basket/v1");
        // The stored price is the line total of 50, not the price per Kg.
        assertEquals(50.0, line.getDouble("price"), 0);
        assertEquals("Vegetables | Quantity 1.25 Kg", line.getString("rquantity"));
        // The basket count reads 1 once this single line is stored.
        assertEquals("1", text(d, R.id.count));

        d.findViewById(R.id.count).performClick();
        assertEquals(BasketActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // Opening the basket also finishes this screen.
        assertTrue(d.isFinishing());
    }

    // Count types show one spinner priced per unit, plural above 1; dozens pick from 1-5.
    @Test
    public void countSpinnerPrices() {
        ItemDetails d = open(item("p1", "Lemon", 10, 20, 1));
        // For this item type the Kg and gm layout is hidden and the single value spinner is used
        // instead.
        assertFalse(d.findViewById(R.id.kggmlayout).isShown());
        assertEquals("Piece", text(d, R.id.unittext));
        // Position 2 means 3 pieces, so 3 × 10 = 30.00, with the plural unit.
        assertEquals("MRP. ₹ 30.00 for 3 Pieces", select(d, R.id.spinnervalue, 2));
        assertEquals("MRP. ₹ 10.00 for 1 Piece", select(d, R.id.spinnervalue, 0));

        d = open(item("p2", "Banana", 60, 20, 2));
        // For dozens the spinner offers 5 entries, 1 to 5; position 4 gives 5 × 60 = 300.00.
        assertEquals(5, ((Spinner) d.findViewById(R.id.spinnervalue)).getCount());
        assertEquals("MRP. ₹ 300.00 for 5 Dozens", select(d, R.id.spinnervalue, 4));
    }

    // Add is refused signed out, above the stock and at zero quantity; nothing is stored.
    @Test
    public void addRefusals() {
        // This item has a stock of 1.
        ItemDetails d = open(item("v1", "Tomato", 40, 1, 0));
        // The pick is made while signed out, so the add is refused and LoginActivity is started.
        select(d, R.id.spinnergm, 1);
        d.findViewById(R.id.add).performClick();
        assertEquals("Please Login/SignUp first", getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        String uid = signUp("a@b.in");
        // Once signed in, the same pick reaches the stock check, and its message is shown.
        d.findViewById(R.id.add).performClick();
        assertEquals("Sorry that much quantity is not available, Kindly reduce the quantity and try again",
                getTextOfLatestToast());
        // 0 Kg with 0 gm is a zero quantity, which is refused with its own message.
        select(d, R.id.spinnerKg, 0);
        select(d, R.id.spinnergm, 0);
        d.findViewById(R.id.add).performClick();
        assertEquals("Please Select valid quantity", getTextOfLatestToast());
        // None of the three refusals wrote the basket line.
        assertFalse(read("Users/" + uid + "/Basket/v1").exists());
    }

    // The related items row shows 5 by stock and loads the next ones after a drag to its end;
    // a later change to a loaded page adds no row twice, and the row stops following once the screen is gone.
    @Test
    public void relatedRowPagesOnDrag() {
        // Seven related items with stocks 10 to 16, more than the first page of 5.
        for (int i = 0; i < 7; i++) put("Inventory/Vegetables/Items/r" + i, item("r" + i, "Item " + i, 10, 10 + i, 1));
        ActivityController<ItemDetails> screen = Robolectric.buildActivity(ItemDetails.class,
                new Intent().putExtra("title", "Vegetables").putExtra("item", item("v1", "Tomato", 40, 5, 0))).setup();
        idle();
        ItemDetails d = screen.get();
        RecyclerView rv = d.findViewById(R.id.recyclerview);
        assertEquals(5, rv.getAdapter().getItemCount());
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 300 to -1000 carries the row to its end, which loads the next
        // page.
        for (int x : new int[]{300, 250, 100, -200, -600, -1000})
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 50, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -1000, 50, 0));
        idle();
        // The remaining 2 items join the first 5.
        assertEquals(7, rv.getAdapter().getItemCount());
        // Only r0's price changes, and the count must stay at 7.
        put("Inventory/Vegetables/Items/r0", item("r0", "Item 0", 12, 10, 1));
        assertEquals(7, rv.getAdapter().getItemCount());

        screen.destroy();
        // After destroy, a newly stored item must not reach the row.
        put("Inventory/Vegetables/Items/r9", item("r9", "Item 9", 10, 99, 1));
        assertEquals(7, rv.getAdapter().getItemCount());
    }
}
