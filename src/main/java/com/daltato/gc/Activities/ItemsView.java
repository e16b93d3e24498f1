/*
 * Lists every item of one inventory category, ordered by name, and filters the list as the user
 * types. onCreate reads the category from the intent, sets the title font, keeps the keyboard
 * hidden and calls setupViews. setupViews creates two lists: allItems holds the latest query
 * result and filteredItems is what the adapter shows. loadItems keeps both lists in step with a
 * live Firestore listener, the text watcher rebuilds filteredItems from allItems, and
 * updateBasketCount keeps the basket size in countText. All listeners are unregistered in
 * onDestroy.
 */
package com.daltato.gc.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.daltato.gc.R;
import com.daltato.gc.adapters.ItemAdapter;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.utils.DbPaths;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Locale;

public class ItemsView extends AppCompatActivity {
    ItemAdapter itemsAdapter;
    RecyclerView recyclerView;
    /**
     * filteredItems backs the adapter; allItems is the unfiltered copy that the search reads from.
     */
    ArrayList<BasketItem> filteredItems,allItems;

    String category;
    TextView countText;
    MaterialEditText searchText;

    boolean firstLoad = true;

    /**
     * The live registrations of this screen, removed in onDestroy.
     */
    ListenerRegistration itemsRegistration, basketRegistration;
    /**
     * Set only when the screen opens with nobody signed in, so onDestroy can unregister it.
     */
    FirebaseAuth.AuthStateListener authListener;


    /**
     * Writes basketEmpty on the user's document and skips the write when nobody is signed in. The
     * result is not observed, and a Firestore update fails when the document does not exist.
     */
    private void updateBasketEmpty(boolean state) {


        if (FirebaseAuth.getInstance().getUid() != null) {


            FirebaseFirestore.getInstance()
                    .collection(DbPaths.USERS)
                    .document(
                            FirebaseAuth
                                    .getInstance()
                                    .getUid())
                    .update("basketEmpty", state);



        }


    }


    /**
     * The lists are created before the adapter, because ItemAdapter keeps the filteredItems
     * reference and is later refreshed only through notifyDataSetChanged.
     */
    private void setupViews() {
        filteredItems = new ArrayList<>();
        allItems = new ArrayList<>();
        itemsAdapter = new ItemAdapter(filteredItems);
        recyclerView = findViewById(R.id.recyclerview);
        searchText = findViewById(R.id.searchText);
        countText = findViewById(R.id.count);


        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        itemsAdapter.setItemTitle(category);

        recyclerView.setAdapter(itemsAdapter);
        recyclerView.setNestedScrollingEnabled(true);

        updateBasketCount();


        loadItems();

        // Tapping the basket count opens BasketActivity and closes this screen.
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),BasketActivity.class));
                finish();
            }
        });

        searchText.setHint("Search for "+category+" ...");

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rebuilt from allItems on every keystroke. An empty field restores the full list.
                filteredItems.clear();
                if(charSequence.length()==0){
                    filteredItems.addAll(allItems);

                }else {

                    for (BasketItem item : allItems) {
                        // Case-insensitive substring match on trimmed text. Example: typing " App"
                        // becomes "app" and matches "Pineapple".
                        String name = item.getName().trim().toLowerCase();
                        String query = charSequence.toString().trim().toLowerCase();

                        if (name.contains(query)) {
                            filteredItems.add(item);
                        }
                    }
                }
                itemsAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Shows the basket size in countText. When signed out, it attaches the basket listener only
     * after an auth state change brings a user, and each change drops the listener of the user
     * before. basketEmpty is set to false when the basket holds exactly one entry and to true when
     * it is empty.
     */
    private void updateBasketCount() {

        if (FirebaseAuth.getInstance().getUid()==null){
            FirebaseAuth.getInstance().addAuthStateListener(authListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                    if (basketRegistration != null) basketRegistration.remove();
                    if (firebaseAuth.getCurrentUser()!=null) {
                        basketRegistration = FirebaseFirestore.getInstance()
                                .collection(DbPaths.USERS)
                                .document(
                                        FirebaseAuth
                                                .getInstance()
                                                .getUid())
                                .collection(DbPaths.BASKET).addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {

                                if (snapshot != null) {
                                    countText.setText((snapshot.size()) + "");
                                    if (snapshot.size()==1){
                                        updateBasketEmpty(false);
                                    }else if(snapshot.size()==0){
                                        updateBasketEmpty(true);

                                    }
                                } else
                                    countText.setText("0");

                            }
                        });
                    }else{
                        countText.setText("0");

                    }
                }
            });

            return;
        }


        basketRegistration = FirebaseFirestore.getInstance()
                .collection(DbPaths.USERS)
                .document(
                        FirebaseAuth
                                .getInstance()
                                .getUid())
                .collection(DbPaths.BASKET).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {

                if (snapshot != null) {
                    countText.setText((snapshot.size()) + "");
                    if (snapshot.size()==1){
                        updateBasketEmpty(false);
                    }else if(snapshot.size()==0){
                        updateBasketEmpty(true);

                    }
                } else
                    countText.setText("0");

            }
        });
    }


    /**
     * Live listener ordered by name. Each event refills filteredItems and copies it into allItems.
     * An update therefore replaces the visible list with the full one, even while a search query
     * is typed. A failed event keeps the list and shows an error.
     */
    private void loadItems() {
        itemsRegistration = FirebaseFirestore.getInstance()
                .collection("Inventory")
                .document(category)
                .collection("Items")
                .orderBy("name")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
                        firstLoad = false;
                        if (snapshot == null) {
                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                            return;
                        }
                        filteredItems.clear();

                        if (!snapshot.isEmpty()) {

                            for (DocumentSnapshot document : snapshot) {
                                filteredItems.add(document.toObject(BasketItem.class));
                            }

                        }
                        // allItems is replaced with a copy of the new result, so later searches
                        // filter the current data.
                        if (filteredItems!=null){
                            allItems.clear();
                            allItems.addAll(filteredItems);
                        }
                        itemsAdapter.notifyDataSetChanged();

                    }
                });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_items_view);

        // "title" is the category. It names the Inventory document that loadItems queries and is
        // shown in the header.
        category = getIntent().getStringExtra("title");

        ((TextView) findViewById(R.id.title)).setText(category);

        // Loads a font bundled under assets/fonts; createFromAsset throws when the file is
        // missing.
        Typeface typeface = Typeface.createFromAsset(this.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "CaviarDreams_Bold.ttf"));

        ((TextView)findViewById(R.id.title)).setTypeface(typeface);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Runs last, after the content view and category are set, because it looks up views and
        // queries by category.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // itemsRegistration is always set by setupViews. The basket registration and authListener
        // exist only on some paths, so they are null-checked.
        itemsRegistration.remove();
        if (basketRegistration != null) basketRegistration.remove();
        if (authListener != null) FirebaseAuth.getInstance().removeAuthStateListener(authListener);
    }
}
