/*
 * Shows trending search suggestions as tappable text and starts a product search for the tapped
 * one, expecting a result back under request code 4.
 */
package com.daltato.gc.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltato.gc.Activities.SearchProduct;
import com.daltato.gc.R;

import java.util.ArrayList;

public class TrendingAdapter extends RecyclerView.Adapter {

    /**
     * Taken from the parent in inflateHolder and cast to Activity on click, so the list must sit
     * inside an Activity.
     */
    Context context;
    ArrayList<String> suggestions;

    public TrendingAdapter(ArrayList<String> suggestions) {
        this.suggestions = suggestions;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((TrendingHolder) holder), position);
    }

    public void bindHolder(final TrendingHolder holder, int position) {
        // The click handler reads the text back from the view rather than the list, so it searches
        // for whatever string the row currently displays.
        holder.text.setText(suggestions.get(position));
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).startActivityForResult(new Intent(context, SearchProduct.class).putExtra("search", holder.text.getText().toString()), 4);
            }
        });
    }

    public TrendingHolder inflateHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        return new TrendingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.trending, parent, false));
    }

    class TrendingHolder extends RecyclerView.ViewHolder {
        TextView text;

        public TrendingHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }
}
