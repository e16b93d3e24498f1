/*
 * Base class for the Robolectric tests. Before each test it clears the cached instances of
 * Firestore, auth, phone auth, instance ID and messaging, so the next getInstance call builds new
 * ones. Helpers write and read documents by slash-separated path, sign up a user, build basket
 * items, start activities and collect visible texts. Each helper that triggers Firebase work
 * drains the main looper, so the callbacks have run before the caller asserts.
 */
package com.daltato.gc;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltato.gc.model.BasketItem;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the tests: fresh Firebase stand-ins for each test, and data written through their own
 * API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixtures {

    @Before
    public void freshFirebase() throws Exception {
        for (Class<?> c : new Class<?>[]{FirebaseFirestore.class, FirebaseAuth.class, PhoneAuthProvider.class,
                FirebaseInstanceId.class, FirebaseMessaging.class}) {
            // Requires each class to declare a static field named instance; otherwise
            // NoSuchFieldException fails the test.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static void idle() {
        // Runs the tasks currently due on the main looper, where the posted Firebase callbacks are
        // delivered.
        shadowOf(getMainLooper()).idle();
    }

    /** Writes one document, its path given as "Collection/doc/Sub/doc". */
    public static void put(String path, Object data) {
        // set replaces the whole document with data's fields. Only the looper drain below is
        // waited for, and a failure is not checked.
        doc(path).set(data);
        idle();
    }

    public static DocumentReference doc(String path) {
        // Segments alternate collection and document, so "Users/u1/Addresses/a1" becomes
        // collection Users, document u1, then Addresses, a1. An odd number of segments throws
        // ArrayIndexOutOfBoundsException.
        String[] p = path.split("/");
        DocumentReference reference = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]);
        for (int i = 2; i < p.length; i += 2) reference = reference.collection(p[i]).document(p[i + 1]);
        return reference;
    }

    /** The stored document, read through the stand-in. */
    public static DocumentSnapshot read(String path) {
        com.google.android.gms.tasks.Task<DocumentSnapshot> task = doc(path).get();
        idle();
        // getResult throws if the read failed or has not completed after the drain.
        return task.getResult();
    }

    /** Creates an email account, which signs it in, and returns its uid. */
    public static String signUp(String email) {
        // Every account gets the same password; the uid returned is null if sign-up did not finish
        // during the drain.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        return FirebaseAuth.getInstance().getUid();
    }

    /**
     * Only id, name, price, stock and sell type are set; the tests pass sell types 0 to 3, which
     * the screens show as units such as Kg or Pack.
     */
    public static BasketItem item(String id, String name, double price, double stock, int sellType) {
        BasketItem item = new BasketItem();
        item.setItemId(id);
        item.setName(name);
        item.setPrice(price);
        item.setStock(stock);
        item.setSellType(sellType);
        return item;
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the looper is drained.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The shown texts under a view, in layout order. */
    public static List<String> texts(View view) {
        // Depth first, with each parent before its children, so the order follows the view tree.
        List<String> out = new ArrayList<>();
        // Hidden views and empty texts are skipped; isShown checks ancestors too, so a hidden
        // group hides its whole subtree.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
