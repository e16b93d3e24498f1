/*
 * Builds the home screen: onCreate shows either the content or an offline panel, and setupViews
 * wires every tappable view to onClick, shows an address for the saved coordinates, and starts
 * loading the main offer and four horizontal lists. The vegetable, fruit and exotic lists each
 * keep a live Firestore listener on their first five items ordered by stock, and fetch further
 * five-item pages once a user drag reaches the end. The facts list reads image URLs two at a time
 * the same way, but without a live listener. For each list, the item array, adapter, last-document
 * cursor and scrolled/loading flags are shared by its scroll listener, first-page loader and page
 * loader. onDestroy removes the live listeners, and onActivityResult shows an address picked on
 * the address screen.
 */
package com.daltato.gc.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.google.firebase.messaging.FirebaseMessaging;
import com.daltato.gc.R;
import com.daltato.gc.adapters.ImageAdapter;
import com.daltato.gc.adapters.MainItemAdapter;
import com.daltato.gc.model.Address2;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.model.Offer;
import com.daltato.gc.utils.BaseActivity;
import com.daltato.gc.utils.DbPaths;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One onClick serves every view registered in setupViews, picking the action by comparing the
 * clicked view's identity with the fields.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    //Graphical Assets here
    ImageView menuIcon, supportIcon, basketIcon, notificationsIcon, offerImage;
    /**
     * Filled by setupViews; locationText is written by showCurrentLocation and onActivityResult,
     * the offer fields by the main-offer listener.
     */
    TextView locationText, offerTitle, offerDescription;
    CardView whatsappCard, offerCard, searchCard;
    LinearLayout changeLocationLayout, vegetablesViewAll, fruitsViewAll, exoticViewAll,
            offersViewAll;

    //data assets here
    SharedPreferences preferences;
    /**
     * Kept as a field so the asynchronous subscribe callback can write through it after setupViews
     * has returned.
     */
    SharedPreferences.Editor preferencesEditor;
    /**
     * Null until the offer listener first delivers a match; then replaced on each later event and
     * handed to ViewOffer when the card is tapped.
     */
    Offer mainOffer;
    /**
     * The live first pages and main offer, removed in onDestroy.
     */
    ArrayList<ListenerRegistration> registrations = new ArrayList<>();


    /**
     * Runs only once the device reports a connection, from onCreate or the retry button. The order
     * inside matters: preferences must be read before showCurrentLocation uses them, and each view
     * must be found before a loader's callback touches it.
     */
    private void setupViews() {
        // Shared Preferences
        preferences=getSharedPreferences("Green", MODE_PRIVATE);
        // The editor is taken once and reused by the subscribe callback below.
        preferencesEditor=preferences.edit();

        // Subscribe to the topic which is notifications topic on FCM
        if (!preferences.getBoolean("subscribed", false))
            FirebaseMessaging.getInstance().subscribeToTopic("notifications")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Only a successful subscribe sets the flag, so a failed attempt is
                            // tried again on the next run of setupViews.
                            if (task.isSuccessful()) {
                                // commit writes at once, so the flag is on disk before this
                                // callback returns.
                                preferencesEditor.putBoolean("subscribed",true);
                                preferencesEditor.commit();
                            }
                        }
                    });

        // Each lookup must succeed before the listeners below are attached, or setOnClickListener
        // would fail on a null view.
        menuIcon=findViewById(R.id.menu);
        supportIcon=findViewById(R.id.customerSupport);
        whatsappCard=findViewById(R.id.whatsappcard);
        offerCard=findViewById(R.id.offercard);
        basketIcon=findViewById(R.id.basketCart);
        offerTitle=findViewById(R.id.offertitle);
        offerImage=findViewById(R.id.offerImage);
        offerDescription=findViewById(R.id.offerDescription);
        notificationsIcon=findViewById(R.id.notifications);
        searchCard=findViewById(R.id.searchCard);


        menuIcon.setOnClickListener(this);
        whatsappCard.setOnClickListener(this);
        offerCard.setOnClickListener(this);

        // The location label and the view-all rows are found here, before showCurrentLocation
        // writes the label.
        locationText= findViewById(R.id.myLocation);
        changeLocationLayout=findViewById(R.id.changeLocation);
        vegetablesViewAll=findViewById(R.id.vegetablesViewAll);
        fruitsViewAll=findViewById(R.id.fruitsViewAll);
        exoticViewAll=findViewById(R.id.exoticViewAll);
        offersViewAll=findViewById(R.id.offersViewAll);

        notificationsIcon.setOnClickListener(this);
        searchCard.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        basketIcon.setOnClickListener(this);
        changeLocationLayout.setOnClickListener(this);
        vegetablesViewAll.setOnClickListener(this);
        fruitsViewAll.setOnClickListener(this);
        exoticViewAll.setOnClickListener(this);
        offersViewAll.setOnClickListener(this);
        supportIcon.setOnClickListener(this);


        // Locale.US fixes the formatting, giving the asset path fonts/CaviarDreams_Bold.ttf
        // whatever the device language.
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "CaviarDreams_Bold.ttf"));
        locationText.setTypeface(typeface);



        // Needs preferences (read above) and locationText (found above), so it cannot move earlier
        // in this method.
        showCurrentLocation();
        // The offer listener writes offerCard, offerTitle and offerDescription, which must already
        // be found when its first event arrives.
        loadMainOffer();

        //Vegetables RecyclerView Items starts here-----
        vegetableItems= new ArrayList<>();
        // The adapter wraps this same list object, so the loaders only mutate vegetableItems and
        // call notifyDataSetChanged. The list must exist before loadVegetables runs, since its
        // listener starts by clearing it.
        vegetablesAdapter= new MainItemAdapter(vegetableItems);
        // The title matches the Inventory document name and the "title" extra that the vegetables
        // view-all row sends.
        vegetablesAdapter.setTitle("Vegetables");
        vegetablesRecyclerView=findViewById(R.id.vegetablesrecyclerview);
        vegetablesProgressBar=findViewById(R.id.veggieProgressBar);
        // Horizontal and not reversed, so position 0 sits at the left and the end of the list is
        // reached by scrolling right.
        vegetablesLayoutManager= new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        vegetablesRecyclerView.setLayoutManager(vegetablesLayoutManager);
        vegetablesRecyclerView.setAdapter(vegetablesAdapter);
        // The scroll listener loads the next page when the user drags to the end of the row.
        vegetablesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a user drag arms the trigger. RecyclerView also calls onScrolled after
                // layout changes, such as a new page arriving, and those calls alone must not
                // start another request.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    vegetablesScrolled = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The three counts are refreshed on every scroll callback, then compared to see
                // whether the last item is on screen.
                vegetablesFirstVisible = vegetablesLayoutManager.findFirstVisibleItemPosition();
                vegetablesTotalCount = vegetablesLayoutManager.getItemCount();
                vegetablesVisibleCount = vegetablesLayoutManager.getChildCount();
                // The end is reached when first visible plus visible children equals the item
                // count. With 5 items, first visible 2 and 3 children on screen, 2 + 3 = 5 and a
                // page is requested. With first visible 0, 0 + 3 = 3 and nothing happens.
                if (vegetablesScrolled && vegetablesFirstVisible + vegetablesVisibleCount == vegetablesTotalCount) {
                    // Disarmed at once, so one drag yields at most one request, and the next page
                    // needs a new drag.
                    vegetablesScrolled = false;
                    // Skips the request while a page is still in flight, so the same cursor is not
                    // fetched twice.
                    if (!vegetablesLoading) {
                        loadMoreVegetables();
                    } else {
                        Log.i("requested", "false");
                    }
                }
            }
        });
        // Registers the live first-page listener. Its registration goes into registrations for
        // removal in onDestroy.
        loadVegetables();
        //Vegetables RecyclerView items ends here-----


        // Fruits RecyclerView Items starts here ----
        fruitItems= new ArrayList<>();
        // Fruits follow the vegetables pattern exactly, with their own list, adapter, cursor and
        // flags.
        fruitsAdapter= new MainItemAdapter(fruitItems);
        fruitsAdapter.setTitle("Fruits");
        fruitsRecyclerView=findViewById(R.id.fruitsrecyclerview);
        fruitsProgressBar=findViewById(R.id.fruitsProgressBar);
        fruitsLayoutManager= new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        fruitsRecyclerView.setLayoutManager(fruitsLayoutManager);
        fruitsRecyclerView.setAdapter(fruitsAdapter);
        // Same end-of-list detection as vegetables, applied to fruitsLayoutManager.
        fruitsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    fruitsScrolled = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                fruitsFirstVisible = fruitsLayoutManager.findFirstVisibleItemPosition();
                fruitsTotalCount = fruitsLayoutManager.getItemCount();
                fruitsVisibleCount = fruitsLayoutManager.getChildCount();
                // Fires only after a drag, when first visible plus visible children equals the
                // item count.
                if (fruitsScrolled && fruitsFirstVisible + fruitsVisibleCount == fruitsTotalCount) {
                    fruitsScrolled = false;
                    if (!fruitsLoading) {
                        loadMoreFruits();
                    } else {
                        Log.i("requested", "false");
                    }
                }
            }
        });
        // Starts the live fruits listener, which is kept in registrations.
        loadFruits();
        //Fruits RecyclerView items ends here ---------

        // Exotic RecyclerView Items starts here----------
        exoticItems= new ArrayList<>();
        // The title matches the Inventory document id that loadExoticItems reads and the extra
        // sent by exoticViewAll.
        exoticAdapter= new MainItemAdapter(exoticItems);
        exoticAdapter.setTitle("Exotic Vegetables and Fruits");
        exoticRecyclerView=findViewById(R.id.exoticrecyclerview);
        exoticProgressBar=findViewById(R.id.exoticProgressBar);
        exoticLayoutManager= new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        exoticRecyclerView.setLayoutManager(exoticLayoutManager);
        exoticRecyclerView.setAdapter(exoticAdapter);
        // Same drag-then-end trigger as the other lists, feeding loadMoreExoticItems.
        exoticRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    exoticScrolled = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                exoticFirstVisible = exoticLayoutManager.findFirstVisibleItemPosition();
                exoticTotalCount = exoticLayoutManager.getItemCount();
                exoticVisibleCount = exoticLayoutManager.getChildCount();
                // One drag yields one request, and none while exoticLoading is true.
                if (exoticScrolled && exoticFirstVisible + exoticVisibleCount == exoticTotalCount) {
                    exoticScrolled = false;
                    if (!exoticLoading) {
                        loadMoreExoticItems();
                    } else {
                        Log.i("requested", "false");
                    }
                }
            }
        });
        // Starts the live exotic listener, which is kept in registrations.
        loadExoticItems();
        // Exotic RecyclerView Items Ends here-----------

        //Facts Recycler View items starts here----------
        factUrls=new ArrayList<>();
        // ImageAdapter takes plain URL strings rather than BasketItem objects, because facts are
        // stored as documents with a "url" field.
        factsAdapter= new ImageAdapter(factUrls);
        factsRecyclerView=findViewById(R.id.factsRecyclerView);
        factsProgressBar=findViewById(R.id.factsProgressBar);
        factsLayoutManager= new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        factsRecyclerView.setLayoutManager(factsLayoutManager);
        factsRecyclerView.setAdapter(factsAdapter);
        // Same drag-then-end trigger, feeding loadMoreFacts with two documents per page.
        factsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    factsScrolled = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                factsFirstVisible = factsLayoutManager.findFirstVisibleItemPosition();
                factsTotalCount = factsLayoutManager.getItemCount();
                factsVisibleCount = factsLayoutManager.getChildCount();
                if (factsScrolled && factsFirstVisible + factsVisibleCount == factsTotalCount) {
                    factsScrolled = false;
                    if (!factsLoading) {
                        loadMoreFacts();
                    } else {
                        Log.i("requested", "false");
                    }
                }
            }
        });
        // Facts are read once, not listened to, so nothing is added to registrations here.
        loadFacts();
        //Facts recycler view items ends here-------------

    }

    //Vegetables Recycler View Code Starts here
    ArrayList<BasketItem> vegetableItems;
    /**
     * The vegetables fields below are shared by the scroll listener in setupViews, loadVegetables
     * and loadMoreVegetables.
     */
    RecyclerView vegetablesRecyclerView;
    MainItemAdapter vegetablesAdapter;
    LinearLayoutManager vegetablesLayoutManager;
    ProgressBar vegetablesProgressBar;
    /**
     * Scratch values written and read only inside onScrolled.
     */
    private int vegetablesFirstVisible, vegetablesVisibleCount, vegetablesTotalCount;
    /**
     * Cursor for paging: the last document of the most recent page, set by the first-page listener
     * or by loadMoreVegetables, and passed to startAfter.
     */
    DocumentSnapshot vegetablesLastSnapshot;
    /**
     * Set on a drag and cleared when a request is triggered.
     */
    private boolean vegetablesScrolled;
    /**
     * True from the start of a page request until its callback runs.
     */
    private boolean vegetablesLoading = false;
    /**
     * Listens to Inventory/Vegetables/Items ordered by stock, highest first, limited to five
     * documents.
     */
    private void loadVegetables(){
        registrations.add(FirebaseFirestore.getInstance().collection("Inventory").document("Vegetables").collection("Items")
                .orderBy("stock", Query.Direction.DESCENDING).limit(5).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                // This listener stays live, and every event carries the whole first page. So the
                // list is rebuilt here rather than appended to, and paging starts again after it.
                vegetableItems.clear();
                // On an error the snapshot is null, and on an empty result nothing is added.
                // Either way the cleared list leaves the row empty, and the cursor keeps its
                // earlier value.
                if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        vegetablesLastSnapshot = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.getDocuments().size() - 1);
                    }
                    for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                        // toObject maps each document's fields onto a BasketItem.
                        vegetableItems.add(snapshot.toObject(BasketItem.class));
                    }
                }
                vegetablesAdapter.notifyDataSetChanged();
            }
        }));
    }
    /**
     * Appends the next five documents after vegetablesLastSnapshot in a one-time read.
     */
    private void loadMoreVegetables() {
        vegetablesLoading = true;
        // Shown until the completion callback hides it, whatever the outcome.
        vegetablesProgressBar.setVisibility(View.VISIBLE);
        // It uses the same ordering and page size as loadVegetables, so startAfter continues right
        // after the last document already shown. The page is read once, so a later change to it
        // adds no row twice.
        FirebaseFirestore.getInstance().collection("Inventory").document("Vegetables").collection("Items").orderBy("stock", Query.Direction.DESCENDING).startAfter(vegetablesLastSnapshot).limit(5).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // A failed task is handled like an empty page: null skips the append below.
                QuerySnapshot queryDocumentSnapshots = task.isSuccessful() ? task.getResult() : null;
                // The flag is cleared on every result, including errors and empty pages, so a later
                // drag can request again.
                vegetablesLoading = false;
                // An empty page means nothing follows the cursor. The cursor stays the same, so a
                // later drag asks for the same position again.
                if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        vegetablesLastSnapshot = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.getDocuments().size() - 1);
                    }
                    for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                        // Appended after the rows already shown, so earlier pages stay in place.
                        vegetableItems.add(snapshot.toObject(BasketItem.class));
                    }
                }
                // Hidden on every outcome, since this line is outside the success check.
                vegetablesProgressBar.setVisibility(View.GONE);
                vegetablesAdapter.notifyDataSetChanged();
            }
        });
    }
    //Vegetables Recycler View Code Ends here

    //Fruits Recycler View code starts here
    ArrayList<BasketItem> fruitItems;
    RecyclerView fruitsRecyclerView;
    MainItemAdapter fruitsAdapter;
    LinearLayoutManager fruitsLayoutManager;
    ProgressBar fruitsProgressBar;
    private int fruitsFirstVisible, fruitsVisibleCount, fruitsTotalCount;
    DocumentSnapshot fruitsLastSnapshot;
    private boolean fruitsScrolled;
    private boolean fruitsLoading = false;
    /**
     * Listens to Inventory/Fruits/Items by stock descending, five documents, and rebuilds
     * fruitItems on each event.
     */
    private void loadFruits(){
        registrations.add(FirebaseFirestore.getInstance().collection("Inventory").document("Fruits").collection("Items")
                .orderBy("stock", Query.Direction.DESCENDING).limit(5).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                // Cleared on every event because each event carries the whole first page, as with
                // vegetables.
                fruitItems.clear();
                // On an error or empty result the row stays empty and fruitsLastSnapshot keeps its
                // old value.
                if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        fruitsLastSnapshot = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.getDocuments().size() - 1);
                    }
                    for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                        fruitItems.add(snapshot.toObject(BasketItem.class));
                    }
                }
                fruitsAdapter.notifyDataSetChanged();
            }
        }));
    }
    /**
     * One-time read of the next five fruits after fruitsLastSnapshot, in the same order as the
     * live first page.
     */
    private void loadMoreFruits() {
        fruitsLoading = true;
        fruitsProgressBar.setVisibility(View.VISIBLE);
        FirebaseFirestore.getInstance().collection("Inventory").document("Fruits").collection("Items").orderBy("stock", Query.Direction.DESCENDING).startAfter(fruitsLastSnapshot).limit(5).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // Failure becomes null, so only the flag reset, progress bar and refresh below
                // run.
                QuerySnapshot queryDocumentSnapshots = task.isSuccessful() ? task.getResult() : null;
                // Cleared on every outcome so a later drag can request again.
                fruitsLoading = false;
                // Only a non-empty page moves the cursor forward and appends rows.
                if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        fruitsLastSnapshot = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.getDocuments().size() - 1);
                    }
                    for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                        fruitItems.add(snapshot.toObject(BasketItem.class));
                    }
                }
                // Hidden whatever the result.
                fruitsProgressBar.setVisibility(View.GONE);
                fruitsAdapter.notifyDataSetChanged();
            }
        });
    }
    //Fruits Code ends here

    //Facts Code starts here
    ArrayList<String> factUrls;
    /**
     * The facts fields below play the same roles as the vegetable fields.
     */
    RecyclerView factsRecyclerView;
    ImageAdapter factsAdapter;
    LinearLayoutManager factsLayoutManager;
    ProgressBar factsProgressBar;
    private int factsFirstVisible, factsVisibleCount, factsTotalCount;
    DocumentSnapshot factsLastSnapshot;
    private boolean factsScrolled;
    private boolean factsLoading = false;
    /**
     * A one-time read of two documents from DbPaths.FACTS with no orderBy, so Firestore returns
     * them in document-id order, and paging continues in that same order.
     */
    private void loadFacts() {
        FirebaseFirestore.getInstance().collection(DbPaths.FACTS).limit(2).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // On failure or an empty result the list is left as it was, though the
                        // adapter is still refreshed.
                        if (task.isSuccessful() && !task.getResult().isEmpty()) {
                            factUrls.clear();
                            if (task.getResult().getDocuments().size() > 0) {
                                // The cursor is set only from a non-empty result, so loadMoreFacts
                                // continues after the second document.
                                factsLastSnapshot = task.getResult().getDocuments().get(task.getResult().getDocuments().size() - 1);
                            }
                            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                // Only the "url" string of each document is kept.
                                factUrls.add(snapshot.getString("url"));
                            }
                        }
                        factsAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Appends the next two facts after factsLastSnapshot, guarded by factsLoading like the other
     * lists.
     */
    private void loadMoreFacts() {
        factsLoading = true;
        factsProgressBar.setVisibility(View.VISIBLE);
        // limit and startAfter build one query, so their order in the chain does not change the
        // result.
        FirebaseFirestore.getInstance().collection(DbPaths.FACTS).limit(2).startAfter(factsLastSnapshot).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // Reset before the result is checked, so errors also re-enable paging.
                        factsLoading = false;
                        // The null check on the result keeps a failed or odd task from reaching
                        // getDocuments.
                        if (task.isSuccessful() && task.getResult() != null && !task.getResult().getDocuments().isEmpty()) {
                            if (task.getResult().getDocuments().size() > 0) {
                                factsLastSnapshot = task.getResult().getDocuments().get(task.getResult().getDocuments().size() - 1);
                            }
                            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                factUrls.add(snapshot.getString("url"));
                            }
                        }
                        // The progress bar is hidden on every outcome.
                        factsProgressBar.setVisibility(View.GONE);
                        factsAdapter.notifyDataSetChanged();
                    }
                });
    }
    //Facts Code ends here

    //Main Offer loading starts here
    private void loadMainOffer() {
        // Live query for at most one document in Offers whose mainOffer field is true. The
        // registration is stored so onDestroy removes it.
        registrations.add(FirebaseFirestore.getInstance().collection("Offers").whereEqualTo("mainOffer", true).limit(1).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                // With no match or an error, nothing changes: the card keeps its layout visibility
                // and mainOffer keeps its last value.
                if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                    offerCard.setVisibility(View.VISIBLE);
                    // The card is made visible before mainOffer is set, and the same object later
                    // travels to ViewOffer on a tap.
                    mainOffer = queryDocumentSnapshots.getDocuments().get(0).toObject(Offer.class);
                    offerTitle.setText(mainOffer.getTitle());
                    offerDescription.setText(mainOffer.getDescription());
                }
            }
        }));
    }
    //Main Offer loading code ends here

    //Exotic Items Code starts here
    ArrayList<BasketItem> exoticItems;
    /**
     * The exotic fields below mirror the vegetable fields for this category.
     */
    RecyclerView exoticRecyclerView;
    MainItemAdapter exoticAdapter;
    LinearLayoutManager exoticLayoutManager;
    ProgressBar exoticProgressBar;
    private int exoticFirstVisible, exoticVisibleCount, exoticTotalCount;
    DocumentSnapshot exoticLastSnapshot;
    private boolean exoticScrolled;
    private boolean exoticLoading = false;
    /**
     * Reads the category document named "Exotic Vegetables and Fruits", the same text used as the
     * adapter title and the view-all extra.
     */
    private void loadExoticItems() {
        registrations.add(FirebaseFirestore.getInstance().collection("Inventory").document("Exotic Vegetables and Fruits")
                .collection("Items").orderBy("stock", Query.Direction.DESCENDING).limit(5).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                // Cleared on each event since the listener always delivers the full first page.
                exoticItems.clear();
                // On an error or empty result the row stays empty and exoticLastSnapshot keeps its
                // old value.
                if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        exoticLastSnapshot = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.getDocuments().size() - 1);
                    }
                    for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                        exoticItems.add(snapshot.toObject(BasketItem.class));
                    }
                }
                exoticAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * One-time read of the next five exotic items after exoticLastSnapshot, ordered by stock
     * descending like the first page.
     */
    private void loadMoreExoticItems() {
        exoticLoading = true;
        exoticProgressBar.setVisibility(View.VISIBLE);
        FirebaseFirestore.getInstance().collection("Inventory").document("Exotic Vegetables and Fruits")
                .collection("Items").orderBy("stock", Query.Direction.DESCENDING).startAfter(exoticLastSnapshot).limit(5).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // A failed task is treated as an empty page.
                QuerySnapshot queryDocumentSnapshots = task.isSuccessful() ? task.getResult() : null;
                // Cleared before the result is examined, so every outcome re-enables paging.
                exoticLoading = false;
                // Only a non-empty page moves the cursor and appends rows.
                if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        exoticLastSnapshot = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.getDocuments().size() - 1);
                    }
                    for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                        exoticItems.add(snapshot.toObject(BasketItem.class));
                    }
                }
                // The progress bar is hidden and the adapter refreshed whatever the result.
                exoticProgressBar.setVisibility(View.GONE);
                exoticAdapter.notifyDataSetChanged();
            }
        });
    }
    //Exotic Items Code Ends here


    //Location code starts here
    private void showCurrentLocation(){
        // Shown whenever no address line can be produced.
        String errorMessage="Unable to fetch loaction";
        // Default locale, so the address text comes back in the device language.
        Geocoder geocoder= new Geocoder(this, Locale.getDefault());
        List<Address> addresses=null;
        try {
            // Reads the saved coordinates, defaulting to 0.0 when none were stored, and asks for
            // at most one address.
            addresses = geocoder.getFromLocation(preferences.getFloat("lat", 0.0f), preferences.getFloat("lng", 0.0f), 1);
        }
        catch (Exception e){
            Log.e("I","Impossible to connect to Geocoder",e);
        }
        finally {
            String message = null;
            if (addresses!=null && addresses.size()>0) {
                Address address = addresses.get(0);

                // Only the first formatted address line is shown.
                message = address.getAddressLine(0);
            }

            // A null or empty line also falls back to the error message.
            if (message != null && !message.isEmpty()) locationText.setText(message);
            else locationText.setText(errorMessage);
        }
    }

    //Location Code ends here


    @Override
    public void onClick(View v) {
        // Assigned in each branch that opens a screen.
        Intent intent;
        // Compares view identity, so only the fields set in setupViews match.
        if (v==menuIcon){
            // Signed-in users go to their account; otherwise the login screen opens.
            if (FirebaseAuth.getInstance().getCurrentUser()!=null) intent= new Intent(getApplicationContext(), MyAccount.class);
            else intent=new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }
        else if (v==searchCard) {
            intent=new Intent(getApplicationContext(), SearchActivity.class);
            // Request code 1234 is not checked in onActivityResult, so any result from search is
            // ignored here.
            startActivityForResult(intent, 1234);
        }
        else if (v==notificationsIcon){
            // Only shows a notice; no screen opens.
            Toast.makeText(getApplicationContext(),"Notifications Coming Soon",Toast.LENGTH_LONG).show();
        }
        else if (v==basketIcon){
            intent=new Intent(getApplicationContext(), BasketActivity.class);
            startActivity(intent);
        }
        else if (v==supportIcon) {
            // An ACTION_VIEW intent on an https link is handed to whichever installed app handles
            // that link.
            intent=new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("https://wa.me/+910000000001?text=Hey Leafy Grocers");
            intent.setData(data);
            startActivity(intent);
        }
        else if (v==vegetablesViewAll){
            // The "title" extra names the category, matching the adapter titles and Inventory
            // document names.
            intent=new Intent(getApplicationContext(), ItemsView.class).putExtra("title","Vegetables");
            startActivityForResult(intent, 1234);
        }
        else if (v==fruitsViewAll){
            intent=new Intent(getApplicationContext(),ItemsView.class).putExtra("title","Fruits");
            startActivityForResult(intent, 1234);
        }
        else if (v==exoticViewAll){
            // Same extra key as the other categories, with the exotic category name.
            intent=new Intent(getApplicationContext(),ItemsView.class).putExtra("title","Exotic Vegetables and Fruits");
            startActivityForResult(intent, 1234);
        }
        else if (v == whatsappCard) {
            // Same link-opening pattern as the support icon, with its own link.
            intent=new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("https://wa.me/+910000000002?text=Hey Leafy Grocers");
            intent.setData(data);
            startActivity(intent);
        }
        else if (v == offerCard) {
            // Sends the last offer the listener delivered. It is null if none has arrived yet.
            intent = new Intent(getApplicationContext(), ViewOffer.class).putExtra("offer", mainOffer);
            startActivity(intent);
        }
        else if (v==offersViewAll){
            // Opens the offers list without expecting a result.
            intent=new Intent(getApplicationContext(), OffersActivity.class);
            startActivity(intent);
        }
        else if (v==changeLocationLayout){
            intent= new Intent(getApplicationContext(), AllAddresses.class);
            // Request code 102 is the one onActivityResult handles, to show the address picked
            // there.
            startActivityForResult(intent, 102);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (resultCode == 1234 && data!=null) {
                // The "address" extra is read as a Serializable and cast to Address2.
                Address2 address=(Address2) data.getSerializableExtra("address");
                // Only the label changes. The saved lat/lng are left alone, so the next setupViews
                // geocodes the old coordinates again.
                locationText.setText(address.getStreetaddress());
            } else
                Toast.makeText(getApplicationContext(), "Address not selected", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Found in onCreate, and given a listener only when the first connection check fails.
     */
    Button retryButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        retryButton = findViewById(R.id.retryLayout);
        // isConnected comes from BaseActivity. The main panel is revealed before setupViews fills
        // it.
        if (isConnected()) {
            findViewById(R.id.nonet).setVisibility(View.GONE);
            findViewById(R.id.main).setVisibility(View.VISIBLE);
            setupViews();
        } else {
            // Each tap checks again, and builds the screen only once a connection is reported.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isConnected()) {
                        // setupViews runs before the offline panel is hidden, so the views it
                        // finds already exist in the layout set above.
                        setupViews();
                        findViewById(R.id.nonet).setVisibility(View.GONE);
                        findViewById(R.id.main).setVisibility(View.VISIBLE);
                    } else {
                        // Leaves the offline panel showing so the user can tap again.
                        Toast.makeText(getApplicationContext(),"Still not Connected !!!",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ListenerRegistration registration : registrations) registration.remove();
    }
}
