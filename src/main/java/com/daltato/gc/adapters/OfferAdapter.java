/*
 * Shows offers as image cards with a title, and opens an offer viewer for the tapped card. The
 * context is saved in inflateHolder before any bind uses it for Picasso and for starting the
 * viewer.
 */
package com.daltato.gc.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltato.gc.Activities.ViewOffer;
import com.daltato.gc.R;
import com.daltato.gc.model.Offer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfferAdapter extends RecyclerView.Adapter {
    ArrayList<Offer> offers;
    Context context;

    public OfferAdapter(ArrayList<Offer> offers) {
        this.offers = offers;
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((OfferHolder) holder), position);
    }

    public void bindHolder(OfferHolder holder, final int position) {
        final Offer offer = offers.get(position);
        // A null or empty image URL falls back to the bundled placeholder instead of asking
        // Picasso to load it.
        if (offer.getImageUrl() != null && !offer.getImageUrl().isEmpty()) {
            Picasso.with(context).load(offer.getImageUrl()).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.nooofer);
        }
        holder.description.setText(offer.getTitle());
        holder.offerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the offer up again by the position captured at bind time, rather than
                // using the local offer, and passes it whole as the "offer" extra.
                context.startActivity(new Intent(context, ViewOffer.class).putExtra("offer", offers.get(position)));
            }
        });
    }

    public OfferHolder inflateHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflated without attaching to the parent, since RecyclerView adds the row view itself.
        return new OfferHolder(LayoutInflater.from(context).inflate(R.layout.offercard, parent, false));
    }

    class OfferHolder extends RecyclerView.ViewHolder {
        CardView offerCard;
        ImageView image;
        TextView description;

        public OfferHolder(View v) {
            super(v);
            image = v.findViewById(R.id.imageView);
            offerCard = v.findViewById(R.id.offercard);
            description = v.findViewById(R.id.description);
        }
    }
}
