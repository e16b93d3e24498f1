// Stand-in for the Firebase client, for this app's tests and start: accounts live in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;
import com.google.firebase.MainThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> emailUsers = new HashMap<>();
    private final Map<String, FirebaseUser> phoneUsers = new HashMap<>();
    private final Map<String, String[]> verifications = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * The signed-in user lives only in this object, unlike Firebase, which keeps the session
     * across app restarts.
     */
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void useAppLanguage() {
        // messages are not localised by this stand-in
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        currentUser = null;
        tellAll();
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Failures here are plain FirebaseException, whereas Firebase throws
        // FirebaseAuthUserCollisionException for a taken email and
        // FirebaseAuthWeakPasswordException for a short password. The email format is not checked.
        if (emailUsers.containsKey(email))
            return MainThread.failure(new FirebaseException("The email address is already in use by another account."));
        if (password == null || password.length() < 6)
            return MainThread.failure(new FirebaseException("The password is invalid, it must be at least 6 characters long."));
        FirebaseUser user = new FirebaseUser(newUid());
        passwords.put(email, password);
        emailUsers.put(email, user);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // An unknown email gives a plain FirebaseException here, where Firebase gives
        // FirebaseAuthInvalidUserException.
        if (!emailUsers.containsKey(email))
            return MainThread.failure(new FirebaseException("There is no user with the email " + email + "."));
        if (!passwords.get(email).equals(password))
            return MainThread.failure(new FirebaseAuthInvalidCredentialsException("The password is wrong for " + email + "."));
        return signIn(emailUsers.get(email));
    }

    /**
     * No mail is sent; only the account's existence is checked.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!emailUsers.containsKey(email))
            return MainThread.failure(new FirebaseException("There is no user with the email " + email + "."));
        return MainThread.result(null);
    }

    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = verifications.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.getSmsCode()))
            return MainThread.failure(new FirebaseAuthInvalidCredentialsException("The verification code is wrong."));
        verifications.remove(credential.verificationId);
        FirebaseUser user = phoneUsers.get(sent[0]);
        if (user == null) {
            user = new FirebaseUser(newUid());
            phoneUsers.put(sent[0], user);
        }
        return signIn(user);
    }

    synchronized String addVerification(String number, String code) {
        String id = UUID.randomUUID().toString();
        verifications.put(id, new String[]{number, code});
        return id;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                currentUser = user;
                tellAll();
                source.setResult(new AuthResult());
            }
        });
        return source.getTask();
    }

    private void tellAll() {
        for (AuthStateListener l : new ArrayList<>(listeners)) tell(l);
    }

    private void tell(final AuthStateListener listener) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
