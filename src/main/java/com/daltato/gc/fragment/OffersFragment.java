/*
 * Lists the documents of the Offers collection in a live vertical list. onCreateView builds the
 * adapter over an empty list and calls loadOffers. Its snapshot listener refills that shared list
 * on every change. onDestroyView removes the listener, so a rebuilt view registers a fresh one.
 */
package com.daltato.gc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.daltato.gc.R;
import com.daltato.gc.adapters.OfferAdapter;
import com.daltato.gc.model.Offer;

import java.util.ArrayList;

public class OffersFragment extends Fragment {
    RecyclerView recyclerView;
    OfferAdapter adapter;
    ArrayList<Offer> offers;
    // The live offers listener of the current view, removed in onDestroyView.
    ListenerRegistration offersRegistration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_offers, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        offers = new ArrayList<>();
        adapter = new OfferAdapter(offers);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Auto-measure lets the RecyclerView size itself from the rows it holds.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(adapter);
        loadOffers();
        return view;
    }

    private void loadOffers(){
        offersRegistration = FirebaseFirestore.getInstance().collection("Offers").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                // The list is cleared before the check, so an error (null snapshot) or an empty
                // collection leaves an empty list on screen rather than old offers.
                offers.clear();
                if(queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0){
                    for(DocumentSnapshot snapshot : queryDocumentSnapshots){
                        // Each document maps to an Offer by field name, in the order the snapshot
                        // gives.
                        offers.add(snapshot.toObject(Offer.class));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loadOffers always runs in onCreateView, so the registration is set by the time the view
        // is destroyed.
        offersRegistration.remove();
    }
}
