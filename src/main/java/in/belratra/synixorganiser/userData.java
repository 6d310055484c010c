/*
 * Collects an organiser's profile: name, email, date of birth from a spinner picker, and gender
 * from two tappable images. When every field is filled, submitting builds a profile map with a
 * generated code and password. It then reads UserExist/{phone} to choose between updating and
 * replacing users/{uid}. After that profile write, it stores an encrypted copy of the password and
 * rewrites the messaging token. A separate read upserts UserExist/{phone} with the name and an
 * organiser flag. The screen then moves to MainActivity at once, without waiting for any of these
 * writes.
 */
package in.belratra.synixorganiser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.scottyab.aescrypt.AESCrypt;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class userData extends AppCompatActivity {
ImageView maleee , femaleee , sM , sF , bM , bF  ;
EditText name , email ;

    /**
     * Greyscale filter, with saturation set to 0, shared by both gender images; the image without
     * it reads as the chosen one.
     */
    ColorMatrixColorFilter filter ;
    Button dobb ;
    int yearr , monthh , dayy ;
    /**
     * 0 means no gender chosen, 1 is set by male() and 2 by female(); submit refuses 0.
     */
    int gender =0 ;
FloatingActionButton button ;
    /**
     * Shown when submit passes validation and dismissed just before leaving for MainActivity.
     */
    private ProgressDialog pf ;
    private FirebaseFirestore FF ;
    FirebaseAuth mAuth ;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        button = findViewById(R.id.ok) ;
        dobb = findViewById(R.id.dob) ;


        pf = new ProgressDialog(this);
        pf.setTitle("SIGNING UP");
        pf.setMessage("Processing...");

        maleee = findViewById(R.id.malee) ;
         mAuth = FirebaseAuth.getInstance() ;
        femaleee = findViewById(R.id.femalee) ;
        sM = findViewById(R.id.smallM) ;
        sF = findViewById(R.id.smallF) ;
        name= findViewById(R.id.namee) ;
        email = findViewById(R.id.emaill) ;
        bM = findViewById(R.id.bigM) ;
        bF = findViewById(R.id.bigF) ;

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);


        filter = new ColorMatrixColorFilter(matrix);

        maleee.setColorFilter(filter);
        femaleee.setColorFilter(filter);

         // The "close" flag is false while this form is open. It is set true only once submit
         // passes validation.
         SharedPreferences sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
         final SharedPreferences.Editor editor = sharedpreferences.edit();
         editor.putBoolean("close",false);
        editor.apply();


         Calendar calendar = Calendar.getInstance();
         yearr =  calendar.get(Calendar.YEAR) ;
         monthh = calendar.get(Calendar.MONTH);
         dayy = calendar.get(Calendar.DAY_OF_MONTH);

         FF = FirebaseFirestore.getInstance() ;

         button.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Every check must pass. The date button's text must be non-empty, which dob()
                 // sets when a date is picked, and a gender image must have been tapped.
                 if (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(email.getText()) || TextUtils.isEmpty(dobb.getText()) || gender == 0) {
                     Toast.makeText(userData.this, "Please fill all Fields!", Toast.LENGTH_SHORT).show();
                 }else{

                     pf.show();
                     // secondRANDOM is nextInt(90000) + 10000, so it falls in 10000 to 99999;
                     // thirdRANDOM falls in 1000 to 9999. For the name "Ravi Kumar" with 12345 and
                     // 6789, Ocode is "Ravi12345" and the password is "Ravi123456789".
                     Random gen = new SecureRandom() ;
                     // Splits on runs of whitespace and uses only the first piece. A leading space
                     // gives an empty first piece: " Ravi" splits to "" and "Ravi", so the code
                     // and password would start with no name.
                     final String[] splittedNAME = name.getText().toString().split("\\s+");
                     final int secondRANDOM = gen.nextInt(90000) + 10000 ;
                     final int thirdRANDOM = gen.nextInt(9000) + 1000 ;


                     // Captured so the Firestore callbacks below can use the uid after this method
                     // returns.
                     final FirebaseUser userrr = mAuth.getCurrentUser() ;


                     final Map user = new HashMap<>() ;
                     user.put("Otoken",FirebaseInstanceId.getInstance().getToken());
                     user.put("Oname",name.getText().toString());
                     user.put("Oemail", email.getText().toString());
                     user.put("OprofileUri", "default");
                     final String password = splittedNAME[0]+secondRANDOM+thirdRANDOM ;
                     user.put("Otot", password);
                     user.put("Odob", dobb.getText().toString());
                     user.put("Ocode", splittedNAME[0]+secondRANDOM);
                     // The phone number comes from MyPrefs and defaults to "0" when none is
                     // stored. The UserExist lookups below key on the same value.
                     user.put("phone",getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("phone", "0"));
                     // The flag is set before any Firestore write has completed.
                     editor.putBoolean("close",true);
                     editor.apply();

                     // Only 1 or 2 can reach here, because gender 0 was rejected above.
                     if(gender == 1){
                         user.put("Ogender", "male");
                     }else if(gender ==2){
                         user.put("Ogender", "female");
                     }
                     // Three outcomes. If UserExist/{phone} has isCustomer true, users/{uid} is
                     // updated, which keeps its other fields. If isCustomer is false or missing,
                     // or there is no document, users/{uid} is replaced with set(). Every branch
                     // then runs the same follow-up writes.
                     FF.collection("UserExist").document(sharedpreferences.getString("phone","0")).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                         @Override
                         public void onSuccess(DocumentSnapshot documentSnapshot) {
                             if(documentSnapshot.exists()){
                                 // getBoolean returns a Boolean, so it is null-checked before
                                 // being unboxed on the next line.
                                 if(documentSnapshot.getBoolean("isCustomer") != null){
                                     if(documentSnapshot.getBoolean("isCustomer")){
                                         // update() fails when users/{uid} does not exist. Only a
                                         // success listener is attached, so on failure the
                                         // password and token writes below never run.
                                         FF.collection("users").document(userrr.getUid()).update(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                                             @Override
                                             public void onSuccess(Void aVoid) {
                                                 try {
                                                     // On success, the encrypted password is written to
                                                     // users/{uid}/pen/tutl as "cb". A
                                                     // GeneralSecurityException shows a toast and skips
                                                     // only that write; the token update below still
                                                     // runs.
                                                     final String  encryptedMsg = AESCrypt.encrypt(password, "0");
                                                     Map<String, Object> map = new HashMap<>();
                                                     map.put("cb",encryptedMsg);
                                                     FF.collection("users").document(mAuth.getUid()).collection("pen").document("tutl").set(map);
                                                 } catch (GeneralSecurityException e) {
                                                     Toast.makeText(userData.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                                                 }

                                                 Map<String, Object> map = new HashMap<>();
                                                 // Otoken is written again after the profile write
                                                 // has landed, and a short "token" toast confirms it.
                                                 map.put("Otoken", FirebaseInstanceId.getInstance().getToken());

                                                 FF.collection("users").document(mAuth.getUid()).update(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                     @Override
                                                     public void onSuccess(Void aVoid) {
                                                         Toast.makeText(userData.this, "token", Toast.LENGTH_SHORT).show();
                                                     }
                                                 });
                                             }
                                         });

                                     }else {
                                         // set() replaces the whole users/{uid} document with the
                                         // user map, dropping any fields the map does not hold.
                                         FF.collection("users").document(userrr.getUid()).set(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                                             @Override
                                             public void onSuccess(Void aVoid) {
                                                 try {
                                                     final String  encryptedMsg = AESCrypt.encrypt(password, "0");
                                                     Map<String, Object> map = new HashMap<>();
                                                     map.put("cb",encryptedMsg);
                                                     FF.collection("users").document(mAuth.getUid()).collection("pen").document("tutl").set(map);
                                                 } catch (GeneralSecurityException e) {
                                                     Toast.makeText(userData.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                                                 }

                                                 Map<String, Object> map = new HashMap<>();
                                                 map.put("Otoken", FirebaseInstanceId.getInstance().getToken());

                                                 FF.collection("users").document(mAuth.getUid()).update(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                     @Override
                                                     public void onSuccess(Void aVoid) {
                                                         Toast.makeText(userData.this, "token", Toast.LENGTH_SHORT).show();
                                                     }
                                                 });
                                             }
                                         });

                                     }
                                 }else {
                                     // A UserExist document without an isCustomer field is treated
                                     // like a non-customer: users/{uid} is replaced.
                                     FF.collection("users").document(userrr.getUid()).set(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                                         @Override
                                         public void onSuccess(Void aVoid) {
                                             try {
                                                 final String  encryptedMsg = AESCrypt.encrypt(password, "0");
                                                 Map<String, Object> map = new HashMap<>();
                                                 map.put("cb",encryptedMsg);
                                                 FF.collection("users").document(mAuth.getUid()).collection("pen").document("tutl").set(map);
                                             } catch (GeneralSecurityException e) {
                                                 Toast.makeText(userData.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                                             }

                                             Map<String, Object> map = new HashMap<>();
                                             map.put("Otoken", FirebaseInstanceId.getInstance().getToken());

                                             FF.collection("users").document(mAuth.getUid()).update(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                 @Override
                                                 public void onSuccess(Void aVoid) {
                                                     Toast.makeText(userData.this, "token", Toast.LENGTH_SHORT).show();
                                                 }
                                             });
                                         }
                                     });
                                 }

                             }else {
                                 // No UserExist document for this phone: users/{uid} is created or
                                 // replaced in the same way.
                                 FF.collection("users").document(userrr.getUid()).set(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                                     @Override
                                     public void onSuccess(Void aVoid) {
                                         try {
                                             final String  encryptedMsg = AESCrypt.encrypt(password, "0");
                                             Map<String, Object> map = new HashMap<>();
                                             map.put("cb",encryptedMsg);
                                             FF.collection("users").document(mAuth.getUid()).collection("pen").document("tutl").set(map);
                                         } catch (GeneralSecurityException e) {
                                             Toast.makeText(userData.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                                         }

                                         Map<String, Object> map = new HashMap<>();
                                         map.put("Otoken", FirebaseInstanceId.getInstance().getToken());

                                         FF.collection("users").document(mAuth.getUid()).update(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                                             @Override
                                             public void onSuccess(Void aVoid) {
                                                 Toast.makeText(userData.this, "token", Toast.LENGTH_SHORT).show();
                                             }
                                         });
                                     }
                                 });
                             }
                         }
                     });





                     // This second lookup starts right after the first one without waiting for it,
                     // so the two callbacks may complete in either order.
                     SharedPreferences sh = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                     // When the UserExist document exists, update() merges Oname and isOrganiser
                     // and keeps fields such as isCustomer. When it is missing, set() creates it
                     // with just these two fields.
                     final Map userr = new HashMap<>();
                     userr.put("Oname",name.getText().toString());
                     userr.put("isOrganiser",true);

                     FF.collection("UserExist").document(sh.getString("phone","0")).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                         @Override
                         public void onSuccess(DocumentSnapshot documentSnapshot) {
                             if (documentSnapshot.exists()){
                                 FF.collection("UserExist").document(sh.getString("phone", "0")).update(userr);
                             }else {
                                 FF.collection("UserExist").document(sh.getString("phone", "0")).set(userr);
                             }
                         }
                     }) ;



                     // Leaves at once, while the writes above are still pending. finishAffinity
                     // closes this activity and the ones below it in the task, so the Firestore
                     // callbacks may run after the form is gone.
                     Intent home = new Intent(userData.this , MainActivity.class) ;
                     pf.dismiss();
                     startActivity(home);
                     finishAffinity();
                     Toast.makeText(userData.this, "ys", Toast.LENGTH_SHORT).show();
                 }

             }
         });





    }



    public void male(View v){

    // Marks male as chosen: the male image gets full colour, the female image is greyed, and
    // gender becomes 1.
    maleee.clearColorFilter();
        femaleee.setColorFilter(filter);
        gender = 1 ;

    }



    public void female(View v){

        // Mirror of male(): female gets full colour, male is greyed, and gender becomes 2.
        maleee.setColorFilter(filter);
        femaleee.clearColorFilter();
        gender = 2 ;

    }
    /**
     * The picker opens on 1 Jan 2017 and limits choices to 1 Jan 1960 through 1 Jan 2018.
     */
    public void dob(View v){
       SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder();

        builder.context(userData.this)
                .showTitle(true)
                .callback(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Months arrive 0-based, so 1 is added. Picking 5 March 1990 gives
                        // monthOfYear 2 and the text "5/3/1990".
                        dobb.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);

                    }
                })
                .defaultDate(2017, 0, 1)
                .minDate(1960, 0, 1)
                .maxDate(2018, 0, 1)
                .build()
                .show();
    }



}
