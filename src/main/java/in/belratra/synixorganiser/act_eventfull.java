/*
 * Shows one event's details from Firestore and lets the organiser delete the event or find it on a
 * map. onCreate reads the event id from the launching intent and shows a progress dialog. It then
 * fetches the "AllEvents" document for that id; on success it fills the labels and image and
 * starts a second fetch for the event's working days. The click listeners are set up at once,
 * before either fetch returns, and all of them use the same id. The delete button and both
 * location buttons also reach the "organizerReq" node for that id in the Realtime Database, which
 * keeps the location under "l".
 */
package in.belratra.synixorganiser;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.tapadoo.alerter.Alerter;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The asynchronous callbacks in onCreate fill these fields. Until the event document arrives, nam,
 * des, addr, pri and ima are null and the counters are zero.
 */
public class act_eventfull extends AppCompatActivity {
    FirebaseFirestore fb;String nam;ExpandableTextView esp;
    TextView name,address,datText,reqBoys,price;
    ImageView dp;Button cancel,showMapp,showDir,showDate,showReqq,apply;
    String addr,pri;String ima;String des;ProgressDialog pd;
    List<String> days;int totalDays;String date;int capacity;
    int capFill;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_eventfull);
        // This id is the key for both the Firestore document and the Realtime Database node, and
        // every listener below captures it.
        String id = getIntent().getStringExtra("id");
        Toast.makeText(act_eventfull.this, id, Toast.LENGTH_SHORT).show();
        fb = FirebaseFirestore.getInstance();
        pd = new ProgressDialog(act_eventfull.this);
        pd.setTitle("Opening");
        pd.setMessage("Wait for a while");
        // The dialog stays up until the event document fetch succeeds or fails; both of those
        // paths dismiss it.
        pd.show();
        days = new ArrayList<>();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        // The title view belongs to the custom action bar layout. It can only be found after the
        // setCustomView call above, and it is looked up by the resource name "action".
        final TextView text = findViewById(getResources().getIdentifier("action", "id", getPackageName()));
        cancel = findViewById(R.id.cancel);
        name = findViewById(R.id.textView19);
        address = findViewById(R.id.eventad);
        dp = findViewById(R.id.imageView11);
        showMapp = findViewById(R.id.showMap);
        showDir = findViewById(R.id.showDirections);
        datText = findViewById(R.id.eventad2);
        reqBoys = findViewById(R.id.eventad3);
        showDate = findViewById(R.id.showCalender);
        showReqq = findViewById(R.id.showReq);
        esp = findViewById(R.id.expand_text_view);
        esp.setText("No Description");
        price = findViewById(R.id.eventPrice);
        // Each cast needs the button's background to be a shape drawable. All four buttons get the
        // same orange fill.
        GradientDrawable drawable0 = (GradientDrawable) showDate.getBackground();
        drawable0.setColor(Color.parseColor("#FA7921"));
        GradientDrawable drawable1 = (GradientDrawable) showDir.getBackground();
        drawable1.setColor(Color.parseColor("#FA7921"));
        GradientDrawable drawable2 = (GradientDrawable) showMapp.getBackground();
        drawable2.setColor(Color.parseColor("#FA7921"));
        GradientDrawable drawable3 = (GradientDrawable) showReqq.getBackground();
        drawable3.setColor(Color.parseColor("#FA7921"));
        // get() returns at once and its listeners run later on the main thread. So the code after
        // this call, including the click listeners, runs before any field is loaded.
        fb.collection("AllEvents").document(id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            /*
            *Following function is to get the values from the database and set in the labels
            *  */
            @Override
            public void onSuccess(final DocumentSnapshot documentSnapshot) {
                nam = documentSnapshot.getString("name");
                des = documentSnapshot.getString("description");
                addr = documentSnapshot.getString("address");
                pri = documentSnapshot.getString("price");
                text.setText(nam);
                text.setLines(1);
                //Getting Working Days
                fb.collection("AllEvents").document(id).collection("wDays").document("days").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // If the days document does not exist, days stays empty and the date label
                        // keeps its layout text.
                        if(documentSnapshot.exists()) {
                            // "total" must be a numeric string, since Integer.parseInt throws on
                            // null or any other text.
                            int s = Integer.parseInt(documentSnapshot.getString("total"));
                            totalDays = s;
                            for (int i = 1; i <= s; i++) {
                                days.add(documentSnapshot.getString(Integer.toString(i)));
                            }
                            pd.dismiss();
                            datText.setText(s + " Days Event");
                        }

                    }
                });
                ima = documentSnapshot.getString("image");
                // capacity is read as a number field. capacityFilled is read only when capacity
                // exists, and it shows as filled over total; for example, 4 of 10 gives "4/10".
                // Without capacityFilled, the button keeps its layout text.
                if(documentSnapshot.getLong("capacity")!=null) {
                    capacity = documentSnapshot.getLong("capacity").intValue();
                    reqBoys.setText(capacity+"");
                    if (documentSnapshot.getLong("capacityFilled") != null) {
                        capFill = documentSnapshot.getLong("capacityFilled").intValue();
                        showReqq.setText(String.format("%s/%s", capFill, capacity));
                    }
                }
                else
                {
                    // Without a capacity, the filled-count button is hidden altogether.
                    reqBoys.setText("No Capacity");
                    showReqq.setVisibility(View.GONE);
                }
                name.setText(nam);
                address.setText(addr);
                price.setText(pri);
                if (documentSnapshot.getString("description") == null) {
                    esp.setText("No Description");
                } else {
                    esp.setText(des);
                }
                // An image value of "default" means the event has no picture of its own. The field
                // must be present, because equals is called on it directly.
                if (documentSnapshot.getString("image").equals("default")) {
                    dp.setImageResource(R.drawable.placeholder);
                } else {
                    // NetworkPolicy.OFFLINE makes Picasso try only its cache. If the cache misses,
                    // onError below loads the same URL from the network.
                    Picasso.with(act_eventfull.this.getApplicationContext()).load(documentSnapshot.getString("image")).fit().networkPolicy(NetworkPolicy.OFFLINE).into(dp, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(act_eventfull.this.getApplicationContext()).load(documentSnapshot.getString("image")).fit().into(dp);
                        }
                    });
                }
                // The dialog closes here without waiting for the working-days fetch started above.
                pd.dismiss();
            }
        }).addOnFailureListener(new OnFailureListener() {
            /*
            *Send an alert
            * */
            @Override
            public void onFailure(@NonNull Exception e) {
                pd.dismiss();
                // On failure, the labels keep their layout defaults and only this banner reports
                // the error.
                Alerter.create(act_eventfull.this).setTitle("Can't Load").setText("Error loading the event Details").setBackgroundColorRes(R.color.darkBlueGrey).show();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            /*
            * for deleting the event the event node should be deleted in  allEvents and organizerReq
            * */
            @Override
            public void onClick(View view) {
                // The event is deleted only when the positive button is pressed. The null listener
                // on the negative button just closes the dialog.
                new LovelyStandardDialog(act_eventfull.this,LovelyStandardDialog.ButtonLayout.VERTICAL).setTopColorRes(R.color.darkBlueGrey).setButtonsColorRes(R.color.darkDeepOrange).setIcon(R.drawable.deleteic).setTitle("Delete").setMessage("Do you want to Delete the Event").setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Realtime Database node is removed only after the Firestore delete
                        // succeeds, and the toast appears only after both succeed. The working days
                        // go with the event.
                        fb.collection("AllEvents").document(id).collection("wDays").document("days").delete();
                        // Firestore does not remove a document's subcollections when the document
                        // itself is deleted, so the "days" document is deleted separately above.
                        // That delete is not awaited.
                        fb.collection("AllEvents").document(id).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // This node holds the event's location, which the map and
                                // directions buttons read.
                                FirebaseDatabase.getInstance().getReference().child("organizerReq").child(id).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // The activity stays open after the delete.
                                        Toast.makeText(act_eventfull.this, "Event Deleted", Toast.LENGTH_SHORT).show();

                                    }
                                });

                            }
                        });

                    }
                }).setNegativeButton(android.R.string.no, null).show();
            }
        });


        showMapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MapsActivity gets the coordinates as "latt" and "lonn", plus the event name. The
                // name is still null if the event document has not loaded yet.
                final Intent intent = new Intent(act_eventfull.this,MapsActivity.class);
                // The location is a list under "l", with child "0" as latitude and child "1" as
                // longitude. The Double casts need stored values with a fractional part, since the
                // Realtime Database returns whole numbers as Long. The location is read once, so a
                // later change to this node does not open the map again.
                FirebaseDatabase.getInstance().getReference().child("organizerReq").child(id).child("l").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        intent.putExtra("latt",(Double) dataSnapshot.child("0").getValue());
                        intent.putExtra("lonn",(Double) dataSnapshot.child("1").getValue());
                        intent.putExtra("name",nam);
                        startActivity(intent);
                    }

                    // If the read is cancelled, nothing happens and the map does not open.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }
        });
        showDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same location layout and casts as the map button, and likewise reads
                // the location once.
                FirebaseDatabase.getInstance().getReference().child("organizerReq").child(id).child("l").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Locale.ENGLISH keeps the decimal point as "." on every device, and %f
                        // prints six decimals, as in 12.971599,77.594566, with the label in
                        // parentheses.
                        String url = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)",
                                (Double) dataSnapshot.child("0").getValue(),
                                (Double) dataSnapshot.child("1").getValue(),"Where the party is at");
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        // Restricting the intent to the Google Maps package opens the route in
                        // that app directly. If the app is missing, startActivity throws
                        // ActivityNotFoundException.
                        intent.setPackage("com.google.android.apps.maps");
                        try
                        {
                            startActivity(intent);
                        }
                        catch(ActivityNotFoundException ex)
                        {
                            try
                            {
                                // The retry drops the package, so any app that handles the maps
                                // URL, such as a browser, can open it. The toast shows only when
                                // no such app exists.
                                Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(unrestrictedIntent);
                            }
                            catch(ActivityNotFoundException innerEx)
                            {
                                Toast.makeText(getApplicationContext(), "Please install a maps application", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    // A cancelled read is ignored, so the button does nothing.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }
        });
    }
}
