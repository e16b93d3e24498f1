/*
 * Loads the signed-in user's document from Users once on creation and fills the form, then writes
 * the edited fields back with update when Save is pressed. loadProfile and saveProfile both wrap
 * their Firestore call in the shared loading dialog and hide it in the completion callback,
 * whether or not the task succeeded. Both use the same dd/MM/yyyy formatter, so a date shown by
 * load parses back unchanged on save. A successful save closes the screen; a failed one keeps it
 * open and shows the error message.
 */
package com.daltato.gc.Activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.daltato.gc.R;
import com.daltato.gc.model.UserProfile;
import com.daltato.gc.utils.BaseActivity;
import com.daltato.gc.utils.DbPaths;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows and edits the signed-in user's profile. Gender 0 is Female and 1 is Male.
 */
public class Profile extends BaseActivity {

    MaterialEditText nameInput,emailInput,phoneInput,dobInput;
    RadioButton femaleButton,maleButton;
    ImageView backArrow;
    Button saveButton;

    /**
     * Locale.US keeps the digits and separators the same on every device, so the text stays
     * parseable.
     */
    SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy",Locale.US);

    private void loadProfile(){
        showLoading();
        FirebaseFirestore.getInstance().collection(DbPaths.USERS).document(FirebaseAuth.getInstance().getUid())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                hideLoading();
                // A failed read or a missing document leaves the form empty and shows no message.
                if(task.isSuccessful() && task.getResult()!=null && task.getResult().exists()){
                    UserProfile user=task.getResult().toObject(UserProfile.class);
                    nameInput.setText(user.getName());
                    emailInput.setText(user.getEmail());
                    phoneInput.setText(user.getPhone());
                    // Any gender other than 0 checks Male, including values this screen never
                    // writes.
                    if(user.getGender()==0){
                        femaleButton.setChecked(true);
                    }else{
                        maleButton.setChecked(true);
                    }
                    if(user.getDob()!=null){
                        // For example, a stored date of 5 March 1990 is shown as 05/03/1990.
                        dobInput.setText(dateFormat.format(user.getDob()));
                    }
                }
            }
        });
    }

    /**
     * An empty date of birth is saved as null. A text that does not parse is flagged and nothing
     * is written.
     */
    private void saveProfile(){
        Date dob=null;
        // Trimmed, so a field holding only spaces counts as empty and clears the date.
        String dobText=dobInput.getText().toString().trim();
        if(!dobText.isEmpty()){
            try {
                // SimpleDateFormat is lenient by default, so 31/02/2000 is not flagged but rolls
                // over to 2 March 2000.
                dob=dateFormat.parse(dobText);
            } catch (ParseException e) {
                dobInput.setError("Use dd/MM/yyyy");
                return;
            }
        }

        showLoading();
        // update writes all five fields at once and fails when the user document does not exist,
        // which takes the error branch below.
        FirebaseFirestore.getInstance().collection(DbPaths.USERS).document(FirebaseAuth.getInstance().getUid())
                .update("name",nameInput.getText().toString(),
                        "email",emailInput.getText().toString(),
                        "phone",phoneInput.getText().toString(),
                        "gender",maleButton.isChecked() ? 1 : 0,
                        "dob",dob)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        hideLoading();
                        if(task.isSuccessful()){
                            Toast.makeText(getApplicationContext(),"Profile Updated",Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            // Reached only when the task failed, where it carries an exception to
                            // report.
                            Toast.makeText(getApplicationContext(),"Error "+task.getException().getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Typeface typeface=Typeface.createFromAsset(getApplicationContext().getAssets(),String.format(Locale.US,"fonts/%s","CaviarDreams_Bold.ttf"));
        ((TextView)findViewById(R.id.title)).setTypeface(typeface);

        nameInput=findViewById(R.id.name);
        emailInput=findViewById(R.id.email);
        phoneInput=findViewById(R.id.phone);
        dobInput=findViewById(R.id.dob);
        femaleButton=findViewById(R.id.female);
        maleButton=findViewById(R.id.male);
        saveButton=findViewById(R.id.save);
        backArrow=findViewById(R.id.backarrow);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        loadProfile();
    }
}
