/*
 * Shows one Offer passed in the launching intent under the "offer" extra. onCreate reads it and
 * closes the screen with a toast if it is absent. Otherwise it calls bindViews, which finds the
 * views, wires the back arrow and hands off to populate to fill in the picture, title and
 * description.
 */
package com.daltato.gc.Activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltato.gc.R;
import com.daltato.gc.model.Offer;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class ViewOffer extends AppCompatActivity {

    TextView title, description;
    ImageView image, backArrow;
    Offer offer;

    /**
     * Must run after setContentView, since every lookup searches the inflated layout, and after
     * offer is set, because it ends by calling populate.
     */
    private void bindViews() {
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        image = findViewById(R.id.imageView);
        backArrow = findViewById(R.id.backarrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        populate();
    }

    /**
     * Without an image URL the ImageView keeps whatever the layout gives it. The title gets the
     * bold font loaded from the app's assets folder.
     */
    private void populate() {
        if (offer.getImageUrl() != null) {
            Picasso.with(getApplicationContext()).load(offer.getImageUrl()).into(image);
        }
        title.setText(offer.getTitle());
        final Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(),
                String.format(Locale.US, "fonts/%s", "CaviarDreams_Bold.ttf"));
        title.setTypeface(typeface);
        description.setText(offer.getDescription());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_offer);

        offer = (Offer) getIntent().getSerializableExtra("offer");

        // Returning right after finish() stops bindViews from running, since populate reads every
        // field of offer and would fail on the missing extra.
        if (offer == null) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        bindViews();

    }
}
