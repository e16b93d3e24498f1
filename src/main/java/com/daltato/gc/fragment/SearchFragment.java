/*
 * Shows up to ten of the most-searched terms, read once from the Search document under
 * DbPaths.STATS. loadSearchTerms maps that document to SearchData and sorts its term-to-count map
 * by count, highest first. It then fills the list that the TrendingAdapter draws. onActivityResult
 * passes request code 4 on by setting result 4 on the host activity and finishing it.
 */
package com.daltato.gc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.daltato.gc.R;
import com.daltato.gc.adapters.TrendingAdapter;
import com.daltato.gc.utils.DbPaths;
import com.daltato.gc.model.SearchData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchFragment extends Fragment {
    RecyclerView recyclerView;
    TrendingAdapter adapter;
    ArrayList<String> suggestions;
    SearchData result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Replaced by the mapped document once the read succeeds. It becomes null if the document
        // does not exist.
        result = new SearchData();
        suggestions = new ArrayList<>();
        adapter = new TrendingAdapter(suggestions);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        loadSearchTerms();

        return view;
    }

    private void loadSearchTerms() {
        // A single get, not a listener, so counts updated later show only the next time the view
        // is created.
        FirebaseFirestore.getInstance().collection(DbPaths.STATS).document("Search").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() != null) {

                        result = task.getResult().toObject(SearchData.class);

                        // A missing document, or one without items, leaves the list empty, though
                        // the adapter is still notified.
                        if (result != null && result.getItems() != null) {

                            Set<Map.Entry<String, Integer>> entrySet = result.getItems().entrySet();

                            // Copied into a list because the map's entry set cannot be sorted in
                            // place.
                            List<Map.Entry<String, Integer>> listOfEntry = new ArrayList<>(entrySet);

                            // Most searched terms first
                            Collections.sort(listOfEntry, new Comparator<Map.Entry<String, Integer>>() {
                                public int compare(Map.Entry<String,Integer> entry1, Map.Entry<String,Integer> entry2) {
                                    // Comparing entry2 to entry1 reverses the order: counts 3, 9,
                                    // 5 sort to 9, 5, 3. Collections.sort is stable, so ties keep
                                    // the map's iteration order.
                                    return (entry2.getValue()).compareTo( entry1.getValue() );
                                }
                            });

                            for (Map.Entry<String, Integer> entry: listOfEntry) {

                                suggestions.add(entry.getKey());
                                // Stops once ten terms are taken. With fewer entries, all of them
                                // are shown.
                                if(suggestions.size() == 10){
                                    break;
                                }
                            }

                        }
                        adapter.notifyDataSetChanged();

                    }
                } else {
                    Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return from request 4 closes the host activity
        // with result 4.
        if(requestCode == 4){
            ((Activity)getContext()).setResult(4);
            ((Activity)getContext()).finish();
        }
    }
}
