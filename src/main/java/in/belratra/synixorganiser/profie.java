/*
 * Builds the user's profile screen as a fragment. After the layout is inflated, onViewCreated
 * reads the cached name, picture URL and gender from the "MyPrefs" shared preferences, and gives
 * each floating button a click listener that opens a dialog, reads or writes Firestore, or starts
 * an outside intent. The handlers share the uid read once from FirebaseAuth, the Firestore
 * instance, the preferences file and the phone field. The contact handler fills phone, and
 * onRequestPermissionsResult starts it later if the call permission is granted. Profile edits are
 * written to the user's Firestore document first and copied into preferences only once that write
 * succeeds.
 */
package in.belratra.synixorganiser;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.scottyab.aescrypt.AESCrypt;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.tapadoo.alerter.Alerter;
import com.tapadoo.alerter.OnHideAlertListener;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Holds the view references bound in onViewCreated, plus the uid and Firestore handle that the
 * click handlers use. The listeners are anonymous classes that capture these fields and the local
 * variables of onViewCreated.
 */
public class profie extends Fragment {
    /**
     * Request code passed to requestPermissions for CALL_PHONE. onRequestPermissionsResult matches
     * it to decide whether to start the pending call.
     */
    public static final int MY_PERMISSION_REQUEST_CALL_PHONE = 1;
    FloatingActionButton profileFab,walletFab,shareFab,dpFab,whatsappFab,partnerFab,rateFab,feedbackFab,contactFab,termsFab;
    ImageView profilePicc;
    String uid;
    Button logOut;
    /**
     * Call intent built by the contact handler once the number has been fetched. It is a field
     * because the permission result arrives in a separate callback, and that callback starts this
     * same intent.
     */
    Intent phone;


    EditText dob;


    /**
     * Label at the top of the screen that shows the cached user name.
     */
    TextView nami;
    FirebaseFirestore firebaseFirestore;






    /**
     * Empty public constructor, which the fragment framework needs in order to re-create the
     * fragment itself.
     */
    public profie() {
    }

    /**
     * Only inflates the layout. attachToRoot is false because the framework adds the returned view
     * to the container. All view lookups and listeners are set up in onViewCreated, which runs
     * after this method returns.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.act_profile,container,false);


        return v;
    }

    /**
     * Runs once the view exists. It binds views, fills the name and picture from preferences, may
     * start the feature tour, and attaches one click listener per button. The listeners call
     * getActivity() and getContext() when they fire, not when they are created.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //initializing
        profileFab = view.findViewById(R.id.faa2);
        walletFab = view.findViewById(R.id.faa);
        // Read once here. Every per-user Firestore path below (users, FeedBack, the pay
        // collection) is keyed by this value, so it stays the same for the life of this view.
        // FirebaseAuth.getUid returns null when no user is signed in.
        uid = FirebaseAuth.getInstance().getUid();
        feedbackFab = view.findViewById(R.id.faa4);
        contactFab = view.findViewById(R.id.faa7);
        rateFab = view.findViewById(R.id.faa5);
        partnerFab = view.findViewById(R.id.faa3);
        shareFab = view.findViewById(R.id.faa1);
        dpFab = view.findViewById(R.id.faB);
        whatsappFab = view.findViewById(R.id.faa6);
        logOut = view.findViewById(R.id.logout);
        profilePicc = view.findViewById(R.id.profilePic);
        // The terms button is bound to the view with id rate, while the rating button uses faa5.
        termsFab = view.findViewById(R.id.rate);
        firebaseFirestore = FirebaseFirestore.getInstance();
        nami = view.findViewById(R.id.textView4);


        //setting name
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // When no name has been cached yet, the label shows this fallback text instead.
        String nam = sharedpreferences.getString("name","No Internet Connection");


        nami.setText(nam);




        // Show the feature tour when the "tapTarget" flag is set to 5.
        // The tour runs only when the stored value is exactly 5. The default of 1 means a fresh
        // install never shows it unless something else writes 5.
        if (sharedpreferences.getInt("tapTarget", 1) == 5) {

            // Highlights the profile button, then the wallet button. The two targets share all
            // styling except the outer circle colour. cancelable(false) means a tap outside the
            // circle does not dismiss a step, so the user moves through by tapping the targets.
            new TapTargetSequence(getActivity())
                    .targets(
                            TapTarget.forView(view.findViewById(R.id.faa2),"PROFILE","Touch Here To See Your Profile Details")
                                    .outerCircleColor(R.color.green)// Specify the color of the outer circle
                                    .transparentTarget(true)// Whether the target is drawn transparent
                                    .outerCircleAlpha(0.92F)// Specify the alpha of the outer circle
                                    .targetCircleColor(R.color.white)// Specify the color of the target circle
                                    .titleTextSize(20)// Specify the size (in sp) of the title text
                                    .titleTextColor(R.color.white)// Specify the color of the title text
                                    .descriptionTextSize(14)// Specify the size (in sp) of the description text
                                    .descriptionTextColor(R.color.white)// Specify the color of the description text
                                    .textColor(R.color.white)// Specify a color for both the title and description text
                                    .textTypeface(Typeface.SANS_SERIF)// Specify a typeface for the text
                                    .dimColor(R.color.richBlack)// If set, will dim behind the view with the given color
                                    .drawShadow(true)// Whether to draw a drop shadow or not
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .targetRadius(50),
                            TapTarget.forView(view.findViewById(R.id.faa), "WALLET", "Touch Here To See Your Wallet Details")
                                    .outerCircleColor(R.color.blue)// Specify the color of the outer circle
                                    .transparentTarget(true)// Whether the target is drawn transparent
                                    .outerCircleAlpha(0.92F)// Specify the alpha of the outer circle
                                    .targetCircleColor(R.color.white)// Specify the color of the target circle
                                    .titleTextSize(20)// Specify the size (in sp) of the title text
                                    .titleTextColor(R.color.white)// Specify the color of the title text
                                    .descriptionTextSize(14)// Specify the size (in sp) of the description text
                                    .descriptionTextColor(R.color.white)// Specify the color of the description text
                                    .textColor(R.color.white)// Specify a color for both the title and description text
                                    .textTypeface(Typeface.SANS_SERIF)// Specify a typeface for the text
                                    .dimColor(R.color.richBlack)// If set, will dim behind the view with the given color
                                    .drawShadow(true)// Whether to draw a drop shadow or not
                                    .cancelable(false)
                                    .tintTarget(true)
                                    .targetRadius(50)
                    )
                    .listener(new TapTargetSequence.Listener() {
                        // Marks the tour as done once it finishes
                        @Override
                        public void onSequenceFinish() {
                            // Writing 0 makes the == 5 check above fail on later views, so the
                            // tour shows once each time the flag is set to 5.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
                            editor.putInt("tapTarget", 0);
                            editor.apply();
                        }

                        // Nothing happens between steps; only finishing the whole sequence changes
                        // the stored flag.
                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                        }

                        // A canceled tour leaves the flag at 5, so the tour would start again the
                        // next time this view is created.
                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {
                        }
                    }).start();
        }




        //setting profile picture
        // "default" is the sentinel for no saved picture URL. Any other stored string is treated
        // as an image URL.
        if (!sharedpreferences.getString("dp", "default").equals("default")){
            // First tries Picasso's caches only, because of the OFFLINE network policy, so a
            // picture loaded before shows without a network request. fit() resizes the image to
            // the ImageView's measured size.
            Picasso.with(getContext())
                    .load(sharedpreferences.getString("dp", "default"))
                    .fit().placeholder(R.drawable.placeholder)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(profilePicc, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Runs on a cache miss or a load error. It loads the same URL again
                            // with the default network policy, which may download it. The URL is
                            // read from preferences again here rather than captured.
                            Picasso.with(getContext())
                                    .load(sharedpreferences.getString("dp", "default"))
                                    .fit()
                                    .into(profilePicc);

                        }
                    });
        }else {
            // Used when no picture URL is stored. A missing gender counts as male. Any value other
            // than exactly male gets the female placeholder.
            String gender = sharedpreferences.getString("gender","male");
            if(gender.equals("male")){
                profilePicc.setImageResource(R.drawable.placeholder);
            }
            else{
                profilePicc.setImageResource(R.drawable.femaleholder);
            }
        }





        // Shows the privacy layout in a dialog that has no buttons. It closes through the dialog's
        // default behaviour, by back press or a touch outside.
        termsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogview = inflater.inflate(R.layout.dialog_privacy,null);
                alert.setView(dialogview);
                AlertDialog dd = alert.create();
                dd.show();
            }
        });




        // Asks for a non-empty feedback text and merges it into the user's document in the
        // FeedBack collection.
        feedbackFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LovelyTextInputDialog r = new LovelyTextInputDialog(getContext());
                // The input filter rejects empty text and shows the given error message, so the
                // confirm listener only ever receives non-empty text.
                r.setTopColorRes(R.color.colorAccent).setTitle("Feedback").setMessage("Feedback Message").setIcon(R.drawable.camera).setInputFilter("Error Message", new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String text) {
                        return !TextUtils.isEmpty(text);
                    }
                }).setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String text) {
                        Random r = new Random();
                        // nextInt(90000) gives 0 to 89999, so adding 10000 gives a five-digit key
                        // from 10000 to 99999. For example, a draw of 42 becomes 10042.
                        int randomNumber = r.nextInt(90000) + 10000;

                        Map<String,Object> feedback = new HashMap<>();
                        feedback.put("id",uid);
                        // Each message is stored as a field named by its random key, next to the
                        // id field. If a key repeats, the newer message replaces the older one
                        // under that key.
                        feedback.put(String.format("%s",randomNumber),text);
                        // With SetOptions.merge, the first feedback creates the document and later
                        // ones add fields, keeping earlier messages instead of replacing the whole
                        // document.
                        firebaseFirestore.collection("FeedBack").document(uid).set(feedback, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The success banner is shown on the activity, not on the input
                                // dialog, which has already closed after confirmation.
                                Alerter.create(getActivity())
                                        .setTitle("Feedback")
                                        .setText("Feedback sent Successfully")
                                        .setBackgroundColorRes(R.color.darkDeepOrange)
                                        .show();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Alerter.create(getActivity())
                                        .setTitle("Feedback")
                                        .setText("Feedback Failed ! Please try again later...")
                                        .setBackgroundColorRes(R.color.darkDeepOrange)
                                        .show();
                            }
                        });


                    }
                }).show();
            }
        });



        //logout
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the local status flag at once, before the server call below and whatever
                // its result.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
                editor.putInt("status", 0);
                editor.apply();


                //remove token
                Map<String,Object> login = new HashMap<>();
                // FieldValue.delete removes the Otoken field from the user document. update,
                // unlike set, fails if the document does not exist.
                login.put("Otoken", FieldValue.delete());
                firebaseFirestore.collection("users").document(uid).update(login).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Sign-out and navigation happen only after the token field is removed. If
                        // the write fails, only the toast below appears and the Firebase session
                        // stays active.
                        FirebaseAuth.getInstance().signOut();

                        Intent i = new Intent(getContext(),get_started.class);
                        startActivity(i);
                        // finishAffinity closes this activity and those below it in the same task,
                        // so pressing back from the start screen does not return to signed-in
                        // screens.
                        getActivity().finishAffinity();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Any failure of the update is reported as a connection problem, whatever
                        // the exception says.
                        Toast.makeText(getContext(), "Can't Logout ! no Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });





        // Fetches the number from AppData/contact on every tap. It then either calls at once or
        // asks for CALL_PHONE first. The intent is stored in phone so the permission callback can
        // start it.
        contactFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firebaseFirestore.collection("AppData").document("contact").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        String ph = documentSnapshot.getString("phone");
                        // ACTION_CALL places the call directly, without a dialer confirmation,
                        // which is why CALL_PHONE is checked before it is started. A missing phone
                        // field gives a null number, which is concatenated as the text null.
                        phone = new Intent(Intent.ACTION_CALL);
                        phone.setData(Uri.parse("tel:"+ph));

                        // Nothing is started while the permission is being requested. The call
                        // begins only from onRequestPermissionsResult.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            //request permission
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.CALL_PHONE)) {
                                // Show an explanation first, then request the permission once it is hidden.
                                Alerter.create(getActivity()).enableProgress(true)
                                        .setTitle("Permission")
                                        .setBackgroundColorRes(R.color.darkBlueGrey)
                                        .setText("We need phone permission to place a Call")
                                        .setOnHideListener(new OnHideAlertListener() {
                                            @Override
                                            public void onHide() {
                                                // Calling requestPermissions on the fragment, rather
                                                // than through ActivityCompat, sends the result to
                                                // this fragment's onRequestPermissionsResult.
                                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSION_REQUEST_CALL_PHONE);

                                            }
                                        })
                                        .show();
                            } else {
                                // No explanation needed, we can request the permission.
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSION_REQUEST_CALL_PHONE);
                            }
                        }else {
                            // Permission is already granted, so the call starts straight away.
                            startActivity(phone);
                        }

                    }
                });


            }
        });


        //opens whatsapp chat
        whatsappFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the Owhatsapp field from AppData/contact on each tap and passes it to
                // WhatsappChat. A failed read shows nothing, because no failure listener is
                // attached.
                firebaseFirestore.collection("AppData").document("contact").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        String number = documentSnapshot.getString("Owhatsapp");
                        WhatsappChat(number);
                    }
                });

            }
        });


        // Starts the dump activity. The picture on this screen comes from the dp preference read
        // in onViewCreated, so a new value appears only when this view is created again.
        dpFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changePicture = new Intent(getContext(), dump.class);
                startActivity(changePicture);
            }
        });


        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is created now, but it is filled and started only after the share
                // message is fetched from AppData/shareMsg. If the fetch fails, the empty failure
                // listener does nothing and no chooser appears.
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                FirebaseFirestore.getInstance().collection("AppData").document("shareMsg").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        String msg = documentSnapshot.getString("Omsg");
                        // The subject is fixed, while the body text comes from the Omsg field on
                        // the server.
                        String shareSub = "Share Synix Organizer : The Organizer's Hub";
                        myIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                        myIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        // createChooser shows the app picker every time, even when the user has
                        // set a default app for plain text.
                        startActivity(Intent.createChooser(myIntent, "Share Using"));                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });

            }
        });




        profileFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the cached profile values, with - for any key that is missing. Nothing in
                // this dialog is read from the server.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogview = inflater.inflate(R.layout.dialog_profile,null);

                TextView name,email,phone,pnumber,date;
                name = dialogview.findViewById(R.id.n);
                email = dialogview.findViewById(R.id.e);
                phone = dialogview.findViewById(R.id.m);
                pnumber = dialogview.findViewById(R.id.pl);
                date = dialogview.findViewById(R.id.dob);
                FloatingActionButton editt;
                editt = dialogview.findViewById(R.id.editt);


                alert.setView(dialogview);


                SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                name.setText(sharedpreferences.getString("name","-"));
                email.setText(sharedpreferences.getString("email","-"));
                phone.setText(sharedpreferences.getString("phone","-"));
                // Keys are case-sensitive: the second number field reads pNumber, not phone.
                pnumber.setText(sharedpreferences.getString("pNumber","-"));
                date.setText(sharedpreferences.getString("dob","-"));

                // The edit button opens a second dialog on top of the profile dialog, prefilled
                // from preferences and not cancelable.
                editt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View dialogview = inflater.inflate(R.layout.dialog_editdata,null);

                        EditText namw,eml,dob;
                        namw = dialogview.findViewById(R.id.editText2);
                        eml = dialogview.findViewById(R.id.editText3);
                        dob = dialogview.findViewById(R.id.editText4);

                        FloatingActionButton fba,fsba;
                        fba = dialogview.findViewById(R.id.fba);
                        fsba = dialogview.findViewById(R.id.fsba);

                        alert.setView(dialogview);
                        AlertDialog dialogc = alert.create();

                        // Prefill uses empty strings as defaults. A missing value therefore leaves
                        // its field blank, and the empty-field check blocks saving until the field
                        // is filled.
                        namw.setText(sharedpreferences.getString("name",""));
                        eml.setText(sharedpreferences.getString("email",""));
                        dob.setText(sharedpreferences.getString("dob",""));

                        dob.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Spinner date picker that starts at 1 January 2017 and is bounded
                                // by 1 January 1960 and 1 January 2018. Month 0 in these calls is
                                // January, matching the zero-based monthOfYear in the callback.
                                SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                                        .context(getContext())
                                        .showTitle(true)
                                        .callback(new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                // Builds day/month/year without zero padding, adding
                                                // 1 to the zero-based month. For example, picking 5
                                                // March 1990 gives monthOfYear 2 and the text
                                                // 5/3/1990.
                                                String d = new StringBuilder().append(dayOfMonth).append("/")
                                                        .append(monthOfYear+1).append("/")
                                                        .append(year).toString();
                                                dob.setText(d);


                                            }
                                        }).defaultDate(2017,0,1).minDate(1960,0,1).showDaySpinner(true).maxDate(2018,0,1)
                                        ;


                                DatePickerDialog datePickerDialog = builder.build();
                                datePickerDialog.show();
                            }
                        });


                        fba.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Saving needs all three fields to be non-empty. Otherwise only
                                // the toast below appears and nothing is sent.
                                if (!TextUtils.isEmpty(namw.getText() ) &&
                                        !TextUtils.isEmpty(dob.getText() ) &&
                                        !TextUtils.isEmpty(eml.getText() )){
                                    ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                    progressDialog.setTitle("Applying");
                                    progressDialog.setMessage("Please wait... ");
                                    // The progress dialog is not cancellable, so it stays until
                                    // the update's result dismisses it.
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    // Server field names carry an O prefix (Oname, Oemail, Odob),
                                    // while the preferences use plain keys. update changes only
                                    // these three fields and leaves the rest of the document as it
                                    // is.
                                    Map<String,Object> mm = new HashMap<>();
                                    mm.put("Oname",namw.getText().toString());
                                    mm.put("Oemail",eml.getText().toString());
                                    mm.put("Odob",dob.getText().toString());
                                    FirebaseFirestore.getInstance().collection("users").document(uid).update(mm).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // Preferences are written only after the server
                                            // accepts the update, so on success both hold the same
                                            // values. The top name label was filled in
                                            // onViewCreated and is not refreshed here, which is
                                            // what the relaunch toast tells the user.
                                            SharedPreferences.Editor editor = sharedpreferences.edit();
                                            editor.putString("name", namw.getText().toString());
                                            editor.putString("email", eml.getText().toString());
                                            editor.putString("dob", dob.getText().toString());
                                            editor.apply();
                                            Toast.makeText(getContext(), "Values will update after app Relaunch", Toast.LENGTH_LONG).show();
                                            progressDialog.dismiss();
                                            // Only the edit dialog is closed. The profile dialog
                                            // underneath stays open with the values it showed
                                            // before the edit.
                                            dialogc.dismiss();
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            progressDialog.dismiss();
                                            // On failure the edit dialog stays open with the typed
                                            // values, so the user can retry, and the exception's
                                            // message is shown as is.
                                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });


                                }else {
                                    Toast.makeText(getActivity(), "Please fill all Fields!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // The cancel button discards the edits: nothing is written to the server
                        // or to preferences.
                        fsba.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogc.dismiss();
                            }
                        });

                        // Because it is not cancelable, only a successful save or the fsba button
                        // closes the edit dialog; back presses and outside touches do not.
                        dialogc.setCancelable(false);
                        dialogc.show();

                    }
                });




                // The profile dialog is created after its edit listener is attached and keeps the
                // default cancelable behaviour.
                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });



        // Tries the store app's market scheme first. If no activity handles it, the
        // ActivityNotFoundException leads to the store's web page for the same package id instead.
        partnerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=in.synix.synix")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.synix.synix")));
                }
            }
        });

        rateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same store-app-then-web fallback as the partner button, but for this app's
                    // own package and with the flags set by rateIntentFromUrl.
                    Intent rateIntent = rateIntentFromUrl("market://details");
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    Intent rateIntent = rateIntentFromUrl("https://play.google.com/store/apps/details");
                    startActivity(rateIntent);
                }
            }
        });




        // Opens the wallet dialog. The dialog decrypts a stored value for display, links to
        // transaction details, and can show a payment card with a button that files a call-back
        // request.
        walletFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogview = inflater.inflate(R.layout.dialog_wallet,null);

                TextView d = dialogview.findViewById(R.id.details);

                alert.setView(dialogview);

                AlertDialog a = alert.create();

                TextView cb = dialogview.findViewById(R.id.textView26);
                // One-element array so the anonymous listener can change it. true means the
                // payment card is visible. It starts as false whatever the card's visibility in
                // the layout is.
                final Boolean[] shown = {false};
                Button bt2 = dialogview.findViewById(R.id.button2);
                CardView cardd = dialogview.findViewById(R.id.cardPay);
                Button btRdy = dialogview.findViewById(R.id.readyPay);
                // One-element holder so the nested callback can store the decrypted text.
                String[] message = new String[1];


                // Two chained reads: the user document supplies Otot, used as the decryption
                // password, and then users/{uid}/pen/tutl supplies the encrypted cb text. The
                // second read starts only after the first one succeeds. Neither read has a failure
                // listener, so on failure cb keeps its layout text.
                FirebaseFirestore.getInstance().collection("users").document(uid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        String password = documentSnapshot.getString("Otot");
                        FirebaseFirestore.getInstance().collection("users").document(uid).collection("pen").document("tutl").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {

                                try {
                                     String messageToDecrypt = documentSnapshot.getString("cb");
                                     // AESCrypt.decrypt takes the password and the encrypted
                                     // string. A wrong password or malformed data throws
                                     // GeneralSecurityException, which the toast reports, and cb
                                     // then keeps its layout text.
                                     message[0] = AESCrypt.decrypt(password,messageToDecrypt);
                                    cb.setText(message[0]);
                                } catch (GeneralSecurityException e) {
                                    Toast.makeText(getContext(), "Wrong Encryption Key", Toast.LENGTH_SHORT).show();
                                }


                            }
                        });


                    }
                });



                //click to go to trans details
                d.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getContext(),trans_detail.class);
                        startActivity(i);
                    }
                });





                // Toggles the payment card between VISIBLE and GONE. GONE also removes the space
                // the card takes up in the dialog.
                bt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!shown[0]){
                            cardd.setVisibility(View.VISIBLE);
                            shown[0] = true;
                        }else {
                            cardd.setVisibility(View.GONE);
                            shown[0] = false;
                        }
                    }
                });


                btRdy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request record stored at AppData/a_ver/pay/{uid}. set without merge
                        // replaces any earlier request from this user, so status returns to
                        // unseen. The phone value falls back to the text error when no phone is
                        // cached.
                        Map<String, Object> c = new HashMap<>();
                        c.put("id", uid);
                        c.put("phone", sharedpreferences.getString("phone","error"));
                        c.put("status","unseen");

                        ProgressDialog pd = new ProgressDialog(getContext());
                        pd.setMessage("Making your call");
                        pd.setTitle("Please wait...");
                        pd.show();

                        FirebaseFirestore.getInstance().collection("AppData").document("a_ver").collection("pay").document(uid).set(c).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Closes the wallet dialog first. The confirmation banner is then
                                // shown on the activity, so it stays visible after the dialog is
                                // gone.
                                a.dismiss();
                                Alerter.create(getActivity())
                                        .setTitle("Done")
                                        .setText("We'll Call you in next 10 Minutes")
                                        .setBackgroundColorRes(R.color.appleGreen)
                                        .show();
                                pd.dismiss();
                            }
                        });
                    }
                });


                a.show();


            }
        });



    }

    /**
     * Builds a view intent for the given store URL, appending ?id= and this app's package name as
     * the query. NO_HISTORY keeps the store page off the back stack once the user leaves it.
     * NEW_DOCUMENT together with MULTIPLE_TASK opens it as a separate task.
     */
    private Intent rateIntentFromUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", url, getContext().getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        intent.addFlags(flags);
        return intent;
    }


    /**
     * Starts the stored call intent only when the first result is a grant. The super call runs
     * afterwards for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // phone was set by the contact handler just before the request, so it holds
                    // the number fetched at that time.
                    startActivity(phone);

                }
                break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * Builds a chat link by inserting the number as is, with a preset SUBSCRIBE text, and opens it
     * with ACTION_VIEW. Either the messaging app or a browser can handle it. If no activity can,
     * startActivity throws ActivityNotFoundException.
     */
    private void WhatsappChat(String number) {
        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
        whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&" + "text=SUBSCRIBE"));

        startActivity(whatsappIntent);
    }



}
