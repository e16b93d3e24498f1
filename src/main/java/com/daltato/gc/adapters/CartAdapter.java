/*
 * Shows basket items in a RecyclerView with name, quantity text, price and picture. Unless the
 * adapter was built read-only, it also lets the user remove an item from their Firestore basket.
 * inflateHolder stores the parent context that bind and the delete handler use for Picasso,
 * dialogs and toasts.
 */
package com.daltato.gc.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.daltato.gc.R;
import com.daltato.gc.utils.DbPaths;
import com.daltato.gc.model.BasketItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter{

    ArrayList<BasketItem> items;
    Context context;
    /**
     * Fixed at construction; when true, every row hides its delete icon.
     */
    boolean readOnly = false;

    public CartAdapter(ArrayList<BasketItem> items, boolean readOnly) {
        this.items = items;
        this.readOnly = readOnly;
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
        bind((CartHolder) holder, position);
    }

    public void bind(CartHolder holder, int i) {

        final BasketItem item  =items.get(i);

        holder.titleView.setText(item.getName());
        // Shows the quantity label stored with the item, such as the "<title> | Quantity 1 Kg"
        // text ItemAdapter writes when adding.
        holder.quantityView.setText(item.getRquantity());
        // The icon is only ever hidden, never shown again. That is enough because readOnly never
        // changes after construction, so every row is treated the same.
        if (readOnly) {
            holder.deleteButton.setVisibility(View.GONE);
        }

        if (item.getPicUrl() != null) {
            Picasso.with(context).load(item.getPicUrl()).into(holder.image);
        } else {
            // Cancelling first stops a load started for an earlier item on this recycled row from
            // replacing the placeholder.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.nooofer);
        }

        // Price is prefixed with the rupee sign, e.g. a price of 40 reads "₹ 40".
        holder.priceView.setText("₹ " + item.getPrice());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap gets its own progress dialog, dismissed when the delete finishes either
                // way.
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage("Removing..");
                dialog.show();

                // The basket document is keyed by the item id, the same key ItemAdapter writes
                // under, and the path uses the signed-in user's uid.
                FirebaseFirestore.getInstance().collection(DbPaths.USERS)
                        .document(FirebaseAuth.getInstance().getUid()).collection(DbPaths.BASKET)
                        .document(item.getItemId()).delete()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        dialog.dismiss();
                        if (task.isSuccessful()) {
                            Toast.makeText(context, "Basket Updated", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });

    }

    public CartHolder inflateHolder(ViewGroup group, int i) {

        context = group.getContext();
        return new CartHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.cartitem, group, false));

    }

    class CartHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        TextView priceView;
        TextView quantityView;
        ImageView image, deleteButton;

        public CartHolder(View view) {
            super(view);
            deleteButton = view.findViewById(R.id.delete);
            titleView = view.findViewById(R.id.title);
            priceView = view.findViewById(R.id.price);
            quantityView = view.findViewById(R.id.quantity);
            image = view.findViewById(R.id.imageView);
        }
    }

}
