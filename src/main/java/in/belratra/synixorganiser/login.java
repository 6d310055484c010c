/*
 * Signs the user in with a phone number and a one-time code, then routes them by their account
 * record. The verify button builds "+<country code><number>", saves it as "phone", requests a code
 * and opens a PIN dialog. The callbacks from setupverificationCallback store the verification id
 * and resend token, run the resend countdown and report failures. An entered or auto-retrieved
 * code goes to signInWithPhoneAuthCredential, which on success sets "status" to 1 and calls
 * checkIf with the saved phone. checkIf reads UserExist/<phone>: organisers get their token and
 * picture saved and go to MainActivity, everyone else goes to userData, and each route closes the
 * earlier screens.
 */
package in.belratra.synixorganiser;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.goodiebag.pinview.Pinview;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.hbb20.CountryCodePicker;
import com.tapadoo.alerter.Alerter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class login extends AppCompatActivity {

    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private CountryCodePicker countryCodePicker;
    private EditText number;
    private TextView headingView,editTitleView,lookingFor;
    private Button verify;
    private ProgressDialog progressDialog;
    private FirebaseAuth mAuth;
    /**
     * Built by setupverificationCallback at the end of onCreate; verifyPhoneNumber receives it on
     * every send and resend.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Stays empty until onCodeSent runs; the PIN listener uses it together with the typed code to
     * build a credential.
     */
    private String mVerificationId;
    private Button continuee;
    private Pinview pinview;
    AlertDialog dialog;
    CountDownTimer resendTimer;
    /**
     * Resend token from onCodeSent, passed to the resend request so a new code is sent to the same
     * number.
     */
    PhoneAuthProvider.ForceResendingToken token;
    View dialogView;

    //SHARED PREFERENCES VARIABLES
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * A value of 1 under this key marks a completed sign-in, and finstance_id checks for it before
     * pushing tokens.
     */
    public static final String Status = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        headingView = findViewById(R.id.textView30);
        editTitleView = findViewById(R.id.ed);
        lookingFor = findViewById(R.id.looking);

        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/google.ttf");
        headingView.setTypeface(typeface);
        editTitleView.setTypeface(typeface);

        // Only warns; the form stays usable while offline.
        if(!isInternetConnected()){
            Alerter.create(this)
                    .setTitle("Connection Failed")
                    .setText("No Internet Connection")
                    .setBackgroundColorRes(R.color.darkRed)
                    .show();
        }
        number = findViewById(R.id.num);
        verify = findViewById(R.id.verifyB);
        countryCodePicker = findViewById(R.id.countryCodeHolder);

        mAuth = FirebaseAuth.getInstance();
        mAuth.setLanguageCode("en");

        lookingFor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme opens the store app; if no app handles it, the https page
                    // opens in a browser instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=in.synix.synix")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.synix.synix")));
                }
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only emptiness is checked; the number's format is left to the verification
                // service, and a rejection arrives in onVerificationFailed.
                if(!TextUtils.isEmpty(number.getText())){
                    // Country code 91 and the digits 12345 give "+9112345".
                    String code = "+"+countryCodePicker.getSelectedCountryCode();


                    String PhoneNumber =  code+number.getText().toString();

                    //STORING PHONE NUMBER TO SHARED PREFS
                    SharedPreferences MyPrefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = MyPrefs.edit();
                    editor.putString("phone", PhoneNumber);
                    editor.apply();

                    // A 60 s timeout; the results come back through mCallbacks, scoped to this
                    // activity.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(PhoneNumber,60, TimeUnit.SECONDS,login.this,mCallbacks);

                    AlertDialog.Builder builder = new AlertDialog.Builder(login.this);
                    // Each tap inflates a new dialog and replaces pinview, continuee and
                    // progressDialog, so the callbacks always act on the latest dialog.
                    dialogView = LayoutInflater.from(login.this).inflate(R.layout.dialog_pin,null);
                    pinview = dialogView.findViewById(R.id.pinview);
                    continuee = dialogView.findViewById(R.id.z);
                    builder.setView(dialogView);


                    // Created now but shown only when the PIN listener fires.
                    progressDialog = new ProgressDialog(dialogView.getContext());
                    progressDialog.setTitle("CHECKING");
                    progressDialog.setMessage("Please Wait...");

                    pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
                        @Override
                        public void onDataEntered(Pinview pinview, boolean fromUser) {
                            progressDialog.show();
                            String pinn = pinview.getValue();
                            // The id from onCodeSent and the typed code together form the
                            // credential.
                            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId,pinn);
                            signInWithPhoneAuthCredential(credential);

                        }
                    });
                    continuee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button is greyed out, and the resend passes token; onCodeSent
                            // then disables it and restarts the countdown that enables it again.
                            continuee.setBackgroundResource(R.drawable.disable);
                            String code = "+"+countryCodePicker.getSelectedCountryCode();
                            String PhoneNumber =  code+number.getText().toString();
                            PhoneAuthProvider.getInstance().verifyPhoneNumber(PhoneNumber,60,TimeUnit.SECONDS,login.this,mCallbacks,token);

                        }
                    });


                    dialog = builder.create();

                    dialog.show();
                }

                else{
                    Alerter.create(login.this)
                            .setTitle("EMPTY FIELD")
                            .setText("Please enter phone number")
                            .setBackgroundColorRes(R.color.darkRed)
                            .show();
                }

            }
        });

        setupverificationCallback();

    }


        /**
         * Must run before the verify button is first tapped; onCreate calls it after setting the
         * click listener, which works because taps only come later.
         */
        public void setupverificationCallback(){
       mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks(){

           @Override
           public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
               // Auto-retrieval or instant verification supplies the credential without typing, so
               // the resend countdown, if onCodeSent started one, is stopped.
               if (resendTimer != null) resendTimer.cancel();
               progressDialog.dismiss();
               signInWithPhoneAuthCredential(phoneAuthCredential);
           }

           @Override
           public void onVerificationFailed(FirebaseException e) {
               // progressDialog exists here because this callback only follows a verify tap, which
               // creates it.
               progressDialog.dismiss();
               // Only these two failure kinds show an alert and close the PIN dialog; any other
               // failure only closes the progress dialog and leaves the PIN dialog open.
               if(e instanceof FirebaseAuthInvalidCredentialsException){

                       Alerter.create(login.this)
                               .setTitle("ERROR")
                               .setText("Invalid Phone Number!")
                               .setBackgroundColorRes(R.color.darkRed)
                               .show();
                       dialog.dismiss();
               }

               else if(e instanceof FirebaseTooManyRequestsException){

                   Alerter.create(login.this)
                           .setTitle("ERROR")
                           .setText("Too Many Requests!")
                           .setBackgroundColorRes(R.color.darkRed)
                           .show();

                   dialog.dismiss();
               }

            }

           @Override
           public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
               super.onCodeSent(s, forceResendingToken);
               // pinview and continuee belong to the dialog from the latest verify tap.
               pinview.setVisibility(View.VISIBLE);
               continuee.setVisibility(View.VISIBLE);
               // Stays disabled until the countdown below finishes.
               continuee.setEnabled(false);
               mVerificationId = s;
               token = forceResendingToken;

               // 60 s, matching the timeout given to verifyPhoneNumber. Seconds are not
               // zero-padded: 9,000 ms shows "Resend In 00:9". An earlier send's countdown is
               // stopped, so it cannot enable the new dialog's button early.
               if (resendTimer != null) resendTimer.cancel();
               resendTimer = new CountDownTimer(60000,1000) {
                   @Override
                   public void onTick(long millisUntilFinished) {
                       continuee.setText("Resend In 00:"+millisUntilFinished/1000);
                   }

                   @Override
                   public void onFinish() {
                       continuee.setBackgroundResource(R.drawable.go);
                       continuee.setText("Resend");
                       continuee.setEnabled(true);

                   }
               }.start();

               Toast.makeText(login.this, "OTP Sent", Toast.LENGTH_SHORT).show();


           }

           @Override
           public void onCodeAutoRetrievalTimeOut(String s) {
               super.onCodeAutoRetrievalTimeOut(s);
               // Only informs the user; the code can still be typed by hand.
               Toast.makeText(login.this, "Auto Retrieval Timeout!", Toast.LENGTH_SHORT).show();
           }
       };
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The listener is bound to this activity and is dropped if the activity stops first.
        mAuth.signInWithCredential(credential).addOnCompleteListener(login.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if(task.isSuccessful()){

                    SharedPreferences MyPrefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = MyPrefs.edit();
                    // Written before checkIf runs, so finstance_id starts pushing tokens even if
                    // the lookup that follows fails.
                    editor.putInt(Status, 1);
                    editor.apply();

                    // The "0" default applies only when no number was saved; the verify tap saves
                    // one before any code is requested.
                    String phone = MyPrefs.getString("phone", "0");
                    checkIf(phone);

                }else{

                    // A failure closes the progress dialog so the user can enter the code again.
                    progressDialog.dismiss();
                    if(task.getException() instanceof FirebaseAuthInvalidCredentialsException){
                        Toast.makeText(login.this, "Incorrect Verification Code", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(login.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    //CHECKING FOR INTERNET CONNECTIVITY
    public boolean isInternetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that reports itself connected; with no
        // network, getActiveNetworkInfo returns null and the result is false.
        return !(activeNetwork == null || !activeNetwork.isConnected());
    }

    public void checkIf(String phone){

        // The document id is the full "+<code><number>" string saved when verify was tapped.
        firestore.collection("UserExist").document(phone).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                // A failed lookup has no result. The user stays here and can enter the code again.
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    Toast.makeText(login.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                DocumentSnapshot documentSnapshot = task.getResult();

                if (documentSnapshot.exists() ){

                    // Three outcomes go to userData: no document, no isOrganiser field, or
                    // isOrganiser false. Only true leads toward MainActivity.
                    if(documentSnapshot.getBoolean("isOrganiser") !=null ) {

                        if (documentSnapshot.getBoolean("isOrganiser")) {

                            // Runs alongside the token update and is not awaited before
                            // navigating. It copies "OprofileUri" into the same "dp" key that dump
                            // writes.
                            firestore.collection("users").document(FirebaseAuth.getInstance().getUid()).get()
                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot dp) {

                                            SharedPreferences MyPrefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                                            SharedPreferences.Editor editor = MyPrefs.edit();
                                            // If OprofileUri is missing, null is stored under
                                            // "dp".
                                            editor.putString("dp", dp.getString("OprofileUri"));
                                            editor.apply();

                                        }
                                    });

                            final Map<String, Object> myToken = new HashMap<>();
                            String token = FirebaseInstanceId.getInstance().getToken();
                            myToken.put("Otoken", token);
                            // update() needs users/<uid> to exist; if the write fails, the failure
                            // listener below keeps the user on this screen.
                            firestore.collection("users").document(FirebaseAuth.getInstance().getUid()).update(myToken)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // Navigation happens only if the token update
                                            // succeeds. If it fails, the user stays on this
                                            // screen and is told why.
                                            Intent main = new Intent(login.this, MainActivity.class);

                                            //STORING USER ORGANISER STATUS
                                            SharedPreferences MyPrefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                                            SharedPreferences.Editor editor = MyPrefs.edit();
                                            // "close" is set to true only here, on the organiser
                                            // path.
                                            editor.putBoolean("close", true);
                                            editor.apply();

                                            startActivity(main);
                                            // finishAffinity closes this activity and every one
                                            // below it in the task, so pressing Back from
                                            // MainActivity leaves the app.
                                            finishAffinity();
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            progressDialog.dismiss();
                                            Toast.makeText(login.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                        } else {

                            // Non-organisers start userData, and the earlier screens in the task
                            // are closed behind it.
                            Intent main = new Intent(login.this, userData.class);
                            startActivity(main);
                            finishAffinity();
                            Toast.makeText(login.this, "don't exist", Toast.LENGTH_SHORT).show();

                        }
                    }else{

                        Intent main = new Intent(login.this, userData.class);
                        startActivity(main);
                        finishAffinity();
                        Toast.makeText(login.this, "don't exist", Toast.LENGTH_SHORT).show();

                    }
                }else{

                    Intent main = new Intent(login.this, userData.class);
                    startActivity(main);
                    finishAffinity();
                    Toast.makeText(login.this, "don't exist", Toast.LENGTH_SHORT).show();

                }

            }
        });
    }


}
