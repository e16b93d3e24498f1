/*
 * Shows one order passed in the "order" serializable extra: its number, price, title, address,
 * items, status tracker and a read-only review. onCreate reads the extras and finishes at once
 * when no order is given. Otherwise initViews binds the views and bindOrder fills them and wires
 * the continue-shopping and cancel buttons. When the order's review flag is set, a dialog collects
 * stars and text and writes them to the order document. The "orderbooked" extra makes back open
 * MainActivity instead of returning to the previous screen.
 */
package com.daltato.gc.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.daltato.gc.R;
import com.daltato.gc.adapters.CartAdapter;
import com.daltato.gc.model.BasketItem;
import com.daltato.gc.model.Order;
import com.daltato.gc.utils.DbPaths;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OrderView extends AppCompatActivity {

    TextView orderNoText,dateText,modeText,orderTitleText,priceText,addressLineText;
    RecyclerView itemsList;
    ImageView inProcessDot,outForDot,deliveredDot;
    View inProcessView,outForView,placedView;
    Button cnShopButton,cancelButton,selectButton;
    MaterialEditText reviewText;
    TextView yourReviewText;
    RatingBar starRating;

    CartAdapter itemAdapter;
    ArrayList<BasketItem> items;

    boolean isOrderBooked;
    Order order;

    /**
     * Only called once the order is known to be non-null. The review widgets here only display the
     * stored review, so the layout's submit button is hidden.
     */
    private void initViews(){
        orderNoText=findViewById(R.id.orderno);
        dateText=findViewById(R.id.date);
        modeText=findViewById(R.id.mode);
        orderTitleText=findViewById(R.id.ordertitle);
        priceText=findViewById(R.id.price);
        addressLineText=findViewById(R.id.addressline);
        itemsList=findViewById(R.id.recyclerview);
        itemsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        itemsList.setNestedScrollingEnabled(false);
        cnShopButton=findViewById(R.id.cnshop);
        cancelButton=findViewById(R.id.cancel);
        selectButton=findViewById(R.id.select);
        inProcessDot=findViewById(R.id.inprocessdot);
        outForDot=findViewById(R.id.outfordot);
        deliveredDot=findViewById(R.id.delivereddot);
        inProcessView=findViewById(R.id.inprocessview);
        outForView=findViewById(R.id.outforview);
        placedView=findViewById(R.id.placedview);
        yourReviewText=findViewById(R.id.yourreview);
        reviewText=findViewById(R.id.reviewtext);
        starRating=findViewById(R.id.ratingBar);
        yourReviewText.setText("Your Review For this Order");

        findViewById(R.id.submit).setVisibility(View.GONE);

        items=new ArrayList<>();
        // The item list starts empty and is filled in place by bindOrder, which then notifies this
        // adapter.
        itemAdapter=new CartAdapter(items,true);
        itemsList.setAdapter(itemAdapter);

        bindOrder();
    }

    private void bindOrder(){
        if(order!=null){
            // the order number is the part of the id before the user's uid
            orderNoText.append(order.getOid().substring(0,order.getOid().indexOf(FirebaseAuth.getInstance().getUid())));
            priceText.setText("\u20b9 "+order.getPrice());
            orderTitleText.setText(order.getTitle());
            addressLineText.setText(order.getAddress().getStreetaddress());
            Typeface typeface=Typeface.createFromAsset(getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s", "CaviarDreams.ttf"));
            addressLineText.setTypeface(typeface);

            // Mode 0 replaces the layout's mode text; any other mode keeps it.
            if(order.getDeliveryMode()==0){
                modeText.setText("EXPRESS  Delivery");
            }
            if(order.getItems()!=null){
                items.addAll(order.getItems());
                itemAdapter.notifyDataSetChanged();
            }

            // status 4 and 5 mean the order was cancelled
            switch (order.getStatus()){
                // Statuses 1 to 3 colour the tracker step by step. 1 marks the in-process dot and
                // the placed segment; 2 adds the out-for-delivery dot and hides cancel; 3 marks
                // every dot and segment. Status 0 or any unlisted value leaves the tracker as the
                // layout has it and keeps cancel visible.
                case 1:
                    inProcessDot.setImageResource(R.drawable.greendot);
                    placedView.setBackgroundColor(getResources().getColor(R.color.green));
                    break;

                case 2:
                    inProcessDot.setImageResource(R.drawable.greendot);
                    placedView.setBackgroundColor(getResources().getColor(R.color.green));
                    inProcessView.setBackgroundColor(getResources().getColor(R.color.green));
                    outForDot.setImageResource(R.drawable.greendot);
                    cancelButton.setVisibility(View.GONE);
                    break;

                case 3:
                    inProcessDot.setImageResource(R.drawable.greendot);
                    inProcessView.setBackgroundColor(getResources().getColor(R.color.green));
                    placedView.setBackgroundColor(getResources().getColor(R.color.green));
                    outForDot.setImageResource(R.drawable.greendot);
                    outForView.setBackgroundColor(getResources().getColor(R.color.green));
                    deliveredDot.setImageResource(R.drawable.greendot);
                    cancelButton.setVisibility(View.GONE);
                    break;

                case 4:
                    Toast.makeText(getApplicationContext(),"Order Cancelled by you",Toast.LENGTH_LONG).show();
                    if(order.getCancelDate()!=null){
                        // The date line becomes the cancel time: 12-hour time with an AM/PM
                        // marker, then the day, the short month name and a four-digit year.
                        dateText.setText("Cancel Date :"+new SimpleDateFormat("hh:mm a, dd MMM yyyy").format(order.getCancelDate()));
                    }
                    ((TextView)findViewById(R.id.status)).setText("Order Cancelled by you");
                    cancelButton.setVisibility(View.GONE);
                    break;

                case 5:
                    Toast.makeText(getApplicationContext(),"Order Cancelled by Leafy Basket",Toast.LENGTH_LONG).show();
                    if(order.getCancelDate()!=null){
                        dateText.setText("Cancel Date :"+new SimpleDateFormat("hh:mm a, dd MMM yyyy").format(order.getCancelDate()));
                    }
                    ((TextView)findViewById(R.id.status)).setText("Order Cancelled by Leafy Basket");
                    cancelButton.setVisibility(View.GONE);
                    break;
            }
            // Selection is never offered here, and the stored review is shown disabled. The review
            // value is cast to float for the rating bar.
            selectButton.setVisibility(View.GONE);
            reviewText.setText(order.getReviewtext());
            reviewText.setEnabled(false);
            starRating.setRating((float)order.getReviewValue());
            starRating.setIsIndicator(true);
            cnShopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Writes status 4, cancelled by the user, together with the current time as
            // cancelDate. On success it starts MainActivity, and finishAffinity closes the
            // activities of this task below it. A failed update shows nothing.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseFirestore.getInstance().collection(DbPaths.ORDERS)
                            .document(order.getOid()).update("status", 4, "cancelDate", new Date())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Toast.makeText(getApplicationContext(), "Order Cancelled Successfully", Toast.LENGTH_LONG).show();
                                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                        finishAffinity();
                                    }
                                }
                            });
                }
            });
        }
    }


    /**
     * When opened with orderbooked set, back starts MainActivity and finishes this activity
     * instead of popping to the previous screen.
     */
    @Override
    public void onBackPressed() {
        if(isOrderBooked){
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_view);
        // getSerializableExtra returns null when the extra is missing, which leads to the error
        // toast and finish below.
        order=(Order)getIntent().getSerializableExtra("order");
        isOrderBooked=getIntent().getBooleanExtra("orderbooked",false);
        if(order!=null){
            initViews();
        }
        else{
            Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_LONG).show();
            finish();
            // The return ends onCreate so the review checks below never see a null order.
            return;
        }
        // A set review flag opens a dialog. Its submit writes reviewtext, reviewValue and
        // review=false in one update, so the next opening skips the dialog. The local reviewText
        // and starRating shadow the fields and read the dialog's widgets, not the page's read-only
        // ones.
        if(order.isReview()){
            final Dialog dialog=new Dialog(OrderView.this);
            dialog.setContentView(R.layout.revieworder);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final MaterialEditText reviewText=dialog.findViewById(R.id.reviewtext);
            Button submit=dialog.findViewById(R.id.submit);
            final RatingBar starRating=dialog.findViewById(R.id.ratingBar);

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toast and dismissal below run at once, without waiting for this write to
                    // finish.
                    FirebaseFirestore.getInstance().collection(DbPaths.ORDERS)
                            .document(order.getOid())
                            .update(
                                    "reviewtext",reviewText.getText().toString(),
                                    "reviewValue",starRating.getRating(),
                                    "review",false
                            );

                    Toast.makeText(getApplicationContext(),"Thanks for Review",Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else if(order.getReviewValue()==0){
            findViewById(R.id.reviewlayout).setVisibility(View.GONE);
        }
    }
}
