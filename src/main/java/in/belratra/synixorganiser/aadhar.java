/*
 * Lets the user photograph an identity document, upload it for verification, and see the
 * verification status stored in Firestore. A snapshot listener on AppData/a_ver/doc/<uid> drives
 * the button's colour, label and enabled state, the "ps" flag in "MyPrefs" and the status text.
 * Tapping the button or the retake text checks camera permission, then openCamera points the
 * camera app at a temp file through FileProvider. onActivityResult uploads that file to Storage at
 * aadhar/<uid>, fetches its download URL and writes it with status "Pending" to the same document.
 * mCurrentPhotoPath links createImageFile to onActivityResult and is saved across recreation.
 */
package in.belratra.synixorganiser;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.tapadoo.alerter.Alerter;
import com.tapadoo.alerter.OnHideAlertListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class aadhar extends AppCompatActivity {

    /**
     * Request code for the camera permission, kept distinct from 15, the code used for the capture
     * result.
     */
    private static int CAMERA_REQUEST = 1;
    Button aadharButton;
    FirebaseStorage mStorage;
    /**
     * Absolute path of the capture file. createImageFile sets it, onActivityResult reads it, and
     * onSaveInstanceState keeps it so it survives recreation while the camera app is open.
     */
    String mCurrentPhotoPath;
    /**
     * Content URI given to the camera app as its output target; the upload reads the same file
     * through mCurrentPhotoPath instead.
     */
    Uri photoURI;
    TextView statusText, retakeText;
    /**
     * Handle for the status listener; removeListener and onDestroy call remove on it.
     */
    ListenerRegistration listenerRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aadhar);
        // A capture started before the activity was recreated still finds its file.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
        }
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView text = findViewById(getResources().getIdentifier("action", "id", getPackageName()));
        text.setText("Aadhar card");

        retakeText = findViewById(R.id.retake);
        // This editor is shared by the listener callbacks below, and each case applies its own
        // writes.
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        aadharButton = findViewById(R.id.upload_aadhar);
        statusText = findViewById(R.id.textView43);
        mStorage = FirebaseStorage.getInstance();

        statusText.setText("We will use your UID Aadhar card for your verification.\n" +
                "Make sure that all corners of the document is visible.\n"
                + "Your document will be rejected if all four corners are not\n" +
                "visible or document is blurry.");

        // The background must be a GradientDrawable or the cast fails; its colour is changed in
        // place for each status.
        GradientDrawable drawable = (GradientDrawable) aadharButton.getBackground();
        drawable.setColor(Color.parseColor("#FA7921"));

        // The listener fires once with the current state and again on every change, keeping the
        // button and text in step while this screen is open. It is removed in onDestroy.
        listenerRegistration = FirebaseFirestore.getInstance().collection("AppData").document("a_ver").collection("doc").document(FirebaseAuth.getInstance().getUid()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // A missing document means nothing has been uploaded, and the listener is removed.
                // Later writes, including this screen's own upload, are then not observed, so
                // onActivityResult updates the view itself.
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    String status = documentSnapshot.getString("status");

                    if (status != null) {
                        // Each known status sets the button colour, label and enabled state, and
                        // stores "ps" as "1" for Verified, "0" for Pending or "-1" for Rejected.
                        // Any other value leaves the view unchanged.
                        switch (status) {


                            case "Verified": {

                                GradientDrawable drawable = (GradientDrawable) aadharButton.getBackground();
                                drawable.setColor(Color.parseColor("#4cd964"));
                                aadharButton.setText("Verified");
                                aadharButton.setEnabled(false);

                                editor.putString("ps", "1");
                                editor.apply();
                                statusText.setText("Your aadhar card is Verified Successfully");

                            }
                            break;

                            // The button is disabled here, so the visible retake text is the only
                            // way to send a new photo while verification is pending.
                            case "Pending": {

                                GradientDrawable drawable = (GradientDrawable) aadharButton.getBackground();
                                drawable.setColor(Color.parseColor("#455A64"));
                                aadharButton.setText("Pending");
                                aadharButton.setEnabled(false);

                                editor.putString("ps", "0");
                                editor.apply();
                                statusText.setText("Your Aadhar verification is pending \nIt will be verified soon");
                                retakeText.setVisibility(View.VISIBLE);
                            }
                            break;

                            // Re-enables the button for a new upload and stops listening, so a
                            // later status change shows only after the screen is opened again.
                            case "Rejected": {

                                GradientDrawable drawable = (GradientDrawable) aadharButton.getBackground();
                                drawable.setColor(Color.parseColor("#E64A19"));
                                aadharButton.setText("Rejected");

                                aadharButton.setEnabled(true);

                                editor.putString("ps", "-1");
                                editor.apply();

                                statusText.setText("Your aadhar card is Rejected because the Document was Blurry.");
                                removeListener();
                                retakeText.setVisibility(View.VISIBLE);
                            }
                            break;

                        }
                    }

                } else {
                    removeListener();
                }


            }
        });


        // Runs the same permission check and camera launch as the main button, and stays usable
        // while that button is disabled.
        retakeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (ContextCompat.checkSelfPermission(aadhar.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    // When the user has denied before, the alert is shown first and the permission
                    // request is made only once the alert hides.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(aadhar.this, Manifest.permission.CAMERA)) {

                        Alerter.create(aadhar.this)
                                .setTitle("Permission")
                                .setText("Enable camera Permission to enable Camera")
                                .setOnHideListener(new OnHideAlertListener() {
                                    @Override
                                    public void onHide() {
                                        ActivityCompat.requestPermissions(aadhar.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
                                    }
                                })
                                .show();

                    } else {


                        ActivityCompat.requestPermissions(aadhar.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
                    }

                } else {
                    openCamera();

                }
            }
        });


        aadharButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(aadhar.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(aadhar.this, Manifest.permission.CAMERA)) {

                        Alerter.create(aadhar.this)
                                .setTitle("Permission")
                                .setText("Enable camera Permission to enable Camera")
                                .setOnHideListener(new OnHideAlertListener() {
                                    @Override
                                    public void onHide() {
                                        ActivityCompat.requestPermissions(aadhar.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
                                    }
                                })
                                .show();

                    } else {


                        ActivityCompat.requestPermissions(aadhar.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
                    }

                } else {
                    openCamera();

                }
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST) {
            // The camera opens only when permission is granted; a denial, or an empty result from
            // an interrupted request, does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }

        }
    }

    private void removeListener() {
        listenerRegistration.remove();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no further snapshot callbacks touch this activity's
        // views.
        removeListener();
        super.onDestroy();
    }

    private void openCamera() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // An IOException leaves photoFile null, and the check below then skips launching the
            // camera without telling the user.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared for the app whose paths cover
                // the external pictures directory, otherwise getUriForFile throws.
                photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // 15 is the request code that onActivityResult matches before uploading.
                startActivityForResult(takePictureIntent, 15);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture with code 15 is uploaded; a cancelled capture falls straight
        // through to super.
        if (requestCode == 15 && resultCode == RESULT_OK) {

            // The file is found through mCurrentPhotoPath, the path createImageFile stored before
            // the camera opened, possibly restored from saved state.
            File resultPath = new File(mCurrentPhotoPath);
            Uri resultUri = Uri.fromFile(resultPath);

            // The dialog is indeterminate and not cancelable, so the user waits until a completion
            // or failure listener dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgress(0);
            progressDialog.setMessage("Uploading Aadhar...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            if (resultUri != null) {
                // The object is named by user id under aadhar, so each upload replaces that user's
                // previous photo.
                final StorageReference thumb_filepath = mStorage.getReference().child("aadhar").child(FirebaseAuth.getInstance().getUid());
                // Chains the upload to a download-URL request. Rethrowing a failed upload's
                // exception fails the chained task, so the failure listener below runs.
                thumb_filepath.putFile(resultUri).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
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
                        // On failure this listener does nothing; the failure listener attached to
                        // the same task shows the error and dismisses the dialog.
                        if (task.isSuccessful()) {


                            final String partDownloadUrl = task.getResult().toString();


                            // set replaces the whole document with these two fields, so status
                            // goes back to "Pending" over any earlier value.
                            Map<String, Object> add = new HashMap<>();
                            add.put("aad", partDownloadUrl);
                            add.put("status", "Pending");

                            FirebaseFirestore.getInstance().collection("AppData").document("a_ver").collection("doc").document(FirebaseAuth.getInstance().getUid()).set(add).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // The dialog is dismissed whether the Firestore write
                                    // succeeded or failed.
                                    progressDialog.dismiss();
                                    if (task.isSuccessful()) {

                                        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();

                                        editor.putString("ps", "0");
                                        editor.apply();

                                        Alerter.create(aadhar.this)
                                                .setTitle("Successfully Uploaded")
                                                .setText("Your Aadhar will be verified Shortly")
                                                .setBackgroundColorRes(R.color.appleGreen)
                                                .show();

                                        // Mirrors the listener's Pending case directly, because
                                        // the listener may already have been removed.
                                        GradientDrawable drawable = (GradientDrawable) aadharButton.getBackground();
                                        drawable.setColor(Color.parseColor("#455A64"));
                                        aadharButton.setText("Pending");
                                        aadharButton.setEnabled(false);

                                        editor.putString("ps", "0");
                                        editor.apply();
                                        statusText.setText("Your Aadhar verification is pending \nIt will be verified soon");
                                        retakeText.setVisibility(View.VISIBLE);
                                    } else {
                                        Alerter.create(aadhar.this)
                                                .setTitle("Error")
                                                .setText("Error in uploading Document Please try again later")
                                                .setBackgroundColorRes(R.color.darkRed)
                                                .show();

                                    }
                                }
                            });

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Alerter.create(aadhar.this)
                                .setTitle("Error")
                                .setText("Error in uploading Document Please try again later")
                                .setBackgroundColorRes(R.color.darkRed)
                                .show();
                        progressDialog.dismiss();
                    }
                });
            }
        }

        // super runs for every result, after any upload has been started.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Creates an empty .jpg in the app's external pictures directory and records its path for
     * onActivityResult and onSaveInstanceState.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix follows the pattern JPEG_yyyyMMdd_HHmmss_ in local time. createTempFile adds
        // random digits before ".jpg", so two captures in the same second still get separate
        // files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external storage; if this returns null, createTempFile falls back to the
        // system temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Stored as a side effect; openCamera relies on it being set before the camera starts.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
}
