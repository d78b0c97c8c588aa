/*
 * Stand-in for Android-Image-Cropper's crop screen (see CropImage): no crop UI. Without a source
 * image it asks the system picker for one; then it cuts the largest centred part of the requested
 * aspect ratio, scales it down to fit the requested size, saves it as a JPEG in the cache folder
 * and finishes with RESULT_OK and that file's Uri, or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE
 * and the exception. A cancelled pick finishes with RESULT_CANCELED.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            crop(source);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void crop(Uri source) {
        Intent result = new Intent();
        try {
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(cropToFile(source)));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private File cropToFile(Uri source) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // BitmapFactory ignores the EXIF orientation, so a photo stored sideways stays
            // sideways here, while the library turns it upright first.
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("Cannot decode image " + source);

        Intent intent = getIntent();
        int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // When no aspect ratio is set, the whole image is kept, while the library lets the user
        // draw the crop window freely.
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                w = (int) ((long) h * aspectX / aspectY);
            } else {
                h = (int) ((long) w * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);

        int reqWidth = intent.getIntExtra(CropImage.EXTRA_WIDTH, 0);
        int reqHeight = intent.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
        if (reqWidth > 0 && reqHeight > 0 && (w > reqWidth || h > reqHeight)) {
            float scale = Math.min((float) reqWidth / w, (float) reqHeight / h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
