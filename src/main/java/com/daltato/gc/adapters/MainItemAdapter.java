/*
 * Shows a list of basket items as cards with a name, price and per-unit label, and lets a tap open
 * a details screen for items that are in stock. The context is taken from the parent in
 * inflateHolder and reused by every later bind, so binding relies on RecyclerView creating a
 * holder first. A title set through setTitle travels with each click's intent, and the host must
 * be an Activity because the details screen is started with startActivityForResult.
 */
package com.daltato.gc.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltato.gc.Activities.ItemDetails;
import com.daltato.gc.R;
import com.daltato.gc.model.BasketItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainItemAdapter extends RecyclerView.Adapter {

    /**
     * Backing list read directly by position, so whoever changes it must notify the adapter for
     * the rows to update.
     */
    ArrayList<BasketItem> items;
    String title;
    Context context;

    public MainItemAdapter(ArrayList<BasketItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((MainItemHolder) holder), position);
    }

    /**
     * Maps the item's sell type to a unit word, fills the three text fields, wires the card tap
     * and loads the picture; for example, sell type 2 with a price of 60 shows "₹ 60" and "MRP
     * (Per Dozen )".
     */
    public void bindHolder(MainItemHolder holder, int position) {
        String unit = null;
        final BasketItem item = this.items.get(position);
        switch (item.getSellType()) {
            case 0:
                unit = "Kg";
                break;

            case 1:
                unit = "Piece";
                break;

            case 2:
                unit = "Dozen";
                break;

            case 3:
                unit = "Pack";
                break;
        }
        holder.price.setText("₹ " + item.getPrice());
        holder.unit.setText("MRP " + "(Per " + unit + " )");
        holder.name.setText(item.getName());
        // The listener captures the final item, so each card opens the item bound at that moment,
        // and the details screen's answer comes back to the hosting Activity under request code
        // 1234.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items with less than one unit of stock, such as 0.5, show a toast and never open
                // the details screen.
                if (item.getStock() < 1.0) {
                    Toast.makeText(context, "Sorry, the item is out of stock", Toast.LENGTH_LONG).show();
                    return;
                }
                ((Activity)context).startActivityForResult(new Intent(context, ItemDetails.class)
                        .putExtra("title",title)
                        .putExtra("item", item), 1234);
            }
        });
        // A null or empty picture URL skips loading: the placeholder is set and any pending load
        // cancelled, so a recycled card never keeps another item's picture.
        if (item.getPicUrl() != null && item.getPicUrl().length() > 0) {
            Picasso.with(context).load(item.getPicUrl()).into(holder.image);
        } else {
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.nooofer);
        }
    }


    /**
     * Stored, not applied to any row: it is only read when a card is tapped, so it should be set
     * before the user can click.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public MainItemHolder inflateHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context for the toasts, Picasso loads and activity launches done
        // later in bindHolder.
        context = parent.getContext();
        return new MainItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_item_list_item, parent, false));
    }

    class MainItemHolder extends RecyclerView.ViewHolder {
        TextView name, unit, price;
        CardView card;
        ImageView image;

        public MainItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView);
            card = itemView.findViewById(R.id.itemcard);
            name = itemView.findViewById(R.id.name);
            unit = itemView.findViewById(R.id.unit);
            price = itemView.findViewById(R.id.price);
        }
    }
}
