/*
 * Shows the signed-in user's account screen and sends each tappable row to another screen or
 * action. onCreate sets the layout and calls initViews, which binds the views, makes this activity
 * the click listener for every row and starts loadUserProfile. Each snapshot of the user document
 * fills the profile fields through showProfile and then re-attaches the address listener, so the
 * address shown follows the latest profile event. onClick tells the rows apart by comparing the
 * clicked view with the stored fields. Both live listeners are removed in onDestroy.
 */
package com.daltato.gc.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.daltato.gc.R;
import com.daltato.gc.model.Address2;
import com.daltato.gc.model.Feedback;
import com.daltato.gc.model.UserProfile;
import com.daltato.gc.utils.BaseActivity;
import com.daltato.gc.utils.DbPaths;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Account screen; showLoading and hideLoading come from BaseActivity and bracket the profile read
 * and the feedback write.
 */
public class MyAccount extends BaseActivity implements View.OnClickListener {

    TextView nameText,emailText,addressText,phoneText,genderText,dobText;
    CircleImageView profilePic;
    ImageView editButton,backArrow;
    LinearLayout ordersLayout,logoutLayout,feedbackLayout,surveyLayout,deliveryAddressLayout;
    // The live profile and address listeners, removed in onDestroy.
    ListenerRegistration profileRegistration,addressRegistration;


    /**
     * Must run after setContentView, because every findViewById here reads the activity_my_account
     * layout. The profile load starts last so that the text views it fills are already bound.
     */
    private void initViews(){

        nameText=findViewById(R.id.name);
        emailText=findViewById(R.id.email);
        addressText=findViewById(R.id.address);
        profilePic=findViewById(R.id.profilepic);
        editButton=findViewById(R.id.editbutton);
        phoneText=findViewById(R.id.phone);
        backArrow=findViewById(R.id.backarrow);
        ordersLayout=findViewById(R.id.myorders);
        genderText=findViewById(R.id.gender);
        dobText=findViewById(R.id.dob);
        logoutLayout=findViewById(R.id.logout);
        feedbackLayout=findViewById(R.id.feedback);
        deliveryAddressLayout=findViewById(R.id.deliveryaddress);
        surveyLayout=findViewById(R.id.survey);

        logoutLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        ordersLayout.setOnClickListener(this);
        deliveryAddressLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        surveyLayout.setOnClickListener(this);
        backArrow.setOnClickListener(this);

        loadUserProfile();

    }

    /**
     * Attaches a live listener to the USERS document named by the current uid. The loader is shown
     * once before attaching and hidden on every event, including error events that bring a null
     * snapshot. A document that does not exist leaves the fields as the layout has them.
     */
    private void loadUserProfile(){
        showLoading();
        profileRegistration = FirebaseFirestore.getInstance().collection(DbPaths.USERS)
                .document(FirebaseAuth.getInstance().getUid()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                hideLoading();
                if(documentSnapshot!=null){
                    if(documentSnapshot.exists()){
                        // If the mapping gives null, showProfile returns early, but the address
                        // listener is still attached.
                        showProfile(documentSnapshot.toObject(UserProfile.class));
                        loadDefaultAddress();
                    }
                }

            }
        });
    }


    /**
     * Live listener on the user's ADDRESSES subcollection, replacing the one a previous profile
     * event attached. A null or empty result leaves the address text as it was.
     */
    private void loadDefaultAddress(){

        if(addressRegistration!=null) addressRegistration.remove();
        addressRegistration = FirebaseFirestore.getInstance().collection(DbPaths.USERS).document(FirebaseAuth.getInstance().getUid())
                .collection(DbPaths.ADDRESSES).
                addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        if(queryDocumentSnapshots!=null){
                            if(!queryDocumentSnapshots.isEmpty()){
                                // the first stored address is shown
                                Address2 address=queryDocumentSnapshots.getDocuments().get(0).toObject(Address2.class);
                                addressText.setText(address.toString());

                            }
                        }

                    }
                });
    }

    /**
     * Name, email and phone are set even when null. The birth date and picture are only touched
     * when present, so an earlier value stays if a later snapshot lacks them.
     */
    public void showProfile(UserProfile user){
        if (user==null){
            return;
        }
        nameText.setText(user.getName());
        emailText.setText(user.getEmail());
        phoneText.setText(user.getPhone());
        // Gender is an int: 0 shows Female, and any other value, such as 1 or -1, shows Male.
        genderText.setText(user.getGender()==0 ? "Female" : "Male");

        if(user.getDob()!=null){
            // Two-digit day, month and year; 5 March 2001 shows as 05/03/01.
            dobText.setText(new SimpleDateFormat("dd/MM/yy").format(user.getDob()));
        }

        // A null or empty URL skips Picasso and keeps the image the layout supplies.
        if(user.getPicUrl()!=null && !user.getPicUrl().isEmpty()){
            Picasso.with(getApplicationContext()).load(user.getPicUrl()).into(profilePic);
        }

    }




    /**
     * One handler serves all seven clickable views, matched by identity against the bound fields.
     * A view outside this chain does nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        if(view==logoutLayout){
            // Sign-out happens before finish, so the screen returned to already has no signed-in
            // user.
            FirebaseAuth.getInstance().signOut();
            finish();
        }
        else if(view==editButton){
            intent =new Intent(getApplicationContext(),Profile.class);
            startActivity(intent);
        }
        else if(view==ordersLayout){
            intent =new Intent(getApplicationContext(),MyOrders.class);
            startActivity(intent);
        }
        else if(view==feedbackLayout){
            // A new dialog is built on each tap. The dialog and its input are final so the submit
            // callback can reach them.
            final Dialog dialog=new Dialog(MyAccount.this);
            dialog.setContentView(R.layout.feedback);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final MaterialEditText feedbackInput=dialog.findViewById(R.id.feedbacktext);
            Button submit=dialog.findViewById(R.id.submit);

            // Loads the font from the assets fonts folder for the dialog's small line of text.
            Typeface typeface=Typeface.createFromAsset(getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s", "CaviarDreams.ttf"));
            TextView textSmall=dialog.findViewById(R.id.line);
            textSmall.setTypeface(typeface);

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an empty string is rejected; text made only of spaces is accepted.
                    if(feedbackInput.getText().toString().isEmpty()){
                        Toast.makeText(getApplicationContext(),"Please add some Text",Toast.LENGTH_LONG).show();
                    }
                    else{
                        showLoading();
                        Feedback f=new Feedback();
                        f.setUid(FirebaseAuth.getInstance().getUid());
                        f.setFeedbacktext(feedbackInput.getText().toString());
                        DocumentReference ref=FirebaseFirestore.getInstance().collection("Feedbacks").document();
                        f.setId(ref.getId());
                        ref.set(f).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if(task.isSuccessful()){
                                    Toast.makeText(getApplicationContext(),"Thank You Very Much",Toast.LENGTH_LONG).show();
                                }
                                else{
                                    Toast.makeText(getApplicationContext(),"Some Error Please Try again later",Toast.LENGTH_LONG).show();
                                }

                                // The dialog closes and the loader hides on success and on failure
                                // alike. Empty input never reaches here, so the dialog stays open.
                                dialog.dismiss();
                                hideLoading();
                            }
                        });
                    }

                }
            });

            dialog.show();
        }
        else if(view==surveyLayout){
            // the survey link is read from Firestore and opened in a browser
            FirebaseFirestore.getInstance().collection("Survey").document("Link").get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            // On success the "link" field of Survey/Link is opened with
                            // ACTION_VIEW. A failed read, a null result or a missing link only
                            // shows a toast.
                            if(task.isSuccessful() && task.getResult()!=null && task.getResult().getString("link")!=null){
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(task.getResult().getString("link")));
                                startActivity(browserIntent);
                            }
                            else{
                                Toast.makeText(getApplicationContext(),"Some error try again later",Toast.LENGTH_LONG).show();
                            }
                        }
                    });

        }
        else if(view==deliveryAddressLayout){
            // Opens the address list with the isview extra set to true.
            intent =new Intent(getApplicationContext(), AllAddresses.class).putExtra("isview",true);
            startActivity(intent);
        }
        else if(view==backArrow){

            // The back arrow behaves like the system back key.
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the registrations stops Firestore callbacks from touching the views of a
        // destroyed activity. The address registration is null-checked because it only exists
        // after a snapshot with an existing profile document.
        profileRegistration.remove();
        if(addressRegistration!=null) addressRegistration.remove();
    }
}
