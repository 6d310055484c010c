/*
 * Shows a referral offer and lets the user submit a referral through a dialog. The button opens a
 * dialog with three text fields. Its OK button checks the mobile field, builds a map with a server
 * timestamp and writes it to Firestore under the user's uid. It then closes the dialog and shows a
 * success banner. Only the success path of the write has a handler.
 */
package in.belratra.synixorganiser;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.tapadoo.alerter.Alerter;

import java.util.HashMap;
import java.util.Map;

public class shareTwo extends AppCompatActivity {
    TextView messagee;
    Button inform ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharetwo);

        messagee = findViewById(R.id.textView151);
        // The offer text is set in code, so it replaces whatever text the layout gives this view.
        messagee.setText("Earn Fast ! If you want to earn quickly then we have an Offer\n" +
                "for you. Tell us about any Event/Organiser or a place\n" +
                "where Staff is needed. Provide us there phone number and\n" +
                "Address. You will get 500-1500rs extra on your next eventicon");
        inform = findViewById(R.id.share1);
        inform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder;
                dialogBuilder = new AlertDialog.Builder(shareTwo.this);
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null parent because the dialog takes the view through setView
                // and lays it out itself.
                final View dialogView = inflater.inflate(R.layout.dialog_inform, null);
                // Each variable's text is stored under the map key of the same name, so the stored
                // "mobile" value comes from the view with id address, and "name" from the view
                // with id mobile.
                EditText name = dialogView.findViewById(R.id.mobile);
                EditText address = dialogView.findViewById(R.id.inform);
                EditText mobile = dialogView.findViewById(R.id.address);
                Button ok = dialogView.findViewById(R.id.ok);
                dialogBuilder.setView(dialogView);

                // The dialog is created before the OK listener is attached so the listener can
                // capture it and dismiss it after a successful write.
                final AlertDialog dialog = dialogBuilder.create();
                ok.setOnClickListener(new View.OnClickListener(){


                    @Override
                    public void onClick(View v) {
                        // The mobile number names both the collection and the document, so it
                        // must be one non-empty path segment.
                        if (TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().contains("/")) {
                            Toast.makeText(shareTwo.this, "Please enter a valid mobile number", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // "date" uses a server timestamp, so Firestore fills in the time when it
                        // applies the write, not the device clock.
                        final Map info = new HashMap<>();
                        info.put("name",name.getText().toString());
                        info.put("address",address.getText().toString());
                        info.put("mobile",mobile.getText().toString());
                        info.put("date",FieldValue.serverTimestamp());
                        final FirebaseFirestore FF = FirebaseFirestore.getInstance();
                        // Path is OReferencePaid/{uid}/{mobile}/{mobile}. Sending the same mobile
                        // number again overwrites that document, because set() replaces it.
                        FF.collection("OReferencePaid")
                                .document(FirebaseAuth.getInstance().getUid())
                                .collection(mobile.getText().toString()).document(mobile.getText().toString())
                                .set(info).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // There is no failure listener. If the write fails, the dialog
                                // stays open and no message is shown.
                                dialog.dismiss();
                                Alerter.create(shareTwo.this).setTitle("Referral Send").
                                        setText("Thank you For Contributing! We will respond after Approval of your Request").setBackgroundColorRes(R.color.successGreen ).show();

                            }
                        });
                    }
                });
                // The dialog is rebuilt and shown on every tap of the inform button.
                dialog.show();

            }
        });





    }
}
