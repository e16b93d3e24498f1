/*
 * Lists the signed-in user's orders in a RecyclerView that Firestore keeps live. onCreate creates
 * the list and adapter, binds the views, then calls loadOrders, whose snapshot listener rebuilds
 * the shared list on each event and notifies the adapter. The empty view is shown or hidden by the
 * result size, and the registration is removed in onDestroy.
 */
package com.daltato.gc.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.daltato.gc.R;
import com.daltato.gc.adapters.OrderAdapter;
import com.daltato.gc.model.Order;
import com.daltato.gc.utils.DbPaths;

import java.util.ArrayList;

public class MyOrders extends AppCompatActivity {

    RecyclerView ordersList;
    LinearLayout emptyView;
    ImageView backArrow;
    Button startShopButton;

    /**
     * The same list instance is handed to OrderAdapter, so it is changed in place with clear and
     * add and never reassigned.
     */
    ArrayList<Order> orders;
    OrderAdapter adapter;
    // The live orders listener, removed in onDestroy.
    ListenerRegistration ordersRegistration;

    /**
     * Matches ORDERS documents whose uid field equals the current uid. Each event carries the full
     * result set, which is why the list is cleared before it is refilled.
     */
    private void loadOrders(){
        ordersRegistration = FirebaseFirestore.getInstance().collection(DbPaths.ORDERS)
                .whereEqualTo("uid",FirebaseAuth.getInstance().getUid())
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        if(queryDocumentSnapshots!=null){
                            if(queryDocumentSnapshots.getDocuments().size()>0){
                                orders.clear();
                                // documents are added in reverse query order
                                for(int i=queryDocumentSnapshots.getDocuments().size()-1;i>=0;i--){
                                    // For results A, B, C the loop visits indexes 2, 1, 0, so the
                                    // list becomes C, B, A.
                                    Order order=queryDocumentSnapshots.getDocuments().get(i).toObject(Order.class);
                                    orders.add(order);
                                }
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.GONE);
                            }
                            else{
                                orders.clear();
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            // A null snapshot comes with an error, and the rows already shown stay
                            // as they are.
                            Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        // Created before the listener is attached, so the first event has a list and an adapter to
        // fill.
        orders=new ArrayList<>();
        adapter=new OrderAdapter(orders);

        ordersList=findViewById(R.id.recyclerview);
        backArrow=findViewById(R.id.backarrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ordersList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ordersList.setAdapter(adapter);
        emptyView=findViewById(R.id.empty);
        startShopButton=findViewById(R.id.startshop);
        // The start-shopping button leaves the same way the back arrow does, through
        // onBackPressed.
        startShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ordersRegistration.remove();
    }
}
