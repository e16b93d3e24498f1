/*
 * Checks that ThankFarmer lists canned replies from the replies string array. Tapping one must
 * store it as a message under Farmers, the farmerId from the launch intent, then Messages, with
 * the sender's uid and a date, then show a toast and finish.
 */
package com.daltato.gc.Activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.daltato.gc.Fixtures;
import com.daltato.gc.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ThankFarmerTest extends Fixtures {

    // Six canned replies; a tapped one is added under Farmers/{farmerId}/Messages and the screen closes.
    @Test
    public void replyIsSentToFarmerAndCloses() {
        String uid = signUp("ann@x.in");
        ThankFarmer screen = start(ThankFarmer.class, new Intent().putExtra("farmerId", "f1"));
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        List<String> replies = Arrays.asList(screen.getResources().getStringArray(R.array.replies));
        // The list must show exactly the array's first six entries, in order; subList throws if
        // the array holds fewer than six.
        assertEquals(replies.subList(0, 6), texts(list));

        // Position 2 is the third reply, the text expected in the stored message.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The read is issued after the click; draining the looper lets both the write and this
        // read finish before getResult.
        Task<QuerySnapshot> task = doc("Farmers/f1").collection("Messages").get();
        idle();
        List<DocumentSnapshot> messages = task.getResult().getDocuments();
        assertEquals(1, messages.size());
        assertEquals(replies.get(2), messages.get(0).getString("text"));
        assertEquals(uid, messages.get(0).getString("sender"));
        assertNotNull(messages.get(0).get("date"));
    }
}
