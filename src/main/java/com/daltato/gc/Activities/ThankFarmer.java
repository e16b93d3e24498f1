/*
 * Shows ReplyAdapter's replies in a vertical RecyclerView below a titled header with a back arrow.
 */
package com.daltato.gc.Activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltato.gc.R;
import com.daltato.gc.adapters.ReplyAdapter;
import com.daltato.gc.utils.BaseActivity;

import java.util.Locale;

/**
 * Lists the canned replies for the farmer named by the "farmerId" extra. ReplyAdapter sends the
 * chosen one and closes this screen.
 */
public class ThankFarmer extends BaseActivity {

    RecyclerView repliesList;
    ImageView backArrow;
    ReplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_farmer);

        Typeface typeface=Typeface.createFromAsset(getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s","CaviarDreams_Bold.ttf"));
        ((TextView)findViewById(R.id.title)).setTypeface(typeface);

        backArrow=findViewById(R.id.backarrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        adapter=new ReplyAdapter();
        // The farmer id is set before the adapter is attached, so it is in place before any row
        // can be tapped; a missing extra passes null.
        adapter.setFarmerId(getIntent().getStringExtra("farmerId"));
        repliesList=findViewById(R.id.recyclerview);
        repliesList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        repliesList.setAdapter(adapter);
    }
}
