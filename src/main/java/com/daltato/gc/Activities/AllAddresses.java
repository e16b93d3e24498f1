/*
 * Shows the signed-in user's saved addresses in a list that follows Firestore live. onCreate first
 * sends a signed-out user to LoginActivity and returns before any list, adapter or listener
 * exists. Otherwise it builds the addresses list and its AddressAdapter, wires the back arrow and
 * the add button, and calls loadAddresses last. The snapshot listener refills that same list on
 * every change and toggles the empty text, and onDestroy removes the listener. The adapter gets
 * the isview flag, which picks between its two row modes.
 */
package com.daltato.gc.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.daltato.gc.adapters.AddressAdapter;
import com.daltato.gc.model.Address2;
import com.daltato.gc.utils.BaseActivity;
import com.daltato.gc.utils.DbPaths;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the signed-in user's addresses live. With the "isview" extra the rows delete; otherwise
 * Select returns the address with result 1234.
 */
public class AllAddresses extends BaseActivity {

    RecyclerView addressList;
    TextView emptyText;
    ImageView backArrow;
    Button addButton;

    /**
     * Passed to the adapter at construction and refilled in place by the listener rather than
     * replaced.
     */
    ArrayList<Address2> addresses;
    AddressAdapter adapter;
    // The live addresses listener, removed in onDestroy.
    ListenerRegistration addressesRegistration;

    /**
     * Registers under Users/{uid}/Addresses and reads the uid at call time, so it must run only
     * after onCreate has checked that a user is signed in.
     */
    private void loadAddresses(){
        addressesRegistration = FirebaseFirestore.getInstance().collection(DbPaths.USERS).document(FirebaseAuth.getInstance().getUid())
                .collection(DbPaths.ADDRESSES)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        // A failed listen delivers a null snapshot with the exception, and the
                        // list is left as it was.
                        if(queryDocumentSnapshots==null){
                            return;
                        }
                        // Each event carries the full result set, so the list is rebuilt rather
                        // than patched; without the clear, every change would duplicate the rows.
                        addresses.clear();
                        for(DocumentSnapshot document : queryDocumentSnapshots){
                            Address2 address=document.toObject(Address2.class);
                            // the id is what the delete button needs
                            address.setId(document.getId());
                            addresses.add(address);
                        }
                        adapter.notifyDataSetChanged();
                        // For example, after the last address is deleted the snapshot is empty,
                        // the list size is 0 and the empty text appears.
                        emptyText.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_addresses);
        // Addresses are kept under the user's uid, so a signed-out user is sent to log in.
        if(FirebaseAuth.getInstance().getCurrentUser()==null){
            Toast.makeText(getApplicationContext(),"Please Login/Register first",Toast.LENGTH_LONG).show();
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
            finish();
            // Without this return the rest of onCreate would run, and loadAddresses would ask for
            // the uid of no user.
            return;
        }

        addresses=new ArrayList<>();
        // isview defaults to false, so a caller that passes no extra gets the select-and-return
        // mode.
        adapter=new AddressAdapter(addresses,getIntent().getBooleanExtra("isview",false));

        Typeface typeface=Typeface.createFromAsset(getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s","CaviarDreams_Bold.ttf"));
        ((TextView)findViewById(R.id.title)).setTypeface(typeface);

        backArrow=findViewById(R.id.backarrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        addressList=findViewById(R.id.recyclerview);
        addressList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        addressList.setAdapter(adapter);
        emptyText=findViewById(R.id.empty);

        addButton=findViewById(R.id.addnew);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // null asks the dialog for a new address; the live listener, not this code, puts
                // the stored one into the list.
                AddressAdapter.showAddressDialog(AllAddresses.this, null);
            }
        });

        loadAddresses();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registration is still null when onCreate returned early for a signed-out user, hence
        // the check.
        if(addressesRegistration!=null) addressesRegistration.remove();
    }
}
