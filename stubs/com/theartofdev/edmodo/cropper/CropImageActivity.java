// Stand-in for this build: com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper),
// not served here. It shows nothing: it re-encodes the picked image as JPEG at the asked quality
// (the centre square when a fixed aspect ratio was asked) into the cache folder and returns that
// file's Uri.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try (InputStream is = getContentResolver().openInputStream((Uri) in.getParcelableExtra(CropImage.EXTRA_SOURCE))) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) throw new IOException("No es una imagen");
            if (in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            }
            File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, in.getIntExtra(CropImage.EXTRA_QUALITY, 90), os);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }
}
