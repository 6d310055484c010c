// Stand-in for android-image-cropper's CropImageActivity (com.theartofdev.edmodo.cropper): shows
// the picked image; "Crop" cuts the largest centred area of the asked ratio, writes it as a JPEG
// in the cache folder and finishes with RESULT_OK and its file: Uri. Back cancels.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            source = null;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(source);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(crop);
        setContentView(root);
    }

    private void crop() {
        if (source == null) {
            finish();
            return;
        }
        // The crop area is always the largest centred one for the ratio, with no way to move or
        // resize it; the library's activity lets the user adjust the crop window before cropping.
        int rx = getIntent().getIntExtra(CropImage.EXTRA_RATIO_X, 0);
        int ry = getIntent().getIntExtra(CropImage.EXTRA_RATIO_Y, 0);
        int w = source.getWidth();
        int h = source.getHeight();
        if (rx > 0 && ry > 0) {
            if ((long) w * ry > (long) h * rx) {
                w = (int) Math.max(1, (long) h * rx / ry);
            } else {
                h = (int) Math.max(1, (long) w * ry / rx);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source,
                (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            // A failed load, from the null check above, or a failed save ends the activity with no
            // result set, so the caller sees a cancel; the library reports such failures with its
            // own error result code.
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
        finish();
    }
}
