/*
 * Runs phone-number sign-in with a one-time SMS code and then stores the user's profile. The phone
 * card (card1) collects a number, and the proceed button starts Firebase phone verification and
 * slides in the code card (card2), whose six single-character boxes move focus forward as each one
 * is filled. A code typed by the user, or a credential completed automatically, is passed to
 * signInWithCredential, which leads to loadExistingUser and then saveUserToFirestore; the last
 * writes the profile under the signed-in uid and opens Profile. The verification id from
 * onCodeSent, the resend counter and the loaded profile are fields shared across these
 * asynchronous callbacks.
 */
package com.daltato.gc.Activities;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.daltato.gc.R;
import com.daltato.gc.utils.BaseActivity;
import com.daltato.gc.utils.DbPaths;
import com.daltato.gc.model.UserProfile;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    MaterialEditText phoneInput;
    Button proceedButton;
    CardView proceedCard;
    TextView helloText, subtitleText, logoText;
    FirebaseAuth firebaseAuth;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    TextView phoneDisplayText, resendCodeText;
    /**
     * Null until onCodeSent delivers it; each later onCodeSent, such as one after a resend,
     * overwrites it with the newest id.
     */
    String verificationId;
    /**
     * Starts at 1 and is compared with 2 in onClick, so only one resend is allowed: the first
     * click raises it to 2, and every later click shows the max-tries toast. Nothing in this
     * activity resets it.
     */
    int resendCount = 1;
    EditText code1Input, code2Input, code3Input, code4Input, code5Input, code6Input;
    Button verifyCodeButton, emailLoginButton;
    /**
     * Built in bindViews and passed to every verifyPhoneNumber call, so the first send and any
     * resend report to the same handlers.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Filled by loadExistingUser, either from the stored document or as a new profile, and must be
     * set before saveUserToFirestore reads it.
     */
    UserProfile userProfile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initFirebase();
        bindViews();
    }

    /**
     * Each branch runs two animations together. The outgoing card slides out over 1000 ms, and
     * only when that ends are the two cards' visibilities swapped. The incoming card's slide-in is
     * delayed by 1000 ms, so it starts as the outgoing one finishes.
     */
    private void animateCardSwap(int status) {
        //status 0 brings back card1, status 1 shows card2, any other value does nothing

        if (status == 0) {
            YoYo.with(Techniques.SlideOutRight).duration(1000).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    findViewById(R.id.card1).setVisibility(View.VISIBLE);
                    findViewById(R.id.card2).setVisibility(View.GONE);
                }
            }).playOn(findViewById(R.id.card2));


            YoYo.with(Techniques.SlideInLeft).delay(1000).duration(1000).playOn(findViewById(R.id.card1));
        }

        if (status == 1) {
            YoYo.with(Techniques.SlideOutLeft).duration(1000).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    findViewById(R.id.card2).setVisibility(View.VISIBLE);
                    findViewById(R.id.card1).setVisibility(View.GONE);

                }
            }).playOn(findViewById(R.id.card1));


            YoYo.with(Techniques.SlideInRight).delay(1000).duration(1000).playOn(findViewById(R.id.card2));
        }

    }

    /**
     * Shows the loading state and signs in with either the automatically verified credential or
     * the typed one. On success it hands over to loadExistingUser, which manages the loading state
     * from then on. On failure the loading state is hidden, and only an invalid-credentials error
     * gets a toast; other failure types show no message.
     */
    private void signInWithCredential(PhoneAuthCredential phoneAuthCredential) {
        showLoading();
        firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()) {

                    animateCardSwap(2);
                    loadExistingUser();


                } else {
                    hideLoading();
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        Toast.makeText(getApplicationContext(), "Invalid Code Please try Again", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }


    private void initFirebase() {
        firebaseAuth = FirebaseAuth.getInstance();
        // Makes Firebase send the verification SMS in the app's current locale.
        firebaseAuth.useAppLanguage();
        preferences = getSharedPreferences("Green", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

    }

    private void bindViews() {
        helloText = findViewById(R.id.hiText);
        subtitleText = findViewById(R.id.text2);
        phoneInput = findViewById(R.id.phone);
        proceedButton = findViewById(R.id.proceed);
        proceedCard = findViewById(R.id.proceed1card);
        phoneDisplayText = findViewById(R.id.phoneText);

        code1Input = findViewById(R.id.e1);
        code2Input = findViewById(R.id.e2);
        code3Input = findViewById(R.id.e3);
        code4Input = findViewById(R.id.e4);
        code5Input = findViewById(R.id.e5);
        code6Input = findViewById(R.id.e6);
        resendCodeText = findViewById(R.id.resendcode);


        verifyCodeButton = findViewById(R.id.proceed2);
        emailLoginButton = findViewById(R.id.proceedemail);

        logoText = findViewById(R.id.logo);

        // Loads the logo font from assets/fonts; Locale.US keeps the formatted path the same
        // whatever the device locale is.
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "CaviarDreams.ttf"));

        logoText.setTypeface(typeface);

        // Each of the first five boxes moves focus to the next one as soon as it holds one
        // character; for example, typing 4 into e1 jumps to e2. code6Input has no watcher, so
        // focus stays on the last box. These watchers also fire when onVerificationCompleted fills
        // the boxes with setText.
        code1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.length() == 1) {
                    code2Input.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        code2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 1) {
                    code3Input.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        code3Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 1) {
                    code4Input.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        code4Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 1) {
                    code5Input.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        code5Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 1) {
                    code6Input.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        proceedButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        phoneDisplayText.setOnClickListener(this);
        emailLoginButton.setOnClickListener(this);
        // A completed verification signs in directly and a failure only informs the user. A sent
        // code stores its id and hides the resend link, and an auto-retrieval timeout shows the
        // link again.
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

                String code = phoneAuthCredential.getSmsCode();

                // A null SMS code, or one of any length other than six, leaves the boxes
                // unchanged; sign-in with the credential still goes ahead below.
                if (code != null && code.length() == 6) {

                    code1Input.setText(code.charAt(0) + "");
                    code2Input.setText(code.charAt(1) + "");
                    code3Input.setText(code.charAt(2) + "");
                    code4Input.setText(code.charAt(3) + "");
                    code5Input.setText(code.charAt(4) + "");
                    code6Input.setText(code.charAt(5) + "");

                }

                signInWithCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Toast toast;
                // Known exception types get fixed messages; any other failure is logged, and its
                // message is shown in the toast.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    toast = Toast.makeText(getApplicationContext(), "Invalid Code Please try Again", Toast.LENGTH_LONG);
                    // Invalid request

                } else if (e instanceof FirebaseTooManyRequestsException) {
                    toast = Toast.makeText(getApplicationContext(), "Sorry but we are full", Toast.LENGTH_LONG);
                    // The SMS quota for the project has been exceeded

                } else {
                    Log.i("Error", e.getMessage());
                    toast = Toast.makeText(getApplicationContext(), "Verification failed " + e.getMessage(), Toast.LENGTH_LONG);
                }

                toast.show();
            }

            @Override
            public void onCodeSent(String verId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Stored for the verify button, which pairs it with the typed code. The resend
                // link is hidden and loses its listener until the auto-retrieval timeout turns it
                // back on.
                verificationId = verId;
                resendCodeText.setVisibility(View.INVISIBLE);
                resendCodeText.setOnClickListener(null);
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String verificationId) {
                // Only after the 60-second auto-retrieval window has passed does the resend link
                // get a click listener and become visible, so onClick's resend branch cannot run
                // before then.
                resendCodeText.setOnClickListener(LoginActivity.this);
                resendCodeText.setVisibility(View.VISIBLE);
            }
        };


        playIntroAnimations();

    }

    /**
     * Staggers four 1000 ms animations at delays of 0, 1000, 2000 and 3000 ms. Each one's end
     * makes the next view visible just as that view's delayed animation begins, so the greeting,
     * subtitle, phone field and proceed card appear in that order.
     */
    private void playIntroAnimations() {
        YoYo.with(Techniques.RollIn).duration(1000).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                subtitleText.setVisibility(View.VISIBLE);
            }
        }).playOn(helloText);

        YoYo.with(Techniques.StandUp).delay(1000).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                phoneInput.setVisibility(View.VISIBLE);
            }
        }).duration(1000).playOn(subtitleText);

        YoYo.with(Techniques.SlideInRight).delay(2000).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                proceedCard.setVisibility(View.VISIBLE);
            }
        }).duration(1000).playOn(phoneInput);

        YoYo.with(Techniques.FadeIn).delay(3000).duration(1000).playOn(proceedCard);
    }

    private void saveUserToFirestore() {
        // Puts the current device messaging token on whatever profile loadExistingUser produced,
        // so a returning user's stored token is replaced on every phone sign-in.
        userProfile.setToken(FirebaseInstanceId.getInstance().getToken());
        // set() replaces the users/<uid> document with the fields of userProfile.
        FirebaseFirestore.getInstance().collection(DbPaths.USERS).document(FirebaseAuth.getInstance().getUid()).set(userProfile).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                hideLoading();
                if (task.isSuccessful()) {

                    // commit() writes the saved flag synchronously before Profile is started, and
                    // finish() keeps back navigation from returning to this screen.
                    preferencesEditor.putBoolean("saved", true);
                    preferencesEditor.commit();


                    Toast.makeText(getApplicationContext(), "Welcome to Green Comestibles", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), Profile.class));
                    finish();


                } else {
                    Toast.makeText(getApplicationContext(), "error " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }


    /**
     * Returns true only when all six boxes hold text; otherwise it shows a toast and returns
     * false. Only emptiness is checked here.
     */
    private boolean isCodeComplete() {

        if (!code1Input.getText().toString().isEmpty() && !code2Input.getText().toString().isEmpty() && !code3Input.getText().toString().isEmpty() && !code4Input.getText().toString().isEmpty() && !code5Input.getText().toString().isEmpty() && !code6Input.getText().toString().isEmpty()) {
            return true;
        }

        Toast.makeText(getApplicationContext(), "Please Enter a Valid 6 Digit Code", Toast.LENGTH_LONG).show();
        return false;

    }

    private void showPhoneNumber() {
        // Shows the number with the same prefix that the verification call adds; for example,
        // 1234567890 is shown as "+91 1234567890". This text is also the click target that brings
        // back the phone card.
        phoneDisplayText.setText("+91 " + phoneInput.getText().toString());
    }


    private boolean isPhoneValid() {
        // Only the length is checked: exactly 10 characters passes, and anything else shakes the
        // field, sets an error on it and focuses it.
        if (phoneInput.getText().toString().length() != 10) {
            YoYo.with(Techniques.Shake).duration(1000).playOn(phoneInput);
            phoneInput.setError("Valid Phone Number is Required");
            phoneInput.requestFocus();

            return false;
        }

        return true;
    }

    /**
     * Reads users/<uid> for the signed-in user and, after any successful read, always goes on to
     * saveUserToFirestore. A returning user's stored profile is therefore written back with a
     * fresh token, and a new user gets a profile holding only the phone number. A failed read
     * shows an error and saves nothing.
     */
    private void loadExistingUser() {
        showLoading();
        FirebaseFirestore.getInstance().collection(DbPaths.USERS).document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                hideLoading();
                if (task.isSuccessful()) {

                    if (task.getResult() != null && task.getResult().exists()) {
                        userProfile = task.getResult().toObject(UserProfile.class);
                    } else {

                        userProfile = new UserProfile();
                        // Stores the number as typed, without the prefix used for verification.
                        userProfile.setPhone(phoneInput.getText().toString());
                    }
                    saveUserToFirestore();
                } else {
                    Toast.makeText(getApplicationContext(), "Error " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == proceedButton) {
            if (isPhoneValid()) {

                // Starts verification with the prefixed, trimmed number and a 60-second
                // auto-retrieval timeout, then animates to the code card without waiting. The
                // results arrive later through verificationCallbacks.
                PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phoneInput.getText().toString().trim(), 60, TimeUnit.SECONDS, this, verificationCallbacks);
                animateCardSwap(1);
                showPhoneNumber();
            }
        } else if (view == verifyCodeButton) {
            if (isCodeComplete()) {

                // Joins the six boxes in order; for example, "1","2","3","4","5","6" gives
                // "123456".
                String codeentered = "" + code1Input.getText().toString() + code2Input.getText().toString() + code3Input.getText().toString() + code4Input.getText().toString() + code5Input.getText().toString() + code6Input.getText().toString();
                // verificationId is set only in onCodeSent; until a send has completed there is
                // nothing to verify the code against.
                if (verificationId == null) {
                    Toast.makeText(getApplicationContext(), "Code not sent yet, please wait", Toast.LENGTH_LONG).show();
                    return;
                }
                PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, codeentered);

                signInWithCredential(phoneAuthCredential);
            }
        } else if (view == phoneDisplayText) {
            // Tapping the displayed number goes back to the phone card so the number can be
            // changed.
            animateCardSwap(0);
        } else if (view == resendCodeText) {


            if (resendCount < 2) {
                resendCount++;
                // Uses the same callbacks, so the new code's onCodeSent replaces verificationId
                // and hides the link again.
                PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phoneInput.getText().toString(), 60, TimeUnit.SECONDS, this, verificationCallbacks);

                Toast.makeText(getApplicationContext(), "Code Resent", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Max Tries Please try Again later", Toast.LENGTH_LONG).show();
            }


        } else if (view == emailLoginButton) {
            // Switches to email login and finishes this activity so it is not left on the back
            // stack.
            startActivity(new Intent(getApplicationContext(), LoginSignUpActivity.class));
            finish();
        }


    }
}
