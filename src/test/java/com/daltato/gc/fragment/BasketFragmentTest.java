/*
 * Drives BasketActivity under Robolectric against basket lines and a coupon document written
 * through the fixture helpers. It then checks the shown total, the coupon text, the address round
 * trip through AllAddresses, the order document and the intent that opens OrderView. Every test
 * but the signed-out one signs up before writing lines, because line() builds its document path
 * from uid. chooseAddress empties the started-activity queue, so later intent checks see only what
 * followed the address choice.
 */
package com.daltato.gc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daltato.gc.Activities.AllAddresses;
import com.daltato.gc.Activities.BasketActivity;
import com.daltato.gc.Activities.LoginActivity;
import com.daltato.gc.Activities.OrderView;
import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.daltato.gc.model.Address2;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.model.Order;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BasketFragmentTest extends Fixtures {

    String uid;

    /**
     * Writes the coupon fields as doubles under Coupons/Coupon before the screen starts. The
     * assertions treat them as a percentage discount, a cap on the saving and a minimum basket
     * total, as traced in the coupon test.
     */
    BasketActivity basket(double discount, double maxAmount, double minOrder) {
        uid = signUp("a@b.co");
        Map<String, Object> coupon = new HashMap<>();
        coupon.put("discount", discount);
        coupon.put("maxAmount", maxAmount);
        coupon.put("minOrder", minOrder);
        put("Coupons/Coupon", coupon);
        return start(BasketActivity.class, null);
    }

    /**
     * Reusing an id writes over the earlier line. The coupon test relies on this when it raises
     * line b from 200 to 700.
     */
    void line(String id, String name, double price) {
        BasketItem line = item(id, name, price, 10, 0);
        line.setRquantity(name + " | Quantity 1 Kg");
        line.setPicUrl(null);
        put("Users/" + uid + "/Basket/" + id, line);
    }

    String text(BasketActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the given button and checks that it asked AllAddresses for a result. It then answers
     * with an Address2 that carries only the street, under the "address" extra.
     */
    void chooseAddress(BasketActivity a, int button, String street) {
        a.findViewById(button).performClick();
        Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Dropping the AllAddresses intent keeps later getNextStartedActivity checks from seeing
        // it, such as the null check after a refused address.
        shadowOf(a).clearNextStartedActivities();
        assertEquals(AllAddresses.class.getName(), sent.getComponent().getClassName());
        Address2 address = new Address2();
        address.setStreetaddress(street);
        shadowOf(a).receiveResult(sent, 1234, new Intent().putExtra("address", address));
        idle();
    }

    // Basket lines and total, address, Place Order writes the order and opens OrderView.
    @Test
    public void checkoutPlacesOrderAndOpensOrderView() {
        // The basket is 40 + 90 = 130, which is below the 1000 minimum, so no saving applies and
        // the total shows 130.
        BasketActivity a = basket(10, 50, 1000);
        line("v1", "Tomato", 40);
        line("f1", "Mango", 90);
        assertTrue(texts(a.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("Tomato", "Mango")));
        assertEquals("Basket Total: \u20b9 130", text(a, R.id.total));

        // The first click on checkout asks for an address; once one is chosen, the same button
        // reads Place Order.
        chooseAddress(a, R.id.checkout, "12 Mall Road, Ludhiana");
        assertEquals("Place Order", text(a, R.id.checkout));
        a.findViewById(R.id.checkout).performClick();
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderView.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("orderbooked", false));
        String oid = ((Order) next.getSerializableExtra("order")).getOid();
        // The order id is 14 digits, a space, then the buyer's uid.
        assertTrue(oid, oid.matches("\\d{14} " + uid));
        DocumentSnapshot order = read("Orders/" + oid);
        assertEquals(0, order.getDouble("status"), 0);
        assertEquals(uid, order.getString("uid"));
        // The order document keeps the price as text, formatted as a double.
        assertEquals("130.0", order.getString("price"));
        assertEquals(2, order.toObject(Order.class).getItems().size());
        assertTrue(a.isFinishing());
    }

    // Guards the coupon: from minOrder inclusive, capped at maxAmount, gone below minOrder after a line is removed.
    @Test
    public void couponAppliesFromMinOrderUpToMaxAmount() {
        // 300 + 200 = 500 meets the 500 minimum and 10% gives 50, under the 60 cap, so the total
        // shows 450. Raising b to 700 gives 1000; 10% is 100, capped to 60, so the total shows
        // 940.
        BasketActivity a = basket(10, 60, 500);
        line("a", "Tomato", 300);
        line("b", "Mango", 200);
        assertEquals("Basket Total: \u20b9 450", text(a, R.id.total));
        assertTrue(text(a, R.id.coupon).contains("You Saved : 50.0"));
        line("b", "Mango", 700);
        assertEquals("Basket Total: \u20b9 940", text(a, R.id.total));
        assertTrue(text(a, R.id.coupon).contains("You Saved : 60.0"));

        RecyclerView rows = a.findViewById(R.id.recyclerView);
        // Row 1 is line b, as the check on its document confirms. Deleting it leaves 300, under
        // the minimum, so the coupon text turns into the delivery message.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        idle();
        assertEquals("Basket Updated", ShadowToast.getTextOfLatestToast());
        assertFalse(read("Users/" + uid + "/Basket/b").exists());
        assertEquals("Basket Total: \u20b9 300", text(a, R.id.total));
        assertEquals("Your order will be delivered as soon as possible.", text(a, R.id.coupon));
    }

    // Guards the served-area check and the order title built from distinct whole names,
    // also when one name lies inside an earlier one.
    @Test
    public void outsideServedAreaRefusedAndTitleFromDistinctNames() {
        BasketActivity a = basket(0, 0, 0);
        line("a", "Exotic Vegetables and Fruits", 40);
        line("b", "Vegetables", 80);
        line("c", "Vegetables", 90);
        line("d", "Fruits", 90);
        // A Chandigarh address is refused: a dialog with a contact view shows and no activity
        // starts.
        chooseAddress(a, R.id.checkout, "Sector 17, Chandigarh");
        a.findViewById(R.id.checkout).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.contact) != null);
        assertNull(shadowOf(a).getNextStartedActivity());

        ShadowDialog.getLatestDialog().dismiss();
        // Picks a second address from the select button; this one is accepted and the order goes
        // through.
        chooseAddress(a, R.id.select, "Near ALAMGIR Gurdwara");
        a.findViewById(R.id.checkout).performClick();
        idle();
        Order order = (Order) shadowOf(a).getNextStartedActivity().getSerializableExtra("order");
        // Each distinct name appears once, in line order, followed by two spaces. The second
        // Vegetables line adds nothing, while Vegetables and Fruits still appear even though both
        // lie inside the first name.
        assertEquals("Exotic Vegetables and Fruits  Vegetables  Fruits  ", read("Orders/" + order.getOid()).getString("title"));
    }

    // Without a coupon document the basket loads with no saving; its listener ends with the screen.
    @Test
    public void noCouponLoadsBasketAndListenerEndsWithScreen() {
        uid = signUp("a@b.co");
        // Built through ActivityController rather than start() so the test can destroy the screen;
        // no coupon document is written.
        ActivityController<BasketActivity> screen = Robolectric.buildActivity(BasketActivity.class).setup();
        idle();
        line("v1", "Tomato", 40);
        assertEquals("Basket Total: \u20b9 40", text(screen.get(), R.id.total));
        BasketFragment fragment = (BasketFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // After destroy the basket listener must no longer deliver, so the Mango write leaves the
        // fragment at its one item.
        screen.destroy();
        line("f1", "Mango", 90);
        assertEquals(1, fragment.items.size());
    }

    // Guards the signed-out basket: "Login First" leads to LoginActivity.
    @Test
    public void signedOutShowsLoginFirst() {
        // No signUp here, so no user is signed in.
        BasketActivity a = start(BasketActivity.class, null);
        assertEquals("Login First", text(a, R.id.startshop));
        a.findViewById(R.id.startshop).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
