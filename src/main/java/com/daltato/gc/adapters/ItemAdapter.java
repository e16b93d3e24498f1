/*
 * Shows store items as cards with price per sell unit, stock count and picture, and acts on taps.
 * For a signed-in user with stock left, the add button copies the item into the user's Firestore
 * basket under its item id. The card opens ItemDetails for a result. An out-of-stock card instead
 * offers a button that records the user's push token under the item in the OutNotify collection.
 * itemTitle and the context saved in inflateHolder are shared by every row and read when clicks
 * happen. The context is cast to Activity for the card tap, so the list must live in one.
 */
package com.daltato.gc.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.daltato.gc.Activities.ItemDetails;
import com.daltato.gc.Activities.LoginActivity;
import com.daltato.gc.R;
import com.daltato.gc.utils.DbPaths;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.model.StockNotification;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemAdapter extends RecyclerView.Adapter{

    ArrayList<BasketItem> items;
    Context context;
    /**
     * Label added to basket entries and passed to ItemDetails. It is read at click time, so
     * setItemTitle must be called before the user taps.
     */
    String itemTitle;

    public ItemAdapter(ArrayList<BasketItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ItemHolder)holder, position);
    }

    public void bind(ItemHolder holder, final int i) {

        final BasketItem item  =items.get(i);
        String sellunit = null;

        // Sell types 0 to 3 give the add label and unit Kg, Piece, Dozen and Pack. The unit
        // completes the price, e.g. price 40 with type 0 reads "₹ 40 / Kg".
        switch (item.getSellType()) {
            case 0: holder.addButton.setText("Add 1 Kg"); sellunit = "Kg"; break;
            case 1: holder.addButton.setText("Add 1 Piece"); sellunit = "Piece"; break;
            case 2: holder.addButton.setText("Add 1 Dozen"); sellunit="Dozen"; break;
            case 3: holder.addButton.setText("Add 1 Pack"); sellunit = "Pack"; break;
        }

        holder.nameView.setText(item.getName());
        holder.priceView.setText("₹ " + item.getPrice() + " / " +  sellunit);

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a signed-in user there is no uid for the basket path, so the user is
                // sent to log in instead.
                if(FirebaseAuth.getInstance().getCurrentUser() == null) {
                    Toast.makeText(context, "Please Login/Register first", Toast.LENGTH_LONG).show();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }

                // Adding is refused below a stock of 1, as the card tap below is, so the last unit
                // can be added.
                if (item.getStock() < 1) {
                    Toast.makeText(context, "Sorry, the item is out of stock", Toast.LENGTH_LONG).show();
                    return;
                }
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage("Adding..");
                dialog.show();
                // A fresh basket entry copies the display fields from the card's item; the item in
                // the list itself is not changed.
                BasketItem basketItem = new BasketItem();

                basketItem.setName(item.getName());
                basketItem.setItemId(item.getItemId());
                basketItem.setItemTitle(itemTitle);
                basketItem.setPicUrl(item.getPicUrl());
                basketItem.setSellType(item.getSellType());
                basketItem.setPrice(item.getPrice());

                // Recomputed with the same mapping as the switch above, because the outer sellunit
                // is reassigned, so it is not effectively final and cannot be read inside this
                // listener.
                String sellunit = null;

                if (item.getSellType() == 0) sellunit = "Kg";
                else if (item.getSellType() == 1) sellunit = "Piece";
                else if (item.getSellType() == 2)  sellunit="Dozen";
                else if (item.getSellType() == 3)  sellunit = "Pack";

                // The quantity label is always one unit, e.g. itemTitle "Fruits" with type 0 gives
                // "Fruits | Quantity 1 Kg".
                basketItem.setRquantity(itemTitle + " | " + "Quantity 1 " + sellunit);
                // The basket copy stores the stock less the unit being added, e.g. 5 becomes 4.
                basketItem.setStock(item.getStock()-1);

                // Because the entry is keyed by item id, set() replaces any earlier entry for the
                // same item. Repeated adds therefore leave one entry with quantity 1 rather than
                // adding up.
                FirebaseFirestore.getInstance().collection(DbPaths.USERS)
                        .document(FirebaseAuth.getInstance().getUid()).collection(DbPaths.BASKET)
                        .document(basketItem.getItemId()).set(basketItem)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        dialog.dismiss();
                        if (task.isSuccessful()) {
                            Toast.makeText(context, "Added to Basket", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "Error Please try Again", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });

        // The stock check repeats here so an out-of-stock card cannot open the details screen. The
        // item and title go along as extras, with request code 1234 for the result.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (item.getStock() < 1) {
                    Toast.makeText(context, "Sorry, the item is out of stock", Toast.LENGTH_LONG).show();
                    return;
                }
                ((Activity)context).startActivityForResult(new Intent(context, ItemDetails.class).
                        putExtra("title", itemTitle).putExtra("item", item), 1234);

            }
        });

        // Without a picture the placeholder is set and any pending load cancelled, so a recycled
        // card never keeps another item's picture.
        if (item.getPicUrl() != null && item.getPicUrl().length() > 0) {
            Picasso.with(context).load(item.getPicUrl()).into(holder.image);
        } else {
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.nooofer);
        }

        int stock = (int)item.getStock();

        // Repeats the unit mapping of the switch above, which already set sellunit for types 0 to
        // 3.
        if (item.getSellType() == 0) sellunit = "Kg";
        else if (item.getSellType() == 1) sellunit = "Piece";
        else if (item.getSellType() == 2)  sellunit="Dozen";
        else if (item.getSellType() == 3)  sellunit = "Pack";

        // The number shown is the int-cast stock, while the singular or plural choice tests the
        // raw stock. For example, 3 gives "3 Kgs are left in stock" and 1 gives "1 Kg is left in
        // stock".
        String s = item.getStock() > 1 ? sellunit + "s are left in stock": sellunit + " is left in stock";
        holder.stockView.setText(stock + " " + s);

        // Both branches set all three visibilities because cards are recycled: a card last used
        // for an out-of-stock item must get its add button back.
        if (item.getStock() < 1) {
            holder.outOfStockIcon.setVisibility(View.VISIBLE);
            holder.notifyButton.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);

            // This listener is set only on out-of-stock cards. Elsewhere the button is hidden, so
            // a listener left from an earlier item cannot be tapped.
            holder.notifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        Toast.makeText(context, "Please Login/Register first", Toast.LENGTH_LONG).show();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }

                    // Register this user's push token to be told when the item is back in stock
                    FirebaseFirestore.getInstance().collection("OutNotify").document(item.getItemId()).get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {

                                if (task.getResult() != null) {

                                    // toObject gives null when the document does not exist yet, so
                                    // a first request starts a new StockNotification with a new
                                    // empty map.
                                    StockNotification notification = task.getResult().toObject(StockNotification.class);

                                    // The map holds one entry per user id with the device's push
                                    // token as value; put() replaces that user's earlier token.
                                    if (notification == null) notification = new StockNotification();
                                    if (notification.getHashMap() == null) notification.setHashMap(new HashMap<String, String>());
                                    notification.getHashMap().put(FirebaseAuth.getInstance().getUid(), FirebaseInstanceId.getInstance().getToken());

                                    // The write is not awaited: the thank-you toast shows straight
                                    // after the call, whatever the write's outcome.
                                    FirebaseFirestore.getInstance().collection("OutNotify").document(item.getItemId())
                                            .set(notification);
                                    Toast.makeText(context, "Thank you we ll notify you soon", Toast.LENGTH_LONG).show();

                                } else Toast.makeText(context, "Error please try again", Toast.LENGTH_LONG).show();


                            } else Toast.makeText(context, "Error please try again", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            });

        } else {
            holder.outOfStockIcon.setVisibility(View.GONE);
            holder.notifyButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shared by all rows and read inside the click listeners, so a new value applies to later
     * clicks without rebinding.
     */
    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    /**
     * Refreshes the shared context from the parent each time a card is created.
     */
    public ItemHolder inflateHolder(ViewGroup group, int i) {
        context  = group.getContext();
        return new ItemHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.itemcard, group, false));
    }

    /**
     * Looks up each card view once when the card is inflated; notifyButton is a TextView used as a
     * button.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        ImageView image, outOfStockIcon;
        CardView card;
        TextView nameView, priceView, stockView, notifyButton;
        Button addButton;

        public ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imageview);
            outOfStockIcon = view.findViewById(R.id.outstock);
            card = view.findViewById(R.id.itemcard);
            nameView = view.findViewById(R.id.name);
            priceView = view.findViewById(R.id.price);
            notifyButton = view.findViewById(R.id.notify);
            addButton = view.findViewById(R.id.add);
            stockView = view.findViewById(R.id.stock);
        }
    }

}
