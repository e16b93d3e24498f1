/*
 * Hosts OffersFragment in the frame_layout container under a back arrow.
 */
package com.daltato.gc.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.daltato.gc.R;
import com.daltato.gc.fragment.OffersFragment;

public class OffersActivity extends AppCompatActivity {

    OffersFragment offersFragment;
    ImageView backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        offersFragment=new OffersFragment();

        backArrow=findViewById(R.id.backarrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // add puts the fragment into R.id.frame_layout. commit schedules the transaction, which
        // then runs after onCreate returns.
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_layout,offersFragment);
        transaction.commit();
    }
}
