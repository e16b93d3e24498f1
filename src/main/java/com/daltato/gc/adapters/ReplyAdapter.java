/*
 * Lists canned reply texts and, on a tap, posts the chosen text as a message from the signed-in
 * user into the farmer's messages subcollection in Firestore. The host context must be a
 * ThankFarmer activity, whose loading indicator is shown before the write and hidden when it
 * completes, and which is finished afterwards whether or not the write succeeded. The farmer id
 * has to be set with setFarmerId before any tap, since the document path is built from it.
 */
package com.daltato.gc.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.daltato.gc.Activities.ThankFarmer;
import com.daltato.gc.R;
import com.daltato.gc.utils.DbPaths;
import com.daltato.gc.model.Message;

import java.util.Date;

public class ReplyAdapter extends RecyclerView.Adapter {
    String[] replies;
    Context context;
    String farmerId;

    @Override
    public int getItemCount() {
        // A fixed count of six rows, so the replies string array needs at least six entries for
        // every position to find its text.
        return 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((ReplyHolder)holder),position);
    }

    /**
     * Reads the reply back from the TextView at click time rather than from the array, so the
     * message carries exactly what the row shows.
     */
    public void bindHolder(final ReplyHolder holder, int position) {
        holder.reply.setText(replies[position]);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ThankFarmer)context).showLoading();
                // Each message records the current time, the reply text and the sender's uid.
                Message message = new Message();
                message.setDate(new Date());
                message.setText(holder.reply.getText().toString());
                message.setSender(FirebaseAuth.getInstance().getUid());
                FirebaseFirestore.getInstance().collection(DbPaths.FARMERS).document(farmerId)
                        .collection(DbPaths.MESSAGES).add(message).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(Task<DocumentReference> task) {
                        ((ThankFarmer)context).hideLoading();
                        // On failure the exception message is appended straight after "Error" in
                        // the toast.
                        if(task.isSuccessful()) {
                            Toast.makeText(context,"Message Sent",Toast.LENGTH_LONG).show();
                            ((ThankFarmer)context).finish();
                        }else {
                            Toast.makeText(context,"Error"+task.getException().getMessage(),Toast.LENGTH_LONG).show();
                            ((Activity)context).finish();
                        }
                    }
                });
            }
        });
    }

    public void setFarmerId(String farmerId) {
        this.farmerId = farmerId;
    }

    public ReplyHolder inflateHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // Loaded on each holder inflation; bindHolder indexes this array, which works because
        // RecyclerView always creates a holder before binding it.
        replies = context.getResources().getStringArray(R.array.replies);
        return new ReplyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.replies,parent,false));
    }

    class ReplyHolder extends RecyclerView.ViewHolder {
        TextView reply;
        CardView card;
        public ReplyHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            reply = itemView.findViewById(R.id.reply);
        }
    }
}
