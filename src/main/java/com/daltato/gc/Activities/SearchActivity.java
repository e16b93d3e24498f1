/*
 * Puts a SearchFragment below a titled header with a back arrow, and passes results for request
 * code 4 on to that fragment. The fragment is kept in a field so onActivityResult reaches the same
 * instance that was added to R.id.frame_layout.
 */
package com.daltato.gc.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltato.gc.R;
import com.daltato.gc.fragment.SearchFragment;
import com.daltato.gc.utils.BaseActivity;

import java.util.Locale;

/**
 * Hosts SearchFragment inside R.id.frame_layout, below a back arrow.
 */
public class SearchActivity extends BaseActivity {

    SearchFragment searchFragment;
    ImageView backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchFragment=new SearchFragment();

        Typeface typeface=Typeface.createFromAsset(getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s","CaviarDreams_Bold.ttf"));
        ((TextView)findViewById(R.id.title)).setTypeface(typeface);

        backArrow=findViewById(R.id.backarrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_layout,searchFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so fragments that started activities themselves still get their
        // results through the fragment manager.
        super.onActivityResult(requestCode, resultCode, data);
        // TrendingAdapter starts SearchProduct from this activity, so the fragment is not handed
        // the result by the fragment manager.
        if(requestCode==4){
            searchFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}
