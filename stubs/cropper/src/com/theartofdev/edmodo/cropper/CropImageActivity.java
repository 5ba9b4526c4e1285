/*
 * Stand-in for com.theartofdev.edmodo:android-image-cropper (2.x), which the package registry does
 * not serve. The library's crop screen lets the user move a crop window; this one cuts the centre
 * of the picture to the asked aspect ratio, shows the cut and saves it when "Crop" is tapped.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by CropImage.ActivityBuilder.start. Ends with RESULT_OK and the file: URI of the
 * cropped picture, with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error when the picture
 * cannot be read or written, or with RESULT_CANCELED when the user goes back.
 */
public class CropImageActivity extends AppCompatActivity {

    /** The library's own button label; the stand-in has no resources of its own. */
    private static final String CROP_LABEL = "Crop";
    /** Pictures are decoded at most this many pixels on the longer side. */
    private static final int MAX_SIDE = 2048;

    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Bitmap picture;
        try {
            // The picture is decoded exactly as stored. The library turns a picture upright by its
            // EXIF orientation, but this stub applies no rotation, so a photo carrying such a tag
            // is shown, cut and saved unturned.
            picture = load(source);
        } catch (IOException | SecurityException e) {
            finishWithError(e);
            return;
        }
        if (intent.getBooleanExtra(CropImage.CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO, false)) {
            mCropped = cropCentre(picture,
                    intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_RATIO_X, 1),
                    intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_RATIO_Y, 1));
        } else {
            mCropped = picture;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(mCropped);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button crop = new Button(this);
        crop.setText(CROP_LABEL);
        crop.setOnClickListener(v -> saveAndFinish());
        root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Decodes the picture, scaled down by a power of two to at most MAX_SIDE pixels a side.
     */
    private Bitmap load(Uri source) throws IOException {
        if (source == null) {
            throw new FileNotFoundException("No picture to crop");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a picture: " + source);
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = open(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        return bitmap;
    }

    private InputStream open(Uri source) throws FileNotFoundException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + source);
        }
        return in;
    }

    /**
     * The largest centred part of the picture with width:height = x:y; e.g. 150:150 of a 400x300
     * picture is its middle 300x300.
     */
    static Bitmap cropCentre(Bitmap picture, int x, int y) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * y / x);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * x / y);
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        return Bitmap.createBitmap(picture, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * Writes the cut picture as a JPEG file in the app's cache and returns its URI.
     */
    private void saveAndFinish() {
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI, Uri.fromFile(file));
        setResult(RESULT_OK, result);
        finish();
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
