/*
 * Searches three fixed Inventory categories for products whose name contains the term from the
 * intent, and shows each category's matches in its own RecyclerView. onCreate starts the three
 * reads one after another without waiting. Each completion adds its match count to foundCount and
 * increments loadedCount. The empty text appears only after all three have reported and the total
 * is still zero, in whatever order they finish.
 */
package com.daltato.gc.Activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.daltato.gc.R;
import com.daltato.gc.adapters.ItemAdapter;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.utils.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the products whose name contains the "search" extra, one list per Inventory category.
 */
public class SearchProduct extends BaseActivity {

    String searchTerm;
    TextView emptyText;
    ImageView backArrow;
    /**
     * loadedCount counts finished reads and foundCount sums their matches; both start at 0 and are
     * never reset.
     */
    int loadedCount,foundCount;

    /**
     * Reads one category once and keeps the items whose name contains the term, matched as in
     * ItemsView. After the third category, the empty text shows if nothing matched.
     */
    private void loadCategory(String category, int recyclerViewId){
        final ArrayList<BasketItem> items=new ArrayList<>();
        final ItemAdapter adapter=new ItemAdapter(items);
        adapter.setItemTitle(category);

        RecyclerView recyclerView=findViewById(recyclerViewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        FirebaseFirestore.getInstance().collection("Inventory").document(category).collection("Items")
                .orderBy("name").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if(task.isSuccessful() && task.getResult()!=null){
                    for(DocumentSnapshot document : task.getResult()){
                        BasketItem item=document.toObject(BasketItem.class);
                        // Both sides are trimmed and lower-cased, so the term " TOM " matches
                        // "Cherry Tomato".
                        if(item.getName().trim().toLowerCase().contains(searchTerm.trim().toLowerCase())){
                            items.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Counted even when the read failed, with zero matches, so a failed category still
                // lets the third completion decide.
                foundCount+=items.size();
                loadedCount++;
                // For example, reads returning 0, 2 and 0 matches end with foundCount 2 and the
                // text hidden; 0, 0 and 0 show it at the third completion.
                if(loadedCount==3 && foundCount==0){
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);

        searchTerm=getIntent().getStringExtra("search");

        TextView title=findViewById(R.id.title);
        title.setText(searchTerm);
        Typeface typeface=Typeface.createFromAsset(getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s","CaviarDreams_Bold.ttf"));
        title.setTypeface(typeface);

        backArrow=findViewById(R.id.backarrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        emptyText=findViewById(R.id.empty);

        // Exactly three calls, matching the 3 checked in loadCategory; a new category here also
        // needs that count raised.
        loadCategory("Vegetables",R.id.vegetablesrecyclerview);
        loadCategory("Fruits",R.id.fruitsrecyclerview);
        loadCategory("Exotic Vegetables and Fruits",R.id.exoticrecyclerview);
    }
}
