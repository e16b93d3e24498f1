/*
 * Shows a list of images from URLs in a RecyclerView. Tapping a card opens a dialog with a
 * PhotoView loading the same URL. inflateHolder saves the parent context used by bind and by the
 * tap handler.
 */
package com.daltato.gc.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.daltato.gc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter{

    ArrayList<String> imageUrls;
    Context context;

    /**
     * Both are overwritten on every tap, so they refer only to the most recently opened viewer.
     */
    Dialog dialog;
    PhotoView photoView;

    public ImageAdapter(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ImageHolder) holder, position);
    }

    public void bind(ImageHolder holder, final int position) {
        // A null or empty URL shows the placeholder drawable; anything else is loaded by Picasso
        // into the row's image.
        if (imageUrls.get(position) != null && !imageUrls.get(position).isEmpty()) {
            Picasso.with(context).load(imageUrls.get(position)).into(holder.imageView);
        } else holder.imageView.setImageResource(R.drawable.nooofer);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, with a transparent window background so only
                // the layout is visible.
                dialog = new Dialog(context);
                dialog.setContentView(R.layout.image_view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                photoView = dialog.findViewById(R.id.photo_view);

                // The dialog is shown before the load starts; Picasso fills the PhotoView once the
                // image arrives.
                dialog.show();

                Picasso.with(context).load(imageUrls.get(position)).into(photoView);
            }
        });
    }

    class ImageHolder extends RecyclerView.ViewHolder{

        CardView card;
        ImageView imageView;

        public ImageHolder(View view) {
            super(view);

            card = view.findViewById(R.id.imageCard);
            imageView = view.findViewById(R.id.imageview);
        }
    }

    public ImageHolder inflateHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.view, parent,false));
    }

}
