/*
 * Lists a user's saved addresses in a RecyclerView. Depending on the mode fixed at construction,
 * each row either hands its address back to the calling activity or deletes it from Firestore.
 * Rows in both modes can open the shared dialog, which fills its fields and writes an address
 * under the signed-in user's address collection. inflateHolder captures the parent's context and
 * the row font, which bind and the click handlers then reuse, so the adapter relies on
 * RecyclerView creating a holder before binding it. The context is cast to Activity, so the list
 * must live in one.
 */
package com.daltato.gc.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.daltato.gc.R;
import com.daltato.gc.utils.DbPaths;
import com.daltato.gc.utils.ProgressHelper;
import com.daltato.gc.model.Address2;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressAdapter extends RecyclerView.Adapter{

    /**
     * Backing list, read by position both at bind time and when a row is clicked.
     */
    ArrayList<Address2> addresses;
    /**
     * False means rows pick an address; true turns the row button into Delete.
     */
    boolean editMode;

    /**
     * Set in inflateHolder from the parent, so it is null until the first holder is made.
     */
    Context context;
    Typeface typeface;

    public AddressAdapter(ArrayList<Address2> addresses, boolean editMode) {
        this.addresses = addresses;
        this.editMode = editMode;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((AddressHolder) holder, position);
    }

    /**
     * The position is captured in each listener, so a click acts on whatever sits at that index of
     * addresses when it happens.
     */
    public void bind(AddressHolder holder, final int position) {

        holder.addressLine.setText(addresses.get(position).getStreetaddress());
        holder.addressLine.setTypeface(typeface);

        // Select mode: the chosen address goes back to the caller in an intent extra with result
        // code 1234, and the activity closes.
        if (!editMode) {
            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent  = new Intent();
                    intent.putExtra("address", addresses.get(position));
                    ((Activity) context).setResult(1234, intent);
                    ((Activity) context).finish();
                }
            });
        } else {
            // Since editMode is fixed per adapter, every recycled row gets the same label and
            // listener, so nothing needs resetting between binds.
            holder.selectButton.setText("Delete");
            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The progress indicator is hidden in the completion callback whether the
                    // delete worked or not. The document is found by the row's stored id under the
                    // current user's uid.
                    ProgressHelper.show((Activity) context);
                    FirebaseFirestore.getInstance().collection(DbPaths.USERS)
                            .document(FirebaseAuth.getInstance().getUid()).collection(DbPaths.ADDRESSES)
                            .document(addresses.get(position).getId()).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            ProgressHelper.hide();
                            if (task.isSuccessful()) {
                                Toast.makeText(context, "Deleted Successfully", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "Deletion Error", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
            });
        }

        // The edit link opens the same dialog used for adding, prefilled from this row's address.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAddressDialog(context, addresses.get(position));

            }
        });


    }

    // Add-address dialog; AllAddresses opens it too, with no address to edit.
    public static void showAddressDialog(final Context context, final Address2 edited) {
        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.addaddress);
        // A transparent window background lets only the layout's own drawing show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A fresh Address2 is created for every dialog. A new address is written to a
        // document with a generated id, an edited one over its own document.
        final Address2 address = new Address2();

        Button addaddress = dialog.findViewById(R.id.addaddress);
        final MaterialEditText state = dialog.findViewById(R.id.state);
        final MaterialEditText streetaddress = dialog.findViewById(R.id.streetaddress);
        final MaterialEditText country = dialog.findViewById(R.id.country);
        final MaterialEditText city = dialog.findViewById(R.id.city);
        final MaterialEditText pincode = dialog.findViewById(R.id.pincode);

        // Prefills the fields from the first Geocoder result for the coordinates given. No result,
        // or an IOException, leaves them as the layout sets them.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(0.0,0.0,1);
            if (addresses != null && !addresses.isEmpty()) {
                streetaddress.setText(addresses.get(0).getAddressLine(0));
                city.setText(addresses.get(0).getLocality());
                state.setText(addresses.get(0).getAdminArea());
                country.setText(addresses.get(0).getCountryName());
                pincode.setText(addresses.get(0).getPostalCode());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An edited address starts from its own stored values.
        if (edited != null) {
            // Applied after the geocoder step, so stored values overwrite any prefill.
            streetaddress.setText(edited.getStreetaddress());
            city.setText(edited.getCity());
            state.setText(edited.getState());
            country.setText(edited.getCountry());
            pincode.setText(edited.getPincode());
        }

        addaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Field values are read only when the button is pressed, so whatever was typed
                // after opening is what gets saved.
                address.setCity(city.getText().toString());
                address.setState(state.getText().toString());
                address.setCountry(country.getText().toString());
                address.setStreetaddress(streetaddress.getText().toString());
                address.setPincode(pincode.getText().toString());

                // The path uses the signed-in user's uid. set() replaces all fields of the target
                // document with those of address.
                CollectionReference userAddresses = FirebaseFirestore.getInstance().collection(DbPaths.USERS)
                        .document(FirebaseAuth.getInstance().getUid()).collection(DbPaths.ADDRESSES);
                (edited == null ? userAddresses.document() : userAddresses.document(edited.getId())).set(address)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The dialog closes on both success and failure; only the toast
                                // differs.
                                dialog.dismiss();
                                if (task.isSuccessful()) {
                                    Toast.makeText(context, "Address added successfully", Toast.LENGTH_LONG).show();
                                } else Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        dialog.show();
    }

    /**
     * Called for each new holder, so context and typeface are refreshed every time. All rows share
     * one typeface loaded from fonts/CaviarDreams.ttf.
     */
    public AddressHolder inflateHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        typeface = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "CaviarDreams.ttf"));
        return new AddressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.addressview, parent, false));
    }

    /**
     * Holds the three views of one row layout, looked up once when the row is inflated.
     */
    class AddressHolder extends RecyclerView.ViewHolder{

        TextView addressLine, editButton;
        Button selectButton;

        public AddressHolder(View view) {
            super(view);
            addressLine = view.findViewById(R.id.addressline);
            editButton = view.findViewById(R.id.edit);
            selectButton = view.findViewById(R.id.select);
        }
    }

}
