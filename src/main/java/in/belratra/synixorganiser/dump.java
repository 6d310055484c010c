/*
 * Lets the signed-in user pick, crop, shrink and upload a profile picture, then records where it
 * is stored. onCreate opens the gallery picker under request code 1. onActivityResult sends the
 * picked image to the cropper, then handles the crop result: it compresses the image to JPEG bytes
 * and uploads them to Storage. It then turns the finished upload into a download URL and saves
 * that URL in the "dp" preference and in the user's Firestore document under "OprofileUri". The
 * fields hold the Firebase handles set in onCreate and the progress dialog that the upload
 * callbacks update and close.
 */
package in.belratra.synixorganiser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class dump extends AppCompatActivity {
    /**
     * Created anew for each upload in onActivityResult; both the progress listener and the
     * completion listener use it, so it must exist before the upload starts.
     */
    ProgressDialog progressDialog;
    /**
     * Root of Firebase Storage, set in onCreate; uploads go under its "Profile Pictures" child.
     */
    StorageReference sRef;
    FirebaseFirestore firebaseFirestore;
    /**
     * Uri returned by the gallery picker, kept only to hand to the cropper.
     */
    Uri StaticPhotoUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dump);
        firebaseFirestore = FirebaseFirestore.getInstance();

        sRef = FirebaseStorage.getInstance().getReference();
        Intent GalleryIntent = new Intent();
        GalleryIntent.setAction(Intent.ACTION_PICK);
        GalleryIntent.setType("image/*");
        // The picker opens as soon as the activity starts, and its answer comes back to
        // onActivityResult under request code 1.
        startActivityForResult(GalleryIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        // Two results arrive here in turn: first the gallery pick, then the cropper's result. A
        // cancelled pick starts no crop, and the activity stays open with nothing uploaded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            StaticPhotoUri = data.getData();
            // A 350:350 ratio is 1:1, so the crop is square; the cropper reports back to this
            // activity under its own request code.
            CropImage.activity(StaticPhotoUri)
                    .setAspectRatio(350, 350)
                    .start(dump.this);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                Uri PhotoUri = result.getUri();
                // Only the path part of the cropper's Uri is used to build the File that
                // Compressor reads.
                File file = new File(PhotoUri.getPath());

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {

                    // The image is compressed twice at quality 25: once by Compressor and again
                    // when written as JPEG into baos. If an IOException is thrown, nothing is
                    // uploaded and the stored picture stays.
                    Bitmap compressedImageBitmap = new Compressor(this)
                            .setQuality(25)
                            .compressToBitmap(file);

                    compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(dump.this, "Error uploading Profile picture!", Toast.LENGTH_SHORT).show();
                    return;
                }
                final byte[] compressedBytes = baos.toByteArray();
                final String oid = FirebaseAuth.getInstance().getUid();
                // The object name is "O" followed by the user's uid, so each user has a single
                // picture that each new upload overwrites.
                final StorageReference thumb_filepath = sRef.child("Profile Pictures").child("O" + oid + ".jpg");


                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgress(0);
                progressDialog.setMessage("Uploading Profile Picture...");
                // The user cannot dismiss this dialog. The upload's result closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();


                final UploadTask uploadTask = thumb_filepath.putBytes(compressedBytes);

                // The continuation rethrows an upload failure so the completion listener sees it,
                // and asks for the download URL only after a successful upload; the listener thus
                // handles one Task<Uri> that covers both steps.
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
                        // The URL is saved locally first and then written to users/<uid>; that
                        // write is not awaited before the dialog closes and the activity finishes.
                        if (task.isSuccessful()) {
                            Uri downUri = task.getResult();
                            String downloadUri = downUri.toString();
                            SharedPreferences MyPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = MyPrefs.edit();
                            editor.putString("dp", downloadUri);
                            editor.apply();
                            final Map<String, Object> myProfileDP = new HashMap<>();
                            myProfileDP.put("OprofileUri", downloadUri);
                            // update() changes only the OprofileUri field and needs the
                            // users/<uid> document to exist already.
                            firebaseFirestore.collection("users").document(FirebaseAuth.getInstance().getUid()).update(myProfileDP);
                            progressDialog.dismiss();
                            finish();

                        } else {

                            // After a failure the activity stays open and no new picker is
                            // started.
                            progressDialog.dismiss();
                            Toast.makeText(dump.this, "Error uploading Profile picture!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The listener is attached to the upload task itself rather than to the
                // continuation, so it reports raw bytes sent.
                uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percentage of bytes sent: 30,000 of 120,000 gives 100.0 × 30000 / 120000
                        // = 25.0, shown as 25. Starting with 100.0 makes the division floating
                        // point, so small fractions are not cut to 0.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                        progressDialog.setProgress((int) progress);
                    }
                });
            }
        }
    }
}
