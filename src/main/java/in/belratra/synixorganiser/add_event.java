/*
 * Builds an eight-step vertical form for creating an event and publishes the result to Firebase.
 * createStepContentView builds each step's widgets and stores them in fields. Text watchers,
 * switch listeners, the calendar listener and onActivityResult then run the check methods, which
 * mark the currently active step completed or uncompleted. The picked place, the chosen dates and
 * the cropped image bytes wait in fields until sendData. sendData stores the location with GeoFire
 * and uploads the image, then writes the event document and its dates to Firestore.
 */
package in.belratra.synixorganiser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.tapadoo.alerter.Alerter;
import com.theartofdev.edmodo.cropper.CropImage;

import ernestoyaquello.com.verticalstepperform.VerticalStepperFormLayout;
import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements VerticalStepperForm, so the form layout calls back into this activity for step views,
 * for step opening and for final submission.
 */
public class add_event extends AppCompatActivity implements VerticalStepperForm {
    private VerticalStepperFormLayout verticalStepperForm;
    /**
     * addresss stays null until a place is picked, which is what checkAddress tests; genUpl holds
     * the gender code written to Firestore.
     */
    String addresss; Button addr; int genUpl;
    Uri StaticPhotoUri;    EditText name;
    /**
     * dateString keeps the selected days as dd/MM/yyyy strings in the order they were tapped, and
     * the same string detects a second tap on a day.
     */
    EditText desc;    Button img;     EditText pric;    List<String> dateString;
    EditText quant;    Switch malle;    Button dat;    Switch alll;    Switch femalle;
    /**
     * mallw and femallw mirror the two switches and start as false.
     */
    boolean mallw; boolean femallw;    FirebaseFirestore firebaseFirestore;
    /**
     * th_byte holds the compressed JPEG of the cropped image and stays null until a crop succeeds,
     * which checkImage relies on.
     */
    CompactCalendarView cal;    TextView mont;    byte[] th_byte;
    /**
     * eventId is built in sendData and shared by the GeoFire key, the storage path and the
     * Firestore document.
     */
    UploadTask uploadTask;    String eventId;    Place place;    ProgressDialog progressDialog;
    StorageReference thumb_filepath;    StorageReference sRef;
    /**
     * PLACE_PICKER_REQUEST and the literal 100 used for the gallery let onActivityResult tell
     * results apart; datee is taken at construction and gives the month first shown above the
     * calendar.
     */
    int PLACE_PICKER_REQUEST = 1;    SimpleDateFormat dateFormatter,monthFormat;    Date datee = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        // dateString must exist before any step is built, since the calendar listener and
        // checkDate read it.
        dateString=new ArrayList<>();
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        monthFormat = new SimpleDateFormat("MM/yyyy");
        firebaseFirestore=FirebaseFirestore.getInstance();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add an Event");
        sRef = FirebaseStorage.getInstance().getReference();
        // Setting up and initializing the form
        String[] mySteps = {"Event Name", "Description", "Address", "Price","Gender","Event Image","Date", "Quantity"};
        // Subtitles match mySteps by position, so both arrays must keep the same order and length
        // as the cases in createStepContentView and onStepOpening.
        String[] stepsSubtitles={"Write a display name for your event",  "Define your event and tell additional details like Briefing location etc", "The Address where the users will gather around or the event address", "The Price that you are paying for per head( includes 8% commission )", "Specify the gender for the Event","Select a Display image for your Event","Select the Event Dates","How much people do you need for this Event but final payment depends upon how much people you Hired."};
        int colorPrimary = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
        int colorPrimaryDark = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);
        verticalStepperForm = findViewById(R.id.vertical_stepper_form);
        VerticalStepperFormLayout.Builder.newInstance(verticalStepperForm, mySteps, this, this)
                .primaryColor(colorPrimary)
                .stepsSubtitles(stepsSubtitles)
                .showVerticalLineWhenStepsAreCollapsed(true)

                .primaryDarkColor(colorPrimaryDark) .displayBottomNavigation(true)
                .init();
    }
    /**
     * Maps a step index, in mySteps order, to its builder; each builder also stores its widgets in
     * fields that the checks and sendData read later. Any index outside 0 to 7 returns null.
     */
    @Override
    public View createStepContentView(int stepNumber) {
        View view = null;
        switch (stepNumber) {
            case 0:
                view = createNameStep();
                break;
            case 1:
                view = createDescStep();
                break;
            case 2:
                view = createAddressStep();
                break;
            case 3:
                view = createPriceStep();
                break;
            case 4:
                view = createGenderStep();
                break;
            case 5:
                view = createImageStep();
                break;
            case 6:
                view = createDateStep();
                break;
            case 7:
                view = createQuantityStep();
                break;
        }
        return view;
    }
    /**
     * Re-runs the matching check whenever a step opens, so the step's state reflects the current
     * value; for example, reopening Price while it holds "0" marks it uncompleted because 0 is
     * below 500. The checks read widget fields, so the step views must already be built.
     */
    @Override
    public void onStepOpening(int stepNumber) {
        switch (stepNumber) {
            case 0:
                checkName( name.getText().toString(), "Name", 3, 20);
                break;
            case 1:
                checkName( desc.getText().toString(), "Description", 29, 499);
                break;
            case 2:
                checkAddress();
                break;
            case 3:
                // Price must be at least 500 and shows no error text; quantity below must be at
                // least 1.
                checkPrice( pric.getText().toString(), 500,"");
                break;
            case 4:
                checkGender();
                break;
            case 5:
                checkImage();
                break;
            case 6:
                checkDate();
                break;
            case 7:
                checkPrice( quant.getText().toString(), 1,"Minimum should be 1");
                break;
            default:

                break;
        }
    }
    /**
     * Runs when the form is submitted. Several asynchronous writes start here: the GeoFire
     * location, the image upload and, only after the upload yields a download URL, the Firestore
     * document followed by its dates. place and th_byte are read directly, so they come from
     * earlier results in onActivityResult.
     */
    @Override
    public void sendData() {
        progressDialog = new ProgressDialog(add_event.this);
        progressDialog.setTitle("Wait a Bit");
        progressDialog.setMessage("Making your Event Live...");
        // The non-cancelable dialog blocks the screen while the work runs; the completion paths
        // below dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The location goes under the organizerReq node of the Realtime Database, keyed by
        // eventId, while the event details go to Firestore.
        final DatabaseReference dd = FirebaseDatabase.getInstance().getReference("organizerReq");
        GeoFire geoFire = new GeoFire(dd);
        Random rnd = new Random();
        // Joins the first word of the name, a random number from 10000 to 99999 and the price
        // text. For example, "Beach Cleanup" with draw 42017 and price 950 gives "Beach42017950".
        // A name starting with whitespace makes the first split element empty.
        String[] id = name.getText().toString().split("\\s+");
        int n = 10000+rnd.nextInt(90000);
        eventId=id[0]+n+pric.getText();
        // On a GeoFire error this shows the message and finishes; a success does nothing, and the
        // upload below starts without waiting for this callback.
        geoFire.setLocation(eventId, new GeoLocation(place.getLatLng().latitude, place.getLatLng().longitude), new GeoFire.CompletionListener() {
            @Override
            public void onComplete(String key, DatabaseError error) {
                if (error != null) {
                    Toast.makeText(add_event.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    finish();
                }
            }
        });
        // The image is stored at AllEventImage/eventId, so its storage name matches the document
        // id.
        thumb_filepath = sRef.child("AllEventImage").child(eventId);
        uploadTask = thumb_filepath.putBytes(th_byte);
        // continueWithTask turns the upload into a download-URL request; rethrowing the upload's
        // exception fails the chained task, so the failure listener at the end handles it.
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return thumb_filepath.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // An unsuccessful chained task does nothing in this listener; the failure listener
                // attached below shows the toast and closes the screen.
                if (task.isSuccessful()) {
                    String mUri= task.getResult().toString();
                    if (task.isSuccessful()) {
                        Map<String, Object> userdat=new HashMap<>();

                        userdat.put("name",name.getText().toString());
                        userdat.put("description",desc.getText().toString());
                        userdat.put("address",addresss);
                        userdat.put("image",mUri);
                        userdat.put("price",pric.getText().toString());
                        // Capacity is stored as a number while price stays a string, and
                        // capacityFilled starts at 0.
                        userdat.put("capacity",Integer.valueOf(quant.getText().toString()));
                        userdat.put("capacityFilled",0);
                        // Both flags true gives 3, only mallw gives 1 and only femallw gives 2.
                        // With both false no branch runs and genUpl keeps its earlier value, 0 by
                        // default; checkGender keeps that step uncompleted in that case.
                        if(mallw&&femallw){
                            genUpl=3;
                        }
                        if(mallw&&!femallw){
                            genUpl=1;
                        }
                        if(!mallw&&femallw){
                            genUpl=2;
                        }userdat.put("gender", genUpl);
                        // Records the uid of the current Firebase user with the event.
                        userdat.put("id", FirebaseAuth.getInstance().getUid());
                        firebaseFirestore.collection("AllEvents").document(eventId).set(userdat).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                               // The dates go to a separate wDays/days document, written only
                               // after the main document succeeds. Keys run "1" to n in tap order,
                               // plus "total"; for example, two dates give keys "1", "2" and total
                               // "2". All values are strings because the map is
                               // Map<String,String>.
                               Map<String,String> daysdata=new HashMap<>();
                                for(int i=1;i<=dateString.size();i++){
                                    daysdata.put(i+"",dateString.get(i-1));
                                }
                                daysdata.put("total",dateString.size()+"");
                                FirebaseFirestore.getInstance().collection("AllEvents").document(eventId).collection("wDays").document("days").set(daysdata)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(add_event.this, "Failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // These lines run as soon as the set call is issued, not inside its
                        // listeners, so the dialog closes and the activity finishes without
                        // waiting for the Firestore writes to report back.
                        progressDialog.dismiss();
                        Alerter.create(add_event.this)
                                .setTitle("Profile Photo")
                                .setText("Uploaded Successfully!")
                                .setBackgroundColorRes(R.color.successGreen)
                                .show();
                        finish();
                    } else {
                        Toast.makeText(add_event.this, "Failed", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        finish();
                    }
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    // Catches failure of either the upload or the download-URL request, since the
                    // continuation rethrows the upload error.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(add_event.this, "Failed", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        finish();
                    }
                });
    }
    /**
     * Each switch change updates its flag and then runs checkGender, so the step flips between
     * completed and uncompleted as the switches move.
     */
    public View createGenderStep() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_gender, null, false);
        malle= layout.findViewById(R.id.switch1);
        femalle= layout.findViewById(R.id.switch2);
        malle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mallw=isChecked;
                checkGender();
            }
        });
        femalle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                femallw=isChecked;
                checkGender();
            }
        });
        return layout;
    }

    /**
     * A name is valid at 3 to 20 characters inclusive. The watcher re-checks on every change, and
     * the editor action advances only when the name is valid; returning false leaves the
     * keyboard's default action to run as well.
     */
    private View createNameStep() {
        name = new EditText(this);
        name.setSingleLine(true);
        name.setHint("Enter Event name");
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                checkName(s.toString(), "Name", 3, 20);
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (checkName(name.getText().toString(), "Name", 3, 20)) {
                    verticalStepperForm.goToNextStep();
                }

                return false;
            }
        });
        return name;
    }

    /**
     * A description is valid at 29 to 499 characters, so a 28-character text gives "The
     * Description must have between 29 and 499 characters". setMaxLines limits visible lines, not
     * length, so the check enforces the bound.
     */
    private View createDescStep() {
        desc = new EditText(this);
        desc.setMaxLines(6);
        desc.setHint("Enter an Description for your Event");
        desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                checkName(s.toString(), "Description", 29, 499);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        desc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (checkName(desc.getText().toString(), "Description", 29, 499)) {
                    verticalStepperForm.goToNextStep();
                }
                return false;
            }
        });
        return desc;
    }
    /**
     * Opens the place picker with PLACE_PICKER_REQUEST, and the chosen place arrives in
     * onActivityResult. If Play services are missing or need repair, only a toast is shown and the
     * address step stays uncompleted.
     */
    private View createAddressStep() {
        addr = new Button(this);
        addr.setText("Select Event Address");
        addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(add_event.this), PLACE_PICKER_REQUEST);
                }
                catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    Toast.makeText(add_event.this, "Please update Google Play services", Toast.LENGTH_SHORT).show();
                }
                catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Toast.makeText(add_event.this, "Google Play services are not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return addr;
    }

    private View createPriceStep() {
        pric = new EditText(this);
        pric.setSingleLine(true);
        // Price starts at "0", which is below the 500 minimum, so this step stays uncompleted
        // until a valid price is typed. Nine digits at most keep it within an int.
        pric.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        pric.setText("0");pric.setInputType(InputType.TYPE_CLASS_NUMBER);
        pric.setHint("Enter Event Price");
        pric.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Every change re-validates the price, and an empty field fails in checkPrice
                // before any parsing.
                checkPrice( s.toString(), 500,"");
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
        pric.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (checkPrice(pric.getText().toString(), 500,"")) {
                    verticalStepperForm.goToNextStep();
                }
                return false;
            }
        });
        return pric;
    }

    /**
     * Launches the gallery with request code 100; onActivityResult then opens the crop screen,
     * whose result fills th_byte.
     */
    private View createImageStep() {
        img = new Button(this);
        img.setText("Select an Image");
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, 100);
            }
        });
        return img;
    }

    /**
     * The calendar and month label appear once the select button is tapped, and tapping a day
     * toggles it in dateString.
     */
    private View createDateStep() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_datepicker, null, false);
        dat= layout.findViewById(R.id.select);
        mont= layout.findViewById(R.id.monthd);
        cal= layout.findViewById(R.id.compactcalendar_view);
        cal.setUseThreeLetterAbbreviation(true);
        dat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cal.setVisibility(View.VISIBLE);
                mont.setVisibility(View.VISIBLE);
                mont.setText(monthFormat.format(datee));
            }
        });
        cal.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Days are compared as dd/MM/yyyy strings, so a second tap on the same day removes
                // both the string and its calendar marker; checkDate refreshes the step either
                // way.
                if (!dateString.contains(dateFormatter.format(dateClicked))) {
                    dateString.add(dateFormatter.format(dateClicked));
                    Toast.makeText(add_event.this, dateFormatter.format(dateClicked), Toast.LENGTH_SHORT).show();
                    cal.addEvent(new Event(Color.parseColor("#004e7f"), dateClicked.getTime()));
                    checkDate();
                }
                else if (dateString.contains(dateFormatter.format(dateClicked))) {
                    dateString.remove(dateFormatter.format(dateClicked));
                    cal.removeEvents(dateClicked.getTime());
                    checkDate();
                }

            }
            // Keeps the label on the month being viewed.
            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                mont.setText(monthFormat.format(firstDayOfNewMonth));
            }
        });
        return layout;
    }

    /**
     * Besides validating the quantity, this step shows the total, commission and list amounts
     * computed from the current price text.
     */
    private View createQuantityStep() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_quantity, null, false);
        quant = layout.findViewById(R.id.edt);
        TextView totol = layout.findViewById(R.id.total);
        TextView comm = layout.findViewById(R.id.comm);
        TextView listAm = layout.findViewById(R.id.list);
        quant.setSingleLine(true);quant.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});quant.setText("0");
        quant.setInputType(InputType.TYPE_CLASS_NUMBER);
        quant.setHint("Enter no. of Individuals");
        quant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // The amounts below refresh only when the quantity changes, so editing the price
                // afterwards leaves them as they were; the pric.length() test avoids parsing an
                // empty price.
                checkPrice( s.toString(), 1,"Minimum should be 1");
                long cost;
                if (!s.equals("")&&s.length()>0&&pric.length()>0) {Toast.makeText(add_event.this, "khali nhi h", Toast.LENGTH_SHORT).show();
                    // Total shown is quantity times per-head price, e.g. 4 people at 950 gives
                    // 3800. Both fields are parsed on every keystroke, so the amounts wait while
                    // the price is empty.
                    cost = Long.parseLong(s.toString()) * Long.parseLong(pric.getText().toString());
                    totol.setText(String.format("%s", cost));
                    // Integer division makes the commission 10 per full 100 of price: 950 gives
                    // 950/100 = 9, times 10 = 90, and a list amount of 950 - 90 = 860; a price of
                    // 999 also gives 90.
                    long fairPrice=Long.parseLong(pric.getText().toString())/100*10;
                    long Lst=Long.parseLong(pric.getText().toString())-fairPrice;
                    listAm.setText(String.format("%s", Lst));
                    comm.setText(String.format("%s", fairPrice));
                }
                // When the quantity is emptied, the total drops to 0 while the commission and list
                // amounts still follow the price.
                if(s.length()==0&&pric.length()>0) { Toast.makeText(add_event.this, "khali h", Toast.LENGTH_SHORT).show();
                    cost = Long.parseLong("0") * Long.parseLong(pric.getText().toString());
                    totol.setText(String.format("%s", cost));
                    long fairPrice=Long.parseLong(pric.getText().toString())/100*10;
                    long Lst=Long.parseLong(pric.getText().toString())-fairPrice;
                    listAm.setText(String.format("%s", Lst));
                    comm.setText(String.format("%s", fairPrice));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        quant.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (checkPrice(quant.getText().toString(), 1,"Minimum should be 1")) {
                    verticalStepperForm.goToNextStep();
                }
                return false;
            }
        });
        return layout;
    }

    /**
     * Results are told apart by request code: PLACE_PICKER_REQUEST for the picker, 100 for the
     * gallery pick and the crop library's own code for the crop screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                // place is kept for its coordinates in sendData, and addresss is set from it so
                // that checkAddress passes.
                place = PlacePicker.getPlace(data, this);
                String toastMsg = String.format("Place: %s", place.getName());
                addresss=place.getAddress().toString();
                Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
                checkAddress();
            }
        }
        if (requestCode==100&&resultCode==RESULT_OK){
            StaticPhotoUri=data.getData();
            // The crop screen is fixed to a 4:3 aspect ratio, and its result returns here under
            // the crop request code.
            CropImage.activity(StaticPhotoUri).setAspectRatio(4,3).start(this);
        }else if (requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result=CropImage.getActivityResult(data);
            if (resultCode==RESULT_OK){
                Uri resultUri=result.getUri();
                File thumb_path=new File(resultUri.getPath());
                ByteArrayOutputStream bos=new ByteArrayOutputStream();
                try {
                    // Compressor works at quality 25 and the bitmap is then written as JPEG into
                    // the buffer. If an IOException is thrown, bos stays empty and th_byte becomes
                    // a zero-length array, not null, which checkImage accepts.
                    Bitmap thumb_bitmap = new Compressor(add_event.this).setQuality(25).compressToBitmap(thumb_path);
                    thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                } catch (IOException e) {
                    e.printStackTrace();
                }th_byte=bos.toByteArray();
                // checkImage runs before goToNextStep, so it marks the image step and not the
                // date step that opens next.
                checkImage();
                verticalStepperForm.goToNextStep();
            }
        }
    }

    /**
     * Bounds are inclusive and count raw length, spaces included: "Gym" passes for Name, while a
     * 21-character name fails with the built message. The result is applied to whichever step is
     * active, not to a fixed step.
     */
    private boolean checkName(String value, String name, int range_min, int range_max) {
        if (value.length() >= range_min && value.length() <= range_max) {
            verticalStepperForm.setActiveStepAsCompleted();
            return true;
        } else {
            String errorMessage = "The " + name + " must have between " + range_min + " and " + range_max + " characters";
            verticalStepperForm.setActiveStepAsUncompleted(errorMessage);
            return false;
        }
    }
    /**
     * An empty value fails without parsing; otherwise the text is parsed as an int and compared
     * inclusively, so "500" passes the price check and "499" fails. prc is the error text shown,
     * empty for price.
     */
    private boolean checkPrice(String value, int range_min, String prc) {
        if(!value.equals("")) {
            if (Integer.parseInt(value) >= range_min) {
                verticalStepperForm.setActiveStepAsCompleted();
                return true;
            } else {
                verticalStepperForm.setActiveStepAsUncompleted(prc);
                return false;
            }
        }else {
            verticalStepperForm.setActiveStepAsUncompleted(prc);
            return false;
        }
    }
    /**
     * Only a null th_byte counts as no image.
     */
    private void checkImage() {
        if (th_byte == null) {
            verticalStepperForm.setActiveStepAsUncompleted("No Image Selected Please Select an Image!");
        } else {
            verticalStepperForm.setActiveStepAsCompleted();
        }
    }
    /**
     * The address counts as chosen once addresss is non-null, which only a successful picker
     * result sets.
     */
    private void checkAddress() {
        if (addresss==null) {
            verticalStepperForm.setActiveStepAsUncompleted("Please Select an event address");
        } else {
            verticalStepperForm.setActiveStepAsCompleted();
        }
    }
    /**
     * At least one selected day is needed, and removing the last one marks the step uncompleted
     * again.
     */
    private void checkDate() {
        if (dateString.isEmpty()) {
            verticalStepperForm.setActiveStepAsUncompleted("Please Select Event Dates...");

        } else {
            verticalStepperForm.setActiveStepAsCompleted();

        }
    }
    /**
     * At least one of the two switches must be on for the step to complete.
     */
    private void checkGender() {
        if (!mallw&&!femallw) {
            verticalStepperForm.setActiveStepAsUncompleted("Please Select atleast one gender");
        } else {
            verticalStepperForm.setActiveStepAsCompleted();
        }
    }
}
