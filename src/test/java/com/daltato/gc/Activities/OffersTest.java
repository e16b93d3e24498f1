/*
 * Checks that the offers list follows the Offers collection while OffersActivity is alive and
 * stops once it is destroyed. It also checks that ViewOffer shows the offer it was sent, or closes
 * without one. Documents go in through put, which drains the main looper so snapshot listeners
 * have delivered before each assertion.
 */
package com.daltato.gc.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

public class OffersTest extends Fixtures {

    @Test
    public void offersListedLiveAndOneOpens() {
        // Written before the screen starts, so it comes in the first snapshot.
        put("Offers/o1", Map.of("title", "Weekend Sale", "description", "Ten off"));
        ActivityController<OffersActivity> controller = Robolectric.buildActivity(OffersActivity.class).setup();
        idle();
        OffersActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Written after start; it must arrive through the live listener and be listed after o1.
        put("Offers/o2", Map.of("title", "Fruit Fiesta", "description", "Two for one"));
        assertEquals(Arrays.asList("Weekend Sale", "Fruit Fiesta"), texts(list));

        // Position 1 is Fruit Fiesta. The intent this tap starts is replayed into ViewOffer below.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        ViewOffer offer = start(ViewOffer.class, sent);
        assertEquals(Arrays.asList("Fruit Fiesta", "Two for one"), texts(offer.getWindow().getDecorView()));
        // Once the screen is gone the list no longer follows the offers.
        controller.destroy();
        put("Offers/o3", Map.of("title", "Late", "description", "After"));
        // The list reference outlives the activity; the count staying at 2 after o3 shows the
        // listener was removed.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    // Without an offer extra the screen says "Error" and closes.
    @Test
    public void missingOfferCloses() {
        // The intent names the screen but carries no offer extra.
        ViewOffer offer = start(ViewOffer.class, new Intent(RuntimeEnvironment.getApplication(), ViewOffer.class));
        assertEquals("Error", getTextOfLatestToast());
        assertTrue(offer.isFinishing());
    }
}
