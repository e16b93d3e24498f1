/*
 * Tests SearchActivity's trending list and the path from a tapped term to SearchProduct's matches
 * across inventory categories. The trending list is built from the Stats/Search document's items
 * map of term to count. Tapping a term starts SearchProduct for a result. From those results a
 * product can be added to the basket or opened in ItemDetails. A cancelled result then finishes
 * the search screen.
 */
package com.daltato.gc.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTest extends Fixtures {

    // Twelve terms in, the ten most searched out, highest first.
    @Test
    @Config(qualifiers = "h1500dp")
    public void trendingShowsTenHighestInOrder() {
        // Term and count pairs, flattened; the loop below takes them two at a time.
        Object[] counts = {"kiwi", 3, "tomato", 40, "onion", 25, "apple", 1, "mango", 33, "okra", 7,
                "garlic", 12, "lemon", 18, "potato", 31, "grapes", 2, "banana", 9, "carrot", 15};
        Map<String, Object> items = new HashMap<>();
        for (int i = 0; i < counts.length; i += 2) items.put((String) counts[i], counts[i + 1]);
        put("Stats/Search", Collections.singletonMap("items", items));
        SearchActivity search = start(SearchActivity.class, null);
        // Ordered by count: tomato 40, mango 33, potato 31, onion 25, lemon 18, carrot 15, garlic
        // 12, banana 9, okra 7, kiwi 3. apple (1) and grapes (2) fall outside the ten.
        assertEquals(Arrays.asList("tomato", "mango", "potato", "onion", "lemon", "carrot", "garlic", "banana",
                "okra", "kiwi"), texts(search.findViewById(R.id.recyclerview)));
    }

    // A trending term opens its matching products (addable, openable); coming back closes the search.
    @Test
    public void trendingTermFindsProductsAndClosesSearch() {
        // Signed in, so the add button below succeeds.
        String uid = signUp("ann@x.in");
        put("Stats/Search", Collections.singletonMap("items", Collections.singletonMap("tomato", 5)));
        put("Inventory/Vegetables/Items/v1", item("v1", "Tomato", 40, 20, 0));
        put("Inventory/Vegetables/Items/v2", item("v2", "Onion", 30, 20, 0));
        // Another category; "tomato" must find both "Tomato" and "Cherry tomato", so the match
        // ignores case and finds the term inside longer names, while "Onion" is left out.
        put("Inventory/Exotic Vegetables and Fruits/Items/e1", item("e1", "Cherry tomato", 120, 5, 3));
        SearchActivity search = start(SearchActivity.class, null);
        ((RecyclerView) search.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        // Taps the single trending term, the list's first child.
        ShadowActivity.IntentForResult sent = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(4, sent.requestCode);
        assertEquals(SearchProduct.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals("tomato", sent.intent.getStringExtra("search"));

        SearchProduct products = start(SearchProduct.class, sent.intent);
        List<String> shown = texts(products.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Tomato", "Cherry tomato")));
        assertFalse(shown.contains("Onion"));
        assertEquals(View.GONE, products.findViewById(R.id.empty).getVisibility());
        // Tomato is the only vegetable match, so it is the first row of the vegetables list.
        View row = ((RecyclerView) products.findViewById(R.id.vegetablesrecyclerview)).getChildAt(0);
        row.findViewById(R.id.add).performClick();
        idle();
        assertEquals("Added to Basket", ShadowToast.getTextOfLatestToast());
        // The basket copy's rquantity joins the category with "Quantity 1 Kg" for this sell-type-0
        // item.
        assertEquals("Vegetables | Quantity 1 Kg", read("Users/" + uid + "/Basket/v1").getString("rquantity"));
        row.findViewById(R.id.itemcard).performClick();
        Intent details = shadowOf(products).getNextStartedActivityForResult().intent;
        assertEquals(ItemDetails.class.getName(), details.getComponent().getClassName());
        // The title extra carries the category, not the product name.
        assertEquals("Vegetables", details.getStringExtra("title"));

        // Simulates SearchProduct returning RESULT_CANCELED; the search screen must then finish
        // with its own result code set to 4.
        shadowOf(search).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(search.isFinishing());
        assertEquals(4, shadowOf(search).getResultCode());
    }
}
