package com.daltato.gc.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.daltato.gc.model.Offer;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivityTest extends Fixtures {

    @Test
    public void homeShowsLocationMainOfferAndRows() {
        put("Inventory/Vegetables/Items/v1", item("v1", "Tomato", 40, 20, 0));
        put("Inventory/Fruits/Items/f1", item("f1", "Mango", 90, 10, 2));
        put("Inventory/Exotic Vegetables and Fruits/Items/e1", item("e1", "Kiwi", 150, 5, 1));
        Map<String, Object> offer = new HashMap<>();
        offer.put("title", "Weekend Sale");
        offer.put("description", "Ten off");
        offer.put("mainOffer", true);
        put("Offers/o1", offer);

        MainActivity home = start(MainActivity.class, null);
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
                "Unable to fetch loaction", "Weekend Sale", "Tomato", "Mango", "Kiwi")));

        home.findViewById(R.id.offercard).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewOffer.class.getName(), next.getComponent().getClassName());
        assertEquals("Weekend Sale", ((Offer) next.getSerializableExtra("offer")).getTitle());
    }
}
