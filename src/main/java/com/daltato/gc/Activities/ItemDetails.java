/*
 * Shows one inventory item from the launching intent, lets the user choose an amount, and saves
 * that amount to the signed-in user's basket in Firestore. onCreate reads the item and its
 * category title. It then calls setupViews, which binds the views, wires the spinner, scroll and
 * button listeners, and starts three feeds: showItemInfo fills the fixed text, loadItems keeps a
 * live list of the category's top five items by stock, and updateBasketCount keeps the basket size
 * in countText. The spinner listeners write the shared quantity field and the add button reads it.
 * lastDocument and loading carry paging state between loadItems, the scroll listener and
 * loadMoreItems.
 */
package com.daltato.gc.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.daltato.gc.R;
import com.daltato.gc.adapters.MainItemAdapter;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.utils.BaseActivity;
import com.daltato.gc.utils.DbPaths;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemDetails extends BaseActivity {
    BasketItem item;
    ImageView imageView;
    TextView nameText,priceText,factText,stockText,countText,unitText;
    Button addButton;
    /**
     * Chosen amount in the item's sell unit, with kilograms for weight sales. It starts at 0 and
     * is overwritten by whichever spinner listener fired last; the add button reads it.
     */
    double quantity;
    Spinner kgSpinner,gmSpinner,valueSpinner;
    RecyclerView recyclerView;
    ArrayList<BasketItem> items;
    MainItemAdapter itemsAdapter;
    String itemTitle;
    LinearLayout kgGmLayout,otherLayout;
    ArrayAdapter kgAdapter,gmAdapter;
    private ArrayAdapter valueAdapter;
    ProgressBar progressBar;
    LinearLayoutManager layoutManager;
    /**
     * Last document of the most recent page, used as the startAfter cursor. Both loadItems and
     * loadMoreItems set it.
     */
    DocumentSnapshot lastDocument;
    /**
     * Positions copied from the layout manager on every scroll event, used only for the
     * end-of-list test.
     */
    private int firstVisible, visibleCount, totalCount;
    /**
     * True while a loadMoreItems query is running, so another end-of-list scroll does not start a
     * second query.
     */
    private boolean loading = false;
    /**
     * Set only when a finger drag starts and cleared once an end-of-list check fires, so
     * layout-driven scroll callbacks alone never trigger paging.
     */
    private boolean userScrolled;
    /**
     * The live registrations of this screen, removed in onDestroy.
     */
    ListenerRegistration itemsRegistration, basketRegistration;
    /**
     * Kept so onDestroy can unregister it. It is set only when the screen opens with nobody signed
     * in.
     */
    FirebaseAuth.AuthStateListener authListener;

    /**
     * Writes basketEmpty on the user's document and skips the write when no user is signed in. The
     * result of the write is not observed, and a Firestore update fails when that document does
     * not exist.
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


    private void setupViews() {

        nameText = findViewById(R.id.name);
        imageView = findViewById(R.id.imageview);
        countText = findViewById(R.id.count);
        otherLayout = findViewById(R.id.elselayout);
        kgGmLayout = findViewById(R.id.kggmlayout);
        unitText = findViewById(R.id.unittext);
        valueSpinner = findViewById(R.id.spinnervalue);
        stockText = findViewById(R.id.stock);
        addButton = findViewById(R.id.add);
        recyclerView = findViewById(R.id.recyclerview);
        priceText = findViewById(R.id.price);
        factText = findViewById(R.id.fact);
        kgSpinner = findViewById(R.id.spinnerKg);
        gmSpinner = findViewById(R.id.spinnergm);
        // The kilogram and gram choices come from string array resources. Every entry must parse
        // as a double, because the listeners pass the selected text to Double.parseDouble.
        kgAdapter = ArrayAdapter.createFromResource(this, R.array.options, R.layout.myspinner);
        kgSpinner.setAdapter(kgAdapter);
        // The second kilogram entry and the first gram entry start selected.
        kgSpinner.setSelection(1);
        gmAdapter = ArrayAdapter.createFromResource(this, R.array.optionsgm,R.layout.myspinner);
        gmSpinner.setAdapter(gmAdapter);
        gmSpinner.setSelection(0);



        // Dozen items (sell type 2) get their own amount list. This reads item, so the "item"
        // extra must be present before setupViews runs.
        if(item.getSellType()==2){
            valueAdapter = ArrayAdapter.createFromResource(this, R.array.optionsvaluedozen,R.layout.myspinner);
        }else {
            valueAdapter = ArrayAdapter.createFromResource(this, R.array.optionsvalue,R.layout.myspinner);
        }
        valueSpinner.setAdapter(valueAdapter);
        valueSpinner.setSelection(0);

        // Tapping the basket count opens BasketActivity and closes this screen.
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),BasketActivity.class));
                finish();
            }
        });

        valueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The pattern #.00 always prints two decimals but no leading zero, so 0.5 formats
                // as .50.
                DecimalFormat df = new DecimalFormat("#.00");
                quantity = Double.parseDouble(valueSpinner.getSelectedItem().toString().trim());
                String strQ = null;
                // Only sell types 1 to 3 get a unit name here, and it takes a plural s when
                // quantity is above 1. Example: amount 3 at price 12 gives "MRP. ₹ 36.00 for 3
                // Pieces".
                if(item.getSellType()==1){
                    strQ = "Piece";
                }else if(item.getSellType()==2){
                    strQ = "Dozen";
                }else if(item.getSellType()==3){
                    strQ = "Pack";

                }

                if (quantity > 1) {
                    strQ = strQ + "s";

                }
                priceText.setText("MRP. " + "\u20B9 " + df.format(quantity*item.getPrice()) + " for "+valueSpinner.getSelectedItem().toString()+" "+strQ);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        kgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DecimalFormat df = new DecimalFormat("#.00");
                // Combines both pickers by scaling grams by 0.001 and adding kilograms. Example: 1
                // kg and 500 gm gives quantity 1.5, so a price of 40 shows "MRP. ₹ 60.00 for 1 Kg
                // 500 gm".
                quantity = (Double.parseDouble(gmSpinner.getSelectedItem().toString().trim()) * 0.001) + Double.parseDouble(kgSpinner.getSelectedItem().toString().trim());
                priceText.setText("MRP. " + "\u20B9 " + df.format(quantity*item.getPrice()) + " for "
                        + kgSpinner.getSelectedItem().toString() + " Kg "
                        + gmSpinner.getSelectedItem().toString() + " gm ");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        gmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DecimalFormat df = new DecimalFormat("#.00");
                // Same formula as the kilogram listener, so a change on either spinner recomputes
                // from both current selections.
                quantity = (Double.parseDouble(gmSpinner.getSelectedItem().toString())*0.001) + Double.parseDouble(kgSpinner.getSelectedItem().toString());
                priceText.setText("MRP. " + "\u20B9 " + df.format(quantity*item.getPrice()) + " for "
                        + kgSpinner.getSelectedItem().toString() + " Kg "
                        + gmSpinner.getSelectedItem().toString() + " gm ");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        /// setup recyclerview
        items = new ArrayList<>();
        // The adapter holds the same items list that loadItems and loadMoreItems fill, so those
        // methods only need to call notifyDataSetChanged.
        itemsAdapter = new MainItemAdapter(items);
        itemsAdapter.setTitle(itemTitle);
        progressBar = findViewById(R.id.itemProgressBar);
        layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(itemsAdapter);

        // load the next page once the user has scrolled to the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only a finger drag arms paging; a scroll that starts any other way leaves
                // userScrolled unchanged.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisible = layoutManager.findFirstVisibleItemPosition();
                totalCount = layoutManager.getItemCount();
                visibleCount = layoutManager.getChildCount();


                // The last row is on screen when the first visible position plus the visible child
                // count equals the item count. Example: positions 3 and 4 visible out of 5 gives 3
                // + 2 == 5, so the next page is requested.
                if (userScrolled && (firstVisible + visibleCount) == totalCount) {
                    // Cleared before loading so one drag cannot request twice; the next page needs
                    // a new drag.
                    userScrolled = false;


                    if (!loading) {
                        loadMoreItems();


                    } else {
                        // A request is already running, so this end-of-list hit is dropped, not
                        // queued.
                        Log.i("requested", "false");
                    }


                }

            }

        });

        //// listeners
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the identifying fields from the shown item. Price and stock are filled in
                // only after the checks below pass.
                BasketItem basketItem = new BasketItem();
                basketItem.setName(item.getName());
                basketItem.setItemId(item.getItemId());
                basketItem.setItemTitle(itemTitle);
                basketItem.setPicUrl(item.getPicUrl());
                basketItem.setSellType(item.getSellType());

                // Signed-out users are sent to LoginActivity and nothing is written.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                    Toast.makeText(getApplicationContext(), "Please Login/SignUp first", Toast.LENGTH_LONG).show();
                    return;
                }
                if (quantity > 0) {
                    // Stock and quantity use the same unit, so a request above the current stock
                    // is refused before any write.
                    if (item.getStock() >= quantity) {

                        // Stores the total for the chosen amount, not the unit price, along with
                        // the stock that would be left. Example: price 40, quantity 1.5 and stock
                        // 10 give price 60.0 and stock 8.5.
                        basketItem.setPrice(quantity * item.getPrice());
                        Log.i("test",item.getPrice()+" Q "+quantity);
                        basketItem.setStock(item.getStock() - quantity);

                        final ProgressDialog progressDialog = new ProgressDialog(ItemDetails.this);
                        progressDialog.setMessage("Adding..");
                        progressDialog.show();

                        String qstring = null;
                        if(item.getSellType()==0){
                            qstring = "Kg";
                        }else  if(item.getSellType()==1){
                            qstring = "Piece";
                        }else  if(item.getSellType()==2){
                            qstring = "Dozen";
                        }else if(item.getSellType()==3){
                            qstring = "Pack";
                        }

                        // Readable summary built from the raw double. Example: title Veg with 2
                        // pieces gives "Veg | Quantity 2.0 Piece".
                        String rQuantity = itemTitle+" | Quantity "+quantity+" "+qstring;

                        basketItem.setRquantity(rQuantity);


                        // The basket document id is the item id, so adding the same item again
                        // replaces the earlier entry instead of creating a second one.
                        FirebaseFirestore.getInstance()
                                .collection(DbPaths.USERS)
                                .document(
                                        FirebaseAuth
                                                .getInstance()
                                                .getUid())
                                .collection(DbPaths.BASKET)
                                .document(basketItem.getItemId())
                                .set(basketItem)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // The dialog is dismissed on success and on failure alike,
                                        // and the toast says which one happened.
                                        progressDialog.dismiss();

                                        Toast.makeText(getApplicationContext(), task.isSuccessful() ? "Added to Basket" : "Error Please try Again", Toast.LENGTH_LONG).show();


                                    }
                                });
                    } else {
                        Toast.makeText(getApplicationContext(), "Sorry that much quantity is not available, Kindly reduce the quantity and try again", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Select valid quantity", Toast.LENGTH_LONG).show();

                }
            }
        });

        // These calls come last because they use the views, adapters and listeners created above.
        showItemInfo();
        loadItems();
        updateBasketCount();
    }


    /**
     * Fills in the name, base price, nutrition text, image and stock line from item, and picks the
     * amount controls for its sell type. It does nothing when item is null.
     */
    private void showItemInfo() {
        if (item != null) {
            nameText.setText(item.getName());
            priceText.setText("MRP. " + "\u20B9 " + item.getPrice() +" /Kg");
            factText.setText(item.getNutrionalfact());
            // Picasso is called only for a non-empty URL; otherwise the ImageView keeps whatever
            // the layout gives it.
            if(item.getPicUrl()!=null && item.getPicUrl().length()>0)
                Picasso.with(getApplicationContext()).load(item.getPicUrl()).into(imageView);

            // The stock number is cut to an int for display, while the plural choice uses the
            // unrounded value. Example: sell type 0 with stock 2.75 reads "Only 2 Kgs are left in
            // stock".
            int sq = (int) item.getStock();
            String qstring = null;
            if(item.getSellType()==0){
                qstring = "Kg";
            }else  if(item.getSellType()==1){
                qstring = "Piece";
            }else  if(item.getSellType()==2){
                qstring = "Dozen";
            }else  if(item.getSellType()==3){
                qstring = "Pack";
            }
            if(item.getStock()>1){
                qstring+="s are left in stock";
            }else{
                qstring+=" is left in stock";

            }

            stockText.setText("Only " + sq + " " + qstring);

            // Unit-based items (types 1 to 3) hide the kilogram and gram pickers and show the
            // single amount picker with its unit label. Type 0 keeps the layout's own visibility.
            if(item.getSellType()>0){
                kgGmLayout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.VISIBLE);
                switch (item.getSellType()){
                    case 1: unitText.setText("Piece");
                        break;
                    case 2: unitText.setText("Dozen");
                        break;
                    case 3: unitText.setText("Pack");
                        break;
                }
            }

        }

    }

    /**
     * Attaches a live listener to the first five items of this category, highest stock first. Each
     * event rebuilds items from scratch and moves lastDocument to that event's last document. Any
     * pages added by loadMoreItems are therefore dropped, and paging restarts from there. An event
     * that has an error or no documents leaves items empty.
     */
    private void loadItems() {

        itemsRegistration = FirebaseFirestore.getInstance()
                .collection("Inventory")
                .document(itemTitle)
                .collection("Items")
                .orderBy("stock", Query.Direction.DESCENDING)
                .limit(5)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
                        items.clear();
                        if (snapshot != null && !snapshot.isEmpty()) {
                            if (snapshot.getDocuments().size() > 0)
                                lastDocument = snapshot.getDocuments().get(snapshot.getDocuments().size() - 1);
                            for (DocumentSnapshot document : snapshot) {
                                items.add(document.toObject(BasketItem.class));
                            }

                        }
                        itemsAdapter.notifyDataSetChanged();


                    }
                });

    }


    /**
     * Appends the next 5 items after lastDocument, read once, so a later change adds no row twice.
     * loading is set before the query and cleared when it completes, success or not, which
     * re-enables paging.
     */
    private void loadMoreItems() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);

        // Uses the same order and page size as loadItems, so startAfter continues exactly where
        // the previous page ended.
        FirebaseFirestore.getInstance()
                .collection("Inventory")
                .document(itemTitle)
                .collection("Items")
                .orderBy("stock", Query.Direction.DESCENDING)
                .startAfter(lastDocument)
                .limit(5)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // A failed query is handled like an empty page: nothing is appended and
                        // lastDocument stays where it was.
                        QuerySnapshot snapshot = task.isSuccessful() ? task.getResult() : null;
                        loading = false;
                        if (snapshot != null && !snapshot.isEmpty()) {
                            if (snapshot.getDocuments().size() > 0)
                                lastDocument = snapshot.getDocuments().get(snapshot.getDocuments().size() - 1);
                            for (DocumentSnapshot document : snapshot) {
                                items.add(document.toObject(BasketItem.class));
                            }

                        }

                        progressBar.setVisibility(View.GONE);
                        itemsAdapter.notifyDataSetChanged();


                    }
                });

    }




    /**
     * Shows the basket size in countText. When signed out, it waits for an auth state change and
     * attaches the basket listener only once a user appears, dropping the listener of the user
     * before; otherwise it attaches at once. basketEmpty is set to false when the basket holds
     * exactly one entry and to true when it is empty.
     */
    private void updateBasketCount() {

        if (FirebaseAuth.getInstance().getUid()==null){
            // Firebase calls an auth state listener once right after it is registered, so a
            // signed-out start shows 0 at once.
            FirebaseAuth.getInstance().addAuthStateListener(authListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                    // Removes the previous basket listener first, so a sign-out or a switch of
                    // user leaves at most one basket listener attached.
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

                                // The snapshot is null when the listener reports an error, and the
                                // count then shows 0.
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


        // Already signed in: the listener is attached directly, with no auth listener, so
        // authListener stays null.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_details);

        // The item comes in as a Serializable extra. "title" names the Inventory document whose
        // Items collection both lists query.
        item = (BasketItem) getIntent().getSerializableExtra("item");
        itemTitle = getIntent().getStringExtra("title");

        ((TextView) findViewById(R.id.title)).setText(itemTitle);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must come after setContentView and after the extras are read, because setupViews looks
        // up views and uses item and itemTitle.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // setupViews always sets itemsRegistration through loadItems. The other two are set only
        // on some paths, which is why they are null-checked.
        itemsRegistration.remove();
        if (basketRegistration != null) basketRegistration.remove();
        if (authListener != null) FirebaseAuth.getInstance().removeAuthStateListener(authListener);
    }
}
