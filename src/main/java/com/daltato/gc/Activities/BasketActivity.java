/*
 * Shows the basket by adding a new BasketFragment into R.id.frame_layout whenever onCreate runs.
 * The activity sets no listeners of its own and keeps the fragment only in a field.
 */
package com.daltato.gc.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.daltato.gc.R;
import com.daltato.gc.fragment.BasketFragment;
import com.daltato.gc.utils.BaseActivity;

/**
 * Hosts BasketFragment inside R.id.frame_layout. The fragment draws its own back arrow.
 */
public class BasketActivity extends BaseActivity {

    BasketFragment basketFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        basketFragment=new BasketFragment();

        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_layout,basketFragment);
        transaction.commit();
    }
}
