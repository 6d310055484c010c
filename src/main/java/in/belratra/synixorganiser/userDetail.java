/*
 * Shows one applicant's profile for an event and lets the organiser accept or decline the request.
 * The user document named by the intent's "id" is read once, its fields fill the views, and only
 * inside that read's success branch are the two buttons wired, so no click listener is set here
 * until the profile has loaded. Accepting increments the event's filled capacity, marks the
 * request in both the applicant's myEvents entry and the event's Applying entry, then adds a
 * notification for the applicant. Declining only marks the two entries. All callbacks share the
 * intent values and the single Firestore instance held in fields.
 */
package in.belratra.synixorganiser;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.hootsuite.nachos.NachoTextView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class userDetail extends AppCompatActivity {

    /**
     * Filled from the user document, except applying, which shows the event name passed in the
     * intent.
     */
    TextView Uname, Uemail, Udob, applying;
    /**
     * These get click listeners only after the user document loads successfully; if the read fails
     * they stay without the handlers set here.
     */
    FloatingActionButton acceptIt, declineIt;
    CircleImageView image;
    NachoTextView nacho;

    /**
     * One instance serves the profile read and every write made from the button handlers.
     */
    FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    /**
     * id is the applicant's document key under "users" and eid the event's key under "AllEvents";
     * both are used as path segments on both sides of every write, and eventNam also goes into the
     * notification text.
     */
    String id, eid, eventNam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_user_detail);

        //for actionbar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        //for setting the actionbar title
        TextView text = findViewById(getResources().getIdentifier("action", "id", getPackageName()));
        text.setText("Profile");


        // The extras are read under the keys "id", "eid" and "enam"; the caller must supply them
        // before starting this activity.
        id = getIntent().getStringExtra("id");
        eid = getIntent().getStringExtra("eid");
        eventNam = getIntent().getStringExtra("enam");

        Uname = findViewById(R.id.textView18);
        Udob = findViewById(R.id.textView36);
        Uemail = findViewById(R.id.textView33);
        applying = findViewById(R.id.textView40);
        acceptIt = findViewById(R.id.accept);
        declineIt = findViewById(R.id.button);
        image = findViewById(R.id.circleImageView3);
        nacho = findViewById(R.id.textView39);

        applying.setText(eventNam);

        firestore.collection("users").document(id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                // On a failed read nothing is shown and the buttons are left without these
                // listeners.
                if (task.isSuccessful()){
                    DocumentSnapshot doc = task.getResult();
                    Uname.setText(doc.getString("name"));
                    Uemail.setText(doc.getString("email"));
                    Udob.setText(doc.getString("dob"));
                    // profileUri holds either the marker "default" or an image address; final so
                    // the Picasso error callback below can reuse it.
                    final String img = doc.getString("profileUri");
                    if(img.equals("default")){
                        image.setImageResource(R.drawable.placeholder2);
                    }else {
                        // The first attempt loads only from Picasso's cache (OFFLINE policy), so a
                        // cached picture appears without a network request.
                        Picasso.with(getApplicationContext()).load(img).fit()
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(image, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {

                                        Picasso.with(getApplicationContext())
                                                .load(img).fit()
                                                .into(image);
                                    }
                                });
                    }

                    acceptIt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new dialog is made per tap and kept final so every callback in the
                            // chain can dismiss it.
                            final ProgressDialog pf = new ProgressDialog(userDetail.this);
                            pf.setMessage("Accepting...");
                            pf.setTitle("Event Request");
                            pf.show();
                            // The same map is written to both the applicant's record and the
                            // event's record, so both end up with status "Accepted" and res true.
                            final Map<String, Object> cd = new HashMap<>();
                            cd.put("status","Accepted");
                            cd.put("res",true);

                            // The server adds 1 to the capacity (e.g. 4 becomes 5), so two
                            // accepts at once both count, and the event need not be read first.
                            // This runs on its own and is not chained to the status writes below,
                            // so those go ahead whatever happens here.
                            Map<String, Object> upd = new HashMap<>();
                            upd.put("capacityFilled",FieldValue.increment(1));
                            firestore.collection("AllEvents").document(eid).update(upd).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // On this failure the dialog is closed and the activity
                                    // finishes, even though the status chain below may still be in
                                    // flight.
                                    pf.dismiss();
                                    finish();
                                    Toast.makeText(getApplicationContext(),"Something went Wrong!!!",Toast.LENGTH_SHORT).show();
                                }
                            });

                            // The acceptance steps are chained: the applicant's myEvents entry
                            // first, then the event's Applying entry, then the notification. The
                            // dialog is dismissed once the last write succeeds or any write fails.
                            firestore.collection("users").document(id).collection("myEvents").document(eid).update(cd).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    final Map<String, Object> notification = new HashMap<>();
                                    // Records the signed-in organiser as the sender of the
                                    // notification.
                                    notification.put("from",FirebaseAuth.getInstance().getUid());
                                    notification.put("message","Your Event request has been accepted for " + eventNam);
                                    notification.put("who","organiser");
                                    notification.put("status","Accepted");
                                    // The event key travels with the notification alongside the
                                    // human-readable message built from eventNam.
                                    notification.put("eid",eid);

                                    firestore.collection("AllEvents").document(eid).collection("Applying").document(id).update(cd).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            firestore.collection("users").document(id)
                                                    .collection("uNotifications").document().set(notification)
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            pf.dismiss();
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    pf.dismiss();
                                                    // The numbered messages tell which step failed:
                                                    // "error 1" is the notification write, "error 3" the
                                                    // Applying update and "error 2" the myEvents update.
                                                    Toast.makeText(getApplicationContext(),"error 1",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            pf.dismiss();
                                            Toast.makeText(getApplicationContext(),"error 3",Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    pf.dismiss();
                                    Toast.makeText(getApplicationContext(),"error 2",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });

                    // Same two-step status chain as accepting, but with no capacity change and no
                    // notification.
                    declineIt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ProgressDialog pf = new ProgressDialog(userDetail.this);
                            pf.setMessage("Declining...");
                            pf.setTitle("Event Request");
                            pf.show();
                            final Map<String, Object> cd = new HashMap<>();
                            cd.put("status","Declined");
                            cd.put("res",true);

                            // One listener serves both steps; whichever write fails first closes
                            // the dialog and shows the same message, and the second step never
                            // runs if the first fails.
                            final OnFailureListener failed = new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    pf.dismiss();
                                    Toast.makeText(getApplicationContext(),"Something went Wrong!!!",Toast.LENGTH_SHORT).show();
                                }
                            };
                            firestore.collection("users").document(id).collection("myEvents").document(eid).update(cd).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // Runs only after the applicant's record is updated, so the
                                    // event's Applying entry is never marked Declined alone.
                                    firestore.collection("AllEvents").document(eid).collection("Applying").document(id).update(cd).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            pf.dismiss();
                                        }
                                    }).addOnFailureListener(failed);

                                }
                            }).addOnFailureListener(failed);
                        }
                    });

                    // The skill field is a comma-separated string; split does not trim, so "Java,
                    // C" gives "Java" and " C". A value of a single space splits to the
                    // one-element list [" "].
                    List<String> arr  = Arrays.asList(doc.getString("skill").split(","));
                    // A first element of exactly one space is treated as no skills, and the chip
                    // field is left unset; for "Java, C" the check passes and both entries are
                    // shown.
                    if(!arr.get(0).equals(" ")){
                        // Hands the whole list to the NachoTextView, which shows each entry as a
                        // chip.
                        nacho.setText(arr);
                    }

                }

            }
        });
    }
}
