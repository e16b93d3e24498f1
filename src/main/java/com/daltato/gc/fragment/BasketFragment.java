/*
 * Shows the signed-in user's basket from Firestore, works out the coupon saving, and turns the
 * basket into an order. onCreateView wires the views and calls loadCouponConfig. When the coupon
 * read succeeds, that method starts listenToBasket, whose snapshot listener rebuilds items,
 * subtotal and the total text on each change. The address picker (AllAddresses) returns its choice
 * through onActivityResult, which fills order and addressSelected. A later checkout click copies
 * the basket into order and writes it to the orders collection. onDestroyView removes the
 * listener.
 */
package com.daltato.gc.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.daltato.gc.Activities.AllAddresses;
import com.daltato.gc.Activities.BasketActivity;
import com.daltato.gc.Activities.LoginActivity;
import com.daltato.gc.Activities.MainActivity;
import com.daltato.gc.Activities.OrderView;
import com.daltato.gc.R;
import com.daltato.gc.adapters.CartAdapter;
import com.daltato.gc.utils.DbPaths;
import com.daltato.gc.model.Address2;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.model.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class BasketFragment extends Fragment implements View.OnClickListener {

    ImageView backArrow;
    Button startShopButton, selectButton;
    TextView addressLine, totalText, couponText, checkoutText, deliveryText;
    RecyclerView recyclerView;
    CartAdapter adapter;
    LinearLayout addressLayout, checkLayout, emptyLayout;
    /**
     * Built up over the screen's life: onActivityResult sets its address and checkout fills the
     * rest. Because the field outlives the view, onCreateView can restore the chosen address.
     */
    Order order = new Order();
    Typeface regularFont, boldFont;
    /**
     * Filled by the basket listener and handed to the adapter, which holds this same list, so
     * clearing and refilling it and then calling notifyDataSetChanged redraws the rows. Checkout
     * stores this list in the order.
     */
    ArrayList<BasketItem> items;
    /**
     * Set only by a returned address and cleared after a saved order. It decides whether checkout
     * places the order or opens the address picker.
     */
    private boolean addressSelected = false;
    RadioGroup modeGroup;
    // The live basket listener of the current view, removed in onDestroyView.
    ListenerRegistration basketRegistration;


    /**
     * Sum of item prices from the latest basket snapshot. It is reset to 0 on each event before
     * summing.
     */
    double subtotal;
    private double minOrder;
    /**
     * A percentage: 10 means 10% off.
     */
    private double discount;
    private double maxAmount;
    private double discountAmount;

    /**
     * The basket listener is attached only after these values arrive, so totals are never computed
     * with unset coupon values. A missing document or field counts as 0, which applies no coupon.
     * If the fetch fails, the basket is not loaded at all.
     */
    private void loadCouponConfig() {

        // A one-shot read, not a listener, so coupon changes made while the screen is open are not
        // picked up.
        FirebaseFirestore.getInstance().collection(DbPaths.COUPONS).document(DbPaths.COUPON_DOC).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null) {

                    discount = orZero(task.getResult().getDouble("discount"));
                    maxAmount = orZero(task.getResult().getDouble("maxAmount"));
                    minOrder = orZero(task.getResult().getDouble("minOrder"));
                    listenToBasket();
                } else {
                    Toast.makeText(getContext(), "Error Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * getDouble returns null for a missing field. This turns that into 0, so unboxing cannot
     * throw.
     */
    private static double orZero(Double value) {
        return value == null ? 0 : value;
    }

    /**
     * Mirrors the basket state into a basketEmpty field on the user's document. It is skipped when
     * no user is signed in, and the write's outcome is not checked.
     */
    private void setBasketEmpty(boolean empty) {
        if (FirebaseAuth.getInstance().getUid() != null) {
            FirebaseFirestore.getInstance().collection(DbPaths.USERS).document(FirebaseAuth.getInstance().getUid()).
                    update("basketEmpty", empty);
        }
    }

    /**
     * Each snapshot rebuilds items and subtotal from scratch, switches between the list and the
     * empty view, and then recomputes the coupon text. The listener stays attached until
     * onDestroyView removes basketRegistration.
     */
    private void listenToBasket() {
        basketRegistration = FirebaseFirestore.getInstance().collection(DbPaths.USERS).
                document(FirebaseAuth.getInstance().getUid()).collection(DbPaths.BASKET).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                // A null snapshot comes with an error in e. The previous list stays on screen and
                // only a toast is shown.
                if (queryDocumentSnapshots != null) {

                    // Only sizes 1 and 0 write the flag, so the user document changes when the
                    // basket gains its first item or loses its last. Larger baskets send no write.
                    if (queryDocumentSnapshots.size() == 1) {
                        setBasketEmpty(false);
                    } else if (queryDocumentSnapshots.size() == 0) {
                        setBasketEmpty(true);
                    }


                    // Clearing first keeps one snapshot's items from being added on top of the
                    // last one's.
                    items.clear();
                    subtotal = 0;
                    if (queryDocumentSnapshots.size() == 0) {
                        checkLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        checkLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Every snapshot holds the whole basket, not just the changes, so the full
                        // sum is rebuilt here.
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            BasketItem item = documentSnapshot.toObject(BasketItem.class);

                            subtotal += item.getPrice();
                            items.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Percentage discount, capped at maxAmount, once the basket reaches minOrder
                    if(subtotal > 0 && discount > 0 && subtotal >= minOrder){
                        // Example: subtotal 500, discount 10, maxAmount 30 and minOrder 200 give
                        // 50, which is capped to 30, so the total shows 470. With a subtotal of
                        // 150 the minOrder check fails and 150 is shown.
                        discountAmount = subtotal * discount / 100;
                        if(discountAmount > maxAmount){
                            discountAmount = maxAmount;
                        }
                        // Math.round returns a long, so the total shows no decimals: 249.6 is
                        // shown as 250.
                        totalText.setText("Basket Total: \u20b9 " + Math.round(subtotal - discountAmount));
                        // The saving and the rate are printed as raw doubles, such as 30.0 and
                        // 10.0, unlike the rounded totals.
                        couponText.setText("Coupon Applied Successfully\nYou Saved : " + discountAmount + " ( "+
                                discount + "% off )  Upto "+maxAmount+"\n Total Cart value : "+ Math.round(subtotal) );
                        couponText.setTextSize(15);
                    }else{
                        totalText.setText("Basket Total: \u20b9 " + Math.round(subtotal));
                        couponText.setText("Your order will be delivered as soon as possible.");
                    }

                } else {
                    Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code used for every AllAddresses launch in this class. Only result
        // code 1234 with data counts as a chosen address; anything else shows a toast and leaves
        // any earlier choice in place.
        if (requestCode == 102) {
            if (resultCode == 1234 && data != null) {

                Address2 address = (Address2) data.getSerializableExtra("address");
                addressLayout.setVisibility(View.VISIBLE);
                deliveryText.setVisibility(View.VISIBLE);
                order.setAddress(address);
                addressSelected = true;
                checkoutText.setText("Place Order");
                selectButton.setText("Change");
                // The Change button reopens the same picker with the same request code, so a new
                // pick comes back through this method and replaces the address.
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(getContext(), AllAddresses.class), 102);
                    }
                });
                addressLine.setText(address.getStreetaddress());
            } else {

                Toast.makeText(getContext(), "Address not selected", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A signed-in user goes to MainActivity and the task's other activities are finished.
        // Otherwise the login screen opens and only this activity closes.
        if (view == startShopButton) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                startActivity(new Intent(getContext(), MainActivity.class));
                getActivity().finishAffinity();
            } else {
                startActivity(new Intent(getContext(), LoginActivity.class));
                getActivity().finish();
            }
        } else if (view == checkoutText) {
            // Without an address, checkout opens the picker instead, and the choice comes back
            // through onActivityResult.
            if (addressSelected) {
                // Orders are only accepted for addresses in the served areas
                if(addressLine.getText().toString().toLowerCase().contains("ludhiana") ||
                        addressLine.getText().toString().toLowerCase().contains("alamgir")) {
                    ((BasketActivity) getContext()).showLoading();
                    // setItems stores this same list, not a copy, so the basket listener's later
                    // clear-and-refill also changes order.items.
                    order.setItems(items);
                    order.setDate(new Date());
                    // The price is stored as the text of the raw subtotal, so 499.5 becomes
                    // "499.5". The coupon saving shown on screen is not subtracted here.
                    order.setPrice(subtotal + "");
                    order.setStatus(0);
                    order.setReview(false);

                    // The express button gives mode 0. Any other choice, including no button
                    // checked, gives 1.
                    if (modeGroup.getCheckedRadioButtonId() == R.id.express) {
                        order.setDeliveryMode(0);
                    } else {
                        order.setDeliveryMode(1);
                    }

                    order.setUid(FirebaseAuth.getInstance().getUid());
                    // The id is a 14-digit yyyyMMddHHmmss stamp from the device clock, then a
                    // space, then the uid. It is also the document id, so two checkouts by one
                    // user within the same second write to the same document.
                    order.setOid(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + " " + FirebaseAuth.getInstance().getUid());
                    // Each distinct name is added once, followed by a space, in basket order:
                    // "Apple|1kg" and "Apple|2kg" give "Apple ". Whole names are compared, so a
                    // name inside another one is still added.
                    order.setTitle("");
                    HashSet<String> names = new HashSet<>();
                    // Title lists each distinct product name, the part of rquantity before '|'
                    for (BasketItem item : items) {

                        // rquantity must contain '|'. Without it, indexOf returns -1 and substring
                        // throws StringIndexOutOfBoundsException.
                        String name = item.getRquantity().substring(0, item.getRquantity().indexOf("|"));
                        if (names.add(name)) {
                            order.setTitle(order.getTitle() + name + " ");
                        }
                    }

                    // set writes the whole order under its oid and replaces any document already
                    // there. Loading is hidden on both outcomes.
                    FirebaseFirestore.getInstance().collection(DbPaths.ORDERS).document(order.getOid()).set(order).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            ((BasketActivity) getContext()).hideLoading();
                            if (task.isSuccessful()) {
                                // On success the order goes to OrderView with the orderbooked
                                // flag, and finishAffinity closes the task's activities. The
                                // fields are then reset so that a later view starts without an
                                // address.
                                startActivity(new Intent(getContext(), OrderView.class).putExtra("order", order).putExtra("orderbooked", true));
                                getActivity().finishAffinity();
                                addressSelected = false;
                                checkoutText.setText("CHECKOUT >");
                                addressLayout.setVisibility(View.GONE);
                                checkLayout.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getContext(), "Error Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }else {
                    // Outside the served areas a dialog offers a chat link instead of placing the
                    // order, and nothing is written.
                    final Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(R.layout.non_availability);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    Button contact = dialog.findViewById(R.id.contact);
                    contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_VIEW lets the system pick an app for the link; the dialog is
                            // then dismissed.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String url = "https://wa.me/+911234567890?text=Hey Farm Fresh Market";
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } else {
                startActivityForResult(new Intent(getContext(), AllAddresses.class), 102);
            }
        } else if (view == backArrow) {
            getActivity().onBackPressed();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_basket, container, false);

        // Both fonts are loaded from the assets' fonts folder each time the view is created.
        AssetManager am = getContext().getAssets();
        regularFont = Typeface.createFromAsset(am,
                String.format(Locale.US, "fonts/%s", "CaviarDreams.ttf"));
        boldFont = Typeface.createFromAsset(am,
                String.format(Locale.US, "fonts/%s", "CaviarDreams_Bold.ttf"));
        // items and adapter are recreated for each view, and the new list stays empty until the
        // first snapshot arrives.
        items = new ArrayList<>();
        adapter = new CartAdapter(items, false);
        totalText = view.findViewById(R.id.total);
        couponText = view.findViewById(R.id.coupon);
        backArrow = view.findViewById(R.id.backarrow);
        checkoutText = view.findViewById(R.id.checkout);
        checkLayout = view.findViewById(R.id.checklayout);
        emptyLayout = view.findViewById(R.id.empty);
        startShopButton = view.findViewById(R.id.startshop);
        deliveryText = view.findViewById(R.id.textDelivery);
        addressLayout = view.findViewById(R.id.addresslayout);
        selectButton = view.findViewById(R.id.select);
        addressLine = view.findViewById(R.id.addressline);
        modeGroup = view.findViewById(R.id.mode);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);

        checkoutText.setOnClickListener(this);
        checkoutText.setTypeface(regularFont);
        startShopButton.setTypeface(boldFont);

        startShopButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);


        // Signed-out users see the empty layout with the button relabelled. No coupon read or
        // basket listener starts, so basketRegistration stays null.
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            loadCouponConfig();
        } else {
            checkLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            startShopButton.setText("Login First");
        }

        // Restores the address section when the fragment instance survived while its view was
        // rebuilt. order's address was set together with addressSelected in onActivityResult.
        if (addressSelected) {
            addressLayout.setVisibility(View.VISIBLE);
            deliveryText.setVisibility(View.VISIBLE);
            checkoutText.setText("Place Order");
            addressLine.setTypeface(regularFont);
            selectButton.setText("Change");
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getContext(), AllAddresses.class), 102);
                }
            });
            selectButton.setTypeface(regularFont);
            addressLine.setText(order.getAddress().getStreetaddress());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers signed-out users and a failed coupon read, where no listener was
        // ever registered.
        if (basketRegistration != null) basketRegistration.remove();
    }

}
