/*
 * Renders the user's orders as cards showing an order number, price, date, title, up to two of the
 * order's items and a coloured status line, and opens the full order on tap. While binding, the
 * first order flagged for review also pops up a dialog that writes the user's rating and text back
 * to that order's Firestore document and clears the flag. Each holder owns a small item list
 * shared with a nested CartAdapter, so refilling that list and notifying the nested adapter is how
 * the preview changes. The context saved in inflateHolder is reused by every bind.
 */
package com.daltato.gc.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.daltato.gc.Activities.OrderView;
import com.daltato.gc.R;
import com.daltato.gc.utils.DbPaths;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.model.Order;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter {

    ArrayList<Order> orders;
    Context context;
    /**
     * Set once the review dialog has been shown and never reset, so later binds, including
     * rebinding the same flagged order while scrolling, open no further dialog.
     */
    boolean reviewShown = false;

    public OrderAdapter(ArrayList<Order> orders) {
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((OrderHolder) holder), position);
    }

    public void bindHolder(OrderHolder holder, int position) {
        // The order id is expected to contain the signed-in user's uid; with an id of "1042abc"
        // and a uid of "abc", the card reads "Order no.1042" followed by spaces and the price.
        final Order order = orders.get(position);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, OrderView.class).putExtra("order", order));
            }
        });

        // The review dialog is shown at most once per adapter
        if (order.isReview() && !reviewShown) {
            reviewShown = true;
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.revieworder);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final MaterialEditText reviewText = dialog.findViewById(R.id.reviewtext);
            Button submit = dialog.findViewById(R.id.submit);
            final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the text and star rating and sets review to false in one update, so
                    // the order is not flagged again; the toast and dismiss run at once without
                    // waiting for the write to finish.
                    FirebaseFirestore.getInstance().collection(DbPaths.ORDERS).document(order.getOid())
                            .update("reviewtext", reviewText.getText().toString(), "reviewValue", ratingBar.getRating(), "review", false);
                    Toast.makeText(context, "Thanks for Review", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        // The order number is the part of the order id before the user's uid
        holder.orderNo.setText("Order no."
                + order.getOid().substring(0,
                order.getOid().indexOf(FirebaseAuth.getInstance().getUid()))
                + "         ₹ " + order.getPrice());
        // Shows 12-hour time with an AM/PM marker, then the day, short month name and year;
        // statuses 4 and 5 may overwrite this line with the cancel date.
        holder.date.setText(new SimpleDateFormat("hh:mm a, dd MMM yyyy").format(order.getDate()));

        holder.details.setText("Purchase of " + order.getTitle());
        // The layout manager and adapter are set again on every bind, but the adapter is the
        // holder's own, so rebinding never swaps in another list.
        holder.recycler.setLayoutManager(new LinearLayoutManager(context));
        holder.recycler.setAdapter(holder.adapter);
        if (order.getItems() != null) {
            holder.items.clear();
            // Only a preview: three or more items show the first two, while one or two items are
            // shown in full and an empty list leaves the preview empty.
            if (order.getItems().size() > 2) {
                holder.items.add(order.getItems().get(0));
                holder.items.add(order.getItems().get(1));
            } else {
                holder.items.addAll(order.getItems());
            }
            holder.adapter.notifyDataSetChanged();
        }
        // Codes 0 and 1 show in grey, 2 and 3 in green, and 4 and 5 (cancelled by the user or by
        // the seller) in red; any other code leaves the text and colour from the holder's previous
        // binding.
        switch (order.getStatus()) {
            case 0:
                holder.status.setText("Order Placed");
                holder.status.setTextColor(context.getResources().getColor(R.color.grey));
                break;
            case 1:
                holder.status.setText("In Process");
                holder.status.setTextColor(context.getResources().getColor(R.color.grey));
                break;
            case 2:
                holder.status.setText("Out For Delivery");
                holder.status.setTextColor(context.getResources().getColor(R.color.green));
                break;
            case 3:
                holder.status.setText("Delivered");
                holder.status.setTextColor(context.getResources().getColor(R.color.green));
                break;
            case 4:
                holder.status.setText("Order Cancelled by you");
                // When a cancel date exists it replaces the order date in the date line, using the
                // same format.
                if (order.getCancelDate() != null) {
                    holder.date.setText("Cancel Date :" +
                            new SimpleDateFormat("hh:mm a, dd MMM yyyy").format(order.getCancelDate()));
                    holder.status.setTextColor(Color.RED);
                } else {
                    holder.status.setTextColor(Color.RED);
                }
                break;
            case 5:
                holder.status.setText("Order Cancelled by Meadowbrook Foods");
                if (order.getCancelDate() != null) {
                    holder.date.setText("Cancel Date :" +
                            new SimpleDateFormat("hh:mm a, dd MMM yyyy").format(order.getCancelDate()));
                    holder.status.setTextColor(Color.RED);
                } else {
                    holder.status.setTextColor(Color.RED);
                }
                break;
        }
    }

    public OrderHolder inflateHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new OrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.orderview, parent, false));
    }

    class OrderHolder extends RecyclerView.ViewHolder {
        TextView orderNo, details, date, status;
        RecyclerView recycler;
        CartAdapter adapter;
        ArrayList<BasketItem> items;
        LinearLayout layout;

        public OrderHolder(View itemView) {
            super(itemView);
            orderNo = itemView.findViewById(R.id.orderno);
            details = itemView.findViewById(R.id.orderdetails);
            date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.orderstatus);
            layout = itemView.findViewById(R.id.layouylinear);
            items = new ArrayList<>();
            // The nested adapter wraps this holder's items list itself, so bindHolder only has to
            // change that list and call notifyDataSetChanged.
            adapter = new CartAdapter(items, true);
            recycler = itemView.findViewById(R.id.recyclerview);
        }
    }
}
