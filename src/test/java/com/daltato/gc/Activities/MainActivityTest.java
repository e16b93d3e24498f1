/*
 * Tests for the home screen: the location line, the main offer card, the three category rows, the
 * facts row and its zoom dialog, paging on drag, the offline retry screen, the stock check on item
 * taps, and the header buttons. row, next, names and drag are shared helpers that read rows,
 * consume started intents and fake a swipe. Geo is a Geocoder shadow that turns a stored lat/lng
 * into the address line "lat,lng" without any lookup. Data is seeded by path with the Fixtures
 * helpers before the screen starts.
 */
package com.daltato.gc.Activities;

import static android.content.Context.CONNECTIVITY_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.daltato.gc.adapters.MainItemAdapter;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.model.Offer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivityTest extends Fixtures {

    @Test
    public void homeShowsLocationMainOfferAndRows() {
        // One item in each of the three categories, one offer flagged mainOffer, and three facts.
        put("Inventory/Vegetables/Items/v1", item("v1", "Tomato", 40, 20, 0));
        put("Inventory/Fruits/Items/f1", item("f1", "Mango", 90, 10, 2));
        put("Inventory/Exotic Vegetables and Fruits/Items/e1", item("e1", "Kiwi", 150, 5, 1));
        Map<String, Object> offer = new HashMap<>();
        offer.put("title", "Weekend Sale");
        offer.put("description", "Ten off");
        offer.put("mainOffer", true);
        put("Offers/o1", offer);
        for (String f : new String[]{"a", "b", "c"}) put("Facts/" + f, new HashMap<>());

        MainActivity home = start(MainActivity.class, null);
        // A row taking focus, as at a start out of touch mode, leaves the screen at its top.
        home.vegetablesRecyclerView.requestFocus();
        idle();
        assertEquals(0, home.findViewById(R.id.main).getScrollY());
        // No lat/lng is stored in this test, so the location line shows its fallback text "Unable
        // to fetch loaction".
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "Unable to fetch loaction", "Weekend Sale", "Tomato", "Mango", "Kiwi")));
        // Starting the home screen sets the "subscribed" preference.
        assertTrue(home.getSharedPreferences("Green", 0).getBoolean("subscribed", false));

        // The offer card opens ViewOffer carrying the main offer, serialized.
        home.findViewById(R.id.offercard).performClick();
        Intent next = next(home);
        assertEquals(ViewOffer.class.getName(), next.getComponent().getClassName());
        assertEquals("Weekend Sale", ((Offer) next.getSerializableExtra("offer")).getTitle());

        RecyclerView facts = home.findViewById(R.id.factsRecyclerView);
        // Three facts are stored but only two show before any drag.
        assertEquals(2, facts.getAdapter().getItemCount());
        // Tapping a fact shows a dialog holding the photo_view zoom view.
        row(facts, 0).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing() && zoom.findViewById(R.id.photo_view) != null);
    }

    // Offline start shows the retry screen; retry toasts while offline, sets up once online.
    @Test
    public void offlineStartRetriesUntilOnline() {
        put("Inventory/Vegetables/Items/v1", item("v1", "Tomato", 40, 20, 0));
        // The active network is saved, then cleared to fake being offline, and restored later to
        // come back online.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = start(MainActivity.class, null);
        // Offline, the main content is hidden and only the retry layout is usable.
        assertEquals(View.GONE, home.findViewById(R.id.main).getVisibility());
        home.findViewById(R.id.retryLayout).performClick();
        assertEquals("Still not Connected !!!", getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        home.findViewById(R.id.retryLayout).performClick();
        idle();
        // Once online, one retry hides the no-network view and loads the rows.
        assertEquals(View.GONE, home.findViewById(R.id.nonet).getVisibility());
        assertTrue(texts(home.getWindow().getDecorView()).contains("Tomato"));
    }

    // First page is the 5 highest stocks, or two facts; on a phone too, a drag to the end
    // appends the next ones, once. A change to a loaded page adds no row twice, a first-page
    // change starts the row again, and the row stops following once the screen is gone.
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void rowPagesAfterDragToEnd() {
        // Stock is s*10, giving 10 to 70, so ordering by highest stock puts Veg7 first. The first
        // page of five holds Veg7 down to Veg3.
        for (int s = 1; s <= 7; s++) put("Inventory/Vegetables/Items/v" + s, item("v" + s, "Veg" + s, 10, s * 10, 0));
        for (String f : new String[]{"a", "b", "c", "d", "e"}) put("Facts/" + f, new HashMap<>());
        // Built through a controller so the test can destroy it later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity home = screen.get();
        RecyclerView veg = home.vegetablesRecyclerView;
        List<String> all = Arrays.asList("Veg7", "Veg6", "Veg5", "Veg4", "Veg3", "Veg2", "Veg1");
        assertEquals(all.subList(0, 5), names(home));
        // The first drag appends Veg2 and Veg1. The second finds nothing more and must add no
        // duplicates.
        for (int drag = 0; drag < 2; drag++) {
            drag(veg);
            assertEquals(all, names(home));
        }
        RecyclerView facts = home.findViewById(R.id.factsRecyclerView);
        drag(facts);
        // Five facts are stored: one drag takes the row from two to four.
        assertEquals(4, facts.getAdapter().getItemCount());

        // Changing v1, an item on the second page, must leave the seven names unchanged with no
        // row repeated.
        put("Inventory/Vegetables/Items/v1", item("v1", "Veg1", 11, 10, 0));
        assertEquals(all, names(home));
        // Changing v7, a first-page item, restarts the row at its first page of five. The later v1
        // change does not bring the second page back.
        put("Inventory/Vegetables/Items/v7", item("v7", "Veg7", 10, 75, 0));
        put("Inventory/Vegetables/Items/v1", item("v1", "Veg1", 12, 10, 0));
        assertEquals(all.subList(0, 5), names(home));
        screen.destroy();
        // v8 with stock 80 would head the first page, but the destroyed screen no longer follows
        // the row.
        put("Inventory/Vegetables/Items/v8", item("v8", "Veg8", 10, 80, 0));
        assertEquals(all.subList(0, 5), names(home));
    }

    // A card rebound to an item without a picture shows the placeholder, not the last picture.
    @Test
    public void cardWithoutPictureShowsPlaceholder() {
        BasketItem pictured = item("v1", "Tomato", 40, 20, 0);
        pictured.setPicUrl("file:///tomato.png");
        // The adapter is built directly, and one view holder is bound first to the pictured item
        // and then to Okra, as when a card is recycled.
        MainItemAdapter adapter = new MainItemAdapter(new ArrayList<>(Arrays.asList(pictured, item("v2", "Okra", 30, 5, 0))));
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        ImageView image = card.itemView.findViewById(R.id.imageView);
        // Drawables are compared by constant state because each getDrawable call returns a new
        // instance.
        assertEquals(RuntimeEnvironment.getApplication().getDrawable(R.drawable.nooofer).getConstantState(),
                image.getDrawable().getConstantState());
    }

    /**
     * Fakes a fast leftward swipe from x 300 to x -2000 within 20 ms at y 50, which scrolls the
     * row to its end. idle then lets the next page load.
     */
    static void drag(RecyclerView row) {
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, -2000, 50, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, -2000, 50, 0));
        idle();
    }

    // An item below 1 in stock is refused; at 1 it opens ItemDetails with its row title.
    @Test
    public void itemTapNeedsStock() {
        put("Inventory/Vegetables/Items/v1", item("v1", "Tomato", 40, 1, 0));
        // Okra's stock of 0.5 is below 1, so it is refused; Tomato, at exactly 1, is accepted.
        put("Inventory/Vegetables/Items/v2", item("v2", "Okra", 30, 0.5, 0));
        MainActivity home = start(MainActivity.class, null);
        // Position 1 is Okra, because the rows order by stock and 0.5 falls below 1.
        row(home.vegetablesRecyclerView, 1).performClick();
        assertEquals("Sorry, the item is out of stock", getTextOfLatestToast());
        assertNull(next(home));

        row(home.vegetablesRecyclerView, 0).performClick();
        Intent sent = next(home);
        assertEquals(ItemDetails.class.getName(), sent.getComponent().getClassName());
        assertEquals("Vegetables", sent.getStringExtra("title"));
        assertEquals("Tomato", ((BasketItem) sent.getSerializableExtra("item")).getName());
    }

    // Menu goes to login signed out, to the account signed in; header links and alerts.
    @Test
    public void headerRoutes() {
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.menu).performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        // Signing in between the two presses changes where the menu button leads.
        signUp("ann@example.com");
        home.findViewById(R.id.menu).performClick();
        assertEquals(MyAccount.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.customerSupport).performClick();
        // Customer support and the WhatsApp card both open ACTION_VIEW intents.
        assertEquals(Intent.ACTION_VIEW, next(home).getAction());
        home.findViewById(R.id.whatsappcard).performClick();
        assertEquals(Intent.ACTION_VIEW, next(home).getAction());
        home.findViewById(R.id.notifications).performClick();
        assertEquals("Notifications Coming Soon", getTextOfLatestToast());
    }

    // The location line is the geocoded address of the stored lat/lng.
    @Test
    @Config(shadows = Geo.class)
    public void locationFromStoredLatLng() {
        // commit writes synchronously, so the values are in place before the screen reads them at
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("Green", 0).edit()
                .putFloat("lat", 12.5f).putFloat("lng", 77.25f).commit();
        MainActivity home = start(MainActivity.class, null);
        // 12.5f and 77.25f are exact in binary, so they widen to the doubles 12.5 and 77.25 and
        // Geo prints "12.5,77.25".
        assertTrue(texts(home.getWindow().getDecorView()).contains("12.5,77.25"));
    }

    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, lat + "," + lng);
            return Collections.singletonList(a);
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * throws unless the row is on screen.
     */
    static View row(RecyclerView list, int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Consumes the next started intent; returns null when none was started.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Reads the activity's vegetableItems list directly, so unlike the view-based helpers it
     * counts items that are not on screen.
     */
    static List<String> names(MainActivity home) {
        List<String> out = new ArrayList<>();
        for (BasketItem i : home.vegetableItems) out.add(i.getName());
        return out;
    }
}
