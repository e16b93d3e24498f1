/*
 * Robolectric tests for the screen that lists one category's items, seeding documents by path with
 * the Fixtures helpers put, read and doc, signing users up with signUp, and driving the screen
 * with start and idle. Each test reaches the screen either through the home screen's "View all"
 * button or by passing a "title" extra directly. It then checks the rendered rows, the toasts, the
 * basket documents written and the live basket count. The last test checks that the search box
 * filters the rows.
 */
package com.daltato.gc.Activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.daltato.gc.model.BasketItem;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tall screen lets the RecyclerView lay out every seeded row, because names and texts read
 * only attached children through getChildCount and getChildAt. Rows past the screen's bottom would
 * be missing from them.
 */
@Config(qualifiers = "h1000dp")
public class ItemsViewTest extends Fixtures {

    /**
     * Collects the text of each attached card's name view in display order, so only rows currently
     * laid out are counted.
     */
    static List<String> names(ItemsView list) {
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return out;
    }

    // "View all" lists the category by name; Add 1 fills the live basket count and basketEmpty;
    // a card opens ItemDetails.
    @Test
    public void viewAllListsCategoryAddsOneAndOpensDetails() {
        // Tomato is seeded before Onion, yet Onion is expected first, so the listing does not
        // follow insertion order. The Fruits item must not appear in the Vegetables list.
        put("Inventory/Vegetables/Items/v2", item("v2", "Tomato", 40, 20, 0));
        put("Inventory/Vegetables/Items/v1", item("v1", "Onion", 30, 8, 0));
        put("Inventory/Fruits/Items/f1", item("f1", "Mango", 90, 10, 2));
        String uid = signUp("a@b.in");
        // basketEmpty starts true so the test can watch the screen flip it to false and back.
        put("Users/" + uid, Collections.singletonMap("basketEmpty", true));
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.vegetablesViewAll).performClick();
        // The intent the home screen started for a result is what carries the category title into
        // this screen.
        ItemsView list = start(ItemsView.class, shadowOf(home).getNextStartedActivityForResult().intent);
        TextView count = list.findViewById(R.id.count);
        assertEquals("0", count.getText().toString());
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        // texts flattens each card's texts in order: name, price per Kg, stock left, and button
        // label.
        assertEquals(asList("Onion", "₹ 30.0 / Kg", "8 Kgs are left in stock", "Add 1 Kg",
                "Tomato", "₹ 40.0 / Kg", "20 Kgs are left in stock", "Add 1 Kg"), texts(rv));

        // Adding from Onion (price 30, stock 8) should write a basket line with price 30 and stock
        // 7, that is 8 minus the 1 Kg added.
        rv.getChildAt(0).findViewById(R.id.add).performClick();
        idle();
        assertEquals("Added to Basket", getTextOfLatestToast());
        DocumentSnapshot line = read("Users/" + uid + "/Basket/v1");
        assertEquals("Vegetables | Quantity 1 Kg", line.getString("rquantity"));
        assertEquals(30.0, line.getDouble("price"), 0);
        assertEquals(7.0, line.getDouble("stock"), 0);
        assertEquals("1", count.getText().toString());
        assertEquals(false, read("Users/" + uid).get("basketEmpty"));

        // Tapping the second card (Tomato) must start ItemDetails for a result with request code
        // 1234, the category title and the serialized item.
        rv.getChildAt(1).performClick();
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ItemDetails.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1234, next.requestCode);
        assertEquals("Vegetables", next.intent.getStringExtra("title"));
        assertEquals("Tomato", ((BasketItem) next.intent.getSerializableExtra("item")).getName());

        // Deleting the basket line from outside the screen must bring the count back to 0 and set
        // basketEmpty true again. This shows the screen follows the live basket both ways.
        doc("Users/" + uid + "/Basket/v1").delete();
        idle();
        assertEquals("0", count.getText().toString());
        assertEquals(true, read("Users/" + uid).get("basketEmpty"));
    }

    // Opened signed out, the count follows only the user now signed in, and nothing once the screen is gone.
    @Test
    public void basketCountFollowsCurrentUserUntilScreenGoes() {
        // Built through a controller rather than start, so the test can destroy it later. It
        // starts with no user signed in.
        ActivityController<ItemsView> screen = Robolectric.buildActivity(ItemsView.class, new Intent().putExtra("title", "Fruits")).setup();
        idle();
        TextView count = screen.get().findViewById(R.id.count);
        String first = signUp("a@b.in");
        put("Users/" + first + "/Basket/f1", item("f1", "Mango", 90, 10, 2));
        assertEquals("1", count.getText().toString());
        // After switching to a second user, a write to the first user's basket must leave the
        // count at 0, because only the current user's basket is followed.
        FirebaseAuth.getInstance().signOut();
        String second = signUp("c@d.in");
        put("Users/" + first + "/Basket/f2", item("f2", "Kiwi", 20, 10, 1));
        assertEquals("0", count.getText().toString());

        // Once the screen is destroyed, neither a basket write for the current user nor a new
        // Fruits inventory item may change the count or fill the empty list.
        screen.destroy();
        put("Users/" + second + "/Basket/f1", item("f1", "Mango", 90, 10, 2));
        put("Inventory/Fruits/Items/f1", item("f1", "Mango", 90, 10, 2));
        assertEquals("0", count.getText().toString());
        assertEquals(0, ((RecyclerView) screen.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    // The search keeps names containing the trimmed query in any case; clearing it restores all.
    @Test
    public void searchFiltersByTrimmedNameIgnoringCase() {
        put("Inventory/Fruits/Items/f1", item("f1", "Apple", 90, 10, 0));
        put("Inventory/Fruits/Items/f2", item("f2", "Banana", 50, 10, 2));
        put("Inventory/Fruits/Items/f3", item("f3", "Pineapple", 60, 10, 1));
        ItemsView list = start(ItemsView.class, new Intent().putExtra("title", "Fruits"));
        TextView search = list.findViewById(R.id.searchText);
        // " APP " is trimmed to "APP" and matched as a case-insensitive substring: it keeps
        // "Apple" and "Pineapple" and drops "Banana".
        search.setText(" APP ");
        idle();
        assertEquals(asList("Apple", "Pineapple"), names(list));
        search.setText("");
        idle();
        assertEquals(asList("Apple", "Banana", "Pineapple"), names(list));
    }
}
