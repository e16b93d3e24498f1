/*
 * Handles email-and-password login, account sign-up and password-reset emails, and sends both
 * phone buttons to LoginActivity. Each action validates its fields first and shows the loading
 * state, then chains Firebase calls whose completion listeners hide it again. Sign-up creates the
 * auth account and then writes a new profile to users/<uid>. Login signs in and then updates only
 * the token and email fields of the existing document. On success, either path opens Profile and
 * finishes this activity.
 */
package com.daltato.gc.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.daltato.gc.R;
import com.daltato.gc.utils.BaseActivity;
import com.daltato.gc.utils.DbPaths;
import com.daltato.gc.model.UserProfile;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Locale;

public class LoginSignUpActivity extends BaseActivity implements View.OnClickListener {
    FirebaseAuth firebaseAuth;
    MaterialEditText loginEmailField, loginPasswordField, signUpPasswordField, signUpEmailField, signUpPhoneField, nameField;
    Button loginButton, signUpButton, loginPhoneButton, signUpPhoneButton;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    TextView forgotPasswordText;
    CardView signUpCard, loginCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sign_up);
        // The views are bound before auth and preferences are set up; neither of those is used
        // until a click arrives.
        bindViews();
        initFirebase();
    }


    private void initFirebase() {
        firebaseAuth = FirebaseAuth.getInstance();
        preferences = getSharedPreferences("Green", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }

    private void bindViews() {

        nameField = findViewById(R.id.name);
        signUpEmailField = findViewById(R.id.emailSignUp);
        signUpPhoneField = findViewById(R.id.phonesignup);
        signUpPasswordField = findViewById(R.id.passwordSignUp);
        loginEmailField = findViewById(R.id.email);
        loginPasswordField = findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        loginCard = findViewById(R.id.logincard);
        signUpButton = findViewById(R.id.signup);
        forgotPasswordText = findViewById(R.id.forgot);
        loginPhoneButton = findViewById(R.id.loginphone);
        signUpPhoneButton = findViewById(R.id.signupphone);
        forgotPasswordText.setOnClickListener(this);

        signUpCard = findViewById(R.id.signupcard);
        loginButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);

        loginPhoneButton.setOnClickListener(this);
        signUpPhoneButton.setOnClickListener(this);

        // Uses the same asset font path as the phone login screen and applies it to the welcome
        // text.
        Typeface logoTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "CaviarDreams.ttf"));


        ((TextView) findViewById(R.id.welcome)).setTypeface(logoTypeface);


    }


    /**
     * Creates the auth account from the sign-up fields. The loading state shown by onClick is
     * hidden here and shown again by saveNewUser on success. A failure with no exception attached
     * ends without a message.
     */
    private void createAccount() {
        firebaseAuth.createUserWithEmailAndPassword(signUpEmailField.getText().toString(), signUpPasswordField.getText().toString()).addOnCompleteListener(LoginSignUpActivity.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                hideLoading();
                if (task.isSuccessful()) {

                    saveNewUser();

                } else if (task.getException() != null) {

                    Toast.makeText(getApplicationContext(), "Error : " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * Builds the profile from the email, phone and name fields plus the device messaging token. It
     * writes the profile to the document keyed by the new user's uid, which is available because
     * creating the account also signs it in.
     */
    private void saveNewUser() {
        showLoading();
        UserProfile userProfile = new UserProfile();
        userProfile.setEmail(signUpEmailField.getText().toString());
        userProfile.setPhone(signUpPhoneField.getText().toString());
        userProfile.setName(nameField.getText().toString());
        userProfile.setToken(FirebaseInstanceId.getInstance().getToken());
        FirebaseFirestore.getInstance().collection(DbPaths.USERS).document(FirebaseAuth.getInstance().getUid()).set(userProfile).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                hideLoading();
                Toast toast;
                if (task.isSuccessful()) {

                    // The saved flag is committed before Profile starts. The toast is built with
                    // the application context after finish() and is still shown below.
                    preferencesEditor.putBoolean("saved", true);
                    preferencesEditor.commit();


                    startActivity(new Intent(getApplicationContext(), Profile.class));
                    finish();

                    toast = Toast.makeText(getApplicationContext(), "Welcome to Green Comestibles", Toast.LENGTH_LONG);


                } else {


                    toast = Toast.makeText(getApplicationContext(), "Error please try again!", Toast.LENGTH_LONG);

                }

                toast.show();
            }
        });
    }

    /**
     * After a successful sign-in, update() changes only the token and email fields of users/<uid>.
     * Firestore fails an update when the document does not exist, and that failure shows the
     * generic error toast. The loading state is hidden in every completion branch.
     */
    private void loginWithEmail() {
        firebaseAuth.signInWithEmailAndPassword(loginEmailField.getText().toString(), loginPasswordField.getText().toString()).addOnCompleteListener(LoginSignUpActivity.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseFirestore.getInstance().collection(DbPaths.USERS).document(FirebaseAuth.getInstance().getUid()).update("token", FirebaseInstanceId.getInstance().getToken(), "email", loginEmailField.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            hideLoading();
                            Toast toast;
                            if (task.isSuccessful()) {


                                startActivity(new Intent(getApplicationContext(), Profile.class));
                                finish();

                                toast = Toast.makeText(getApplicationContext(), "Welcome to Green Comestibles", Toast.LENGTH_LONG);


                            } else {


                                toast = Toast.makeText(getApplicationContext(), "Error please try again!", Toast.LENGTH_LONG);

                            }

                            toast.show();
                        }
                    });

                } else {
                    // If sign in fails, display a message to the user.


                    hideLoading();
                    Toast.makeText(LoginSignUpActivity.this, "Authentication failed." + task.getException().getMessage(),
                            Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error is shown at a
     * time: empty email, empty password, email pattern, then a password shorter than 6 characters.
     * For example, an empty email with a 3-character password reports only the email. find()
     * passes if any part of the text matches the address pattern.
     */
    public boolean validateLogin() {

        MaterialEditText focusView = null;
        if (loginEmailField.getText().toString().isEmpty()) {
            loginEmailField.setError("Email is required");
            focusView = loginEmailField;

        } else if (loginPasswordField.getText().toString().isEmpty()) {
            loginPasswordField.setError("Password is required");
            focusView = loginPasswordField;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(loginEmailField.getText().toString()).find()) {
            loginEmailField.setError("Valid Email is required");
            focusView = loginEmailField;

        } else if (loginPasswordField.getText().toString().length() < 6) {
            loginPasswordField.setError("Password must be of 6 character long");
            focusView = loginPasswordField;

        } else {
            return true;
        }


        // Every branch that reaches this point has set focusView, so it is non-null here.
        focusView.requestFocus();
        return false;


    }


    /**
     * Follows the same first-failure rule as validateLogin, in this order: empty email, empty
     * password, empty name, email pattern, a phone shorter than 10 characters, then a password
     * shorter than 6. A phone of 10 or more characters passes.
     */
    public boolean validateSignUp() {

        MaterialEditText focusView = null;
        if (signUpEmailField.getText().toString().isEmpty()) {
            signUpEmailField.setError("Email is required");
            focusView = signUpEmailField;

        } else if (signUpPasswordField.getText().toString().isEmpty()) {
            signUpPasswordField.setError("Password is required");
            focusView = signUpPasswordField;
        } else if (nameField.getText().toString().isEmpty()) {
            nameField.setError("Name is required");
            focusView = nameField;

        } else if (!Patterns.EMAIL_ADDRESS.matcher(signUpEmailField.getText().toString()).find()) {
            signUpEmailField.setError("Valid Email is required");
            focusView = signUpEmailField;

        } else if (signUpPhoneField.getText().toString().isEmpty() || signUpPhoneField.getText().toString().length() < 10) {
            signUpPhoneField.setError("Valid number is required");
            focusView = signUpPhoneField;

        } else if (signUpPasswordField.getText().toString().length() < 6) {
            signUpPasswordField.setError("Password must be of 6 character long");
            focusView = signUpPasswordField;

        } else {
            return true;
        }



        focusView.requestFocus();

        return false;


    }

    @Override
    public void onClick(View view) {

        // The checks are separate ifs, but a view matches at most one of them, so each click runs
        // one action.
        if (view == loginButton) {
            if (validateLogin()) {
                showLoading();
                loginWithEmail();
            }
        }

        if (view == signUpButton) {
            if (validateSignUp()) {
                showLoading();
                createAccount();
            }

        }

        if (view == forgotPasswordText) {

            // A reset email is sent only when the login email field holds text matching the
            // address pattern; otherwise the field gets an error and focus.
            if (!loginEmailField.getText().toString().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(loginEmailField.getText().toString()).find()) {
                showLoading();
                FirebaseAuth.getInstance().sendPasswordResetEmail(loginEmailField.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        hideLoading();
                        Toast toast = task.isSuccessful() ? Toast.makeText(getApplicationContext(), "Reset Password Email sent.", Toast.LENGTH_LONG) : Toast.makeText(getApplicationContext(), "Error " + task.getException().getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
            } else {
                loginEmailField.setError("Kindly Enter Valid Email Address");
                loginEmailField.requestFocus();
            }
        }

        // Both phone buttons open the same phone login screen, and this activity finishes so back
        // navigation does not return here.
        if (view == loginPhoneButton || view == signUpPhoneButton) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }


    }
}
