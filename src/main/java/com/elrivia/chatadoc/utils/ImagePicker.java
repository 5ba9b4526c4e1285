/*
 * Builds a chooser over gallery and camera apps, then turns the result into a URI, a downscaled
 * bitmap and a rotation. Call getPickImageIntent first, since it deletes the temporary file, then
 * getImageFromResult on the activity result, then getImageResized and getRotation on that URI, and
 * rotate to turn the bitmap upright. getTempFile and getTempUriForCamera name the same file by two
 * URIs, which isCameraResult and getRotation both rely on. A FileProvider with the authority of
 * the package name plus ".provider" must cover the cache folder, or the camera URI cannot be
 * built.
 */
package com.elrivia.chatadoc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.elrivia.chatadoc.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a picture from the gallery or takes one with the camera, then reads it back resized and
 * with its rotation. The camera writes to one fixed temporary file, so a result without a data URI
 * is that file.
 */
public class ImagePicker {

    private static final String TAG = "ImagePicker";
    private static final String TEMP_IMAGE_NAME = "tempImage.jpg";
    /** The longer side of a picture from getImageResized is at most this many pixels. */
    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * A chooser offering every gallery app and every camera app. The camera is told to write the
     * picture to the temporary file.
     */
    public static Intent getPickImageIntent(Context context) {
        // The last entry becomes the chooser's base intent and the rest go in as extra initial
        // intents; with a camera app present, that last entry is a camera.
        List<Intent> intents = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        addIntentsToList(context, intents, pickIntent);

        // A picture left from an earlier pick must not pass for the new one.
        getTempFile(context).delete();
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera saves the picture to the file and may return no data URI,
        // which isCameraResult reads as a camera result.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUriForCamera(context));
        // The grant lets the chosen camera app write through the FileProvider URI.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        addIntentsToList(context, intents, takePhotoIntent);

        String title = context.getString(R.string.pick_image_intent_text);
        if (intents.isEmpty()) {
            // No app answers either intent; the system chooser then says so itself.
            return Intent.createChooser(pickIntent, title);
        }
        // Removing it keeps the base intent from being listed twice.
        Intent chooser = Intent.createChooser(intents.remove(intents.size() - 1), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
        return chooser;
    }

    /**
     * Adds one copy of the intent per app that can handle it, each aimed at that app.
     */
    private static void addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            // The copy keeps action, data and extras such as EXTRA_OUTPUT; setPackage pins it to
            // that one app.
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
    }

    /**
     * The picked picture: the data URI from a gallery, or the camera's temporary file when the
     * result has no data URI. Returns null unless the result is RESULT_OK. The same result always
     * gives the same URI, so it may be asked several times.
     */
    public static Uri getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        // Checked before the data URI, because a camera may return its output URI as data.
        if (isCameraResult(context, imageReturnedIntent)) {
            return Uri.fromFile(getTempFile(context));
        }
        return imageReturnedIntent.getData();
    }

    private static boolean isCameraResult(Context context, Intent data) {
        // A null intent or data counts as a camera result; if the camera wrote nothing, the URI
        // names a missing file and getImageResized then returns null.
        if (data == null || data.getData() == null) {
            return true;
        }
        // Some camera apps hand back the output URI they were given.
        Uri uri = data.getData();
        return uri.equals(getTempUriForCamera(context)) || uri.equals(Uri.fromFile(getTempFile(context)));
    }

    /**
     * Decodes the picture, scaled down by a power of two until its longer side is at most
     * MAX_IMAGE_SIDE pixels. Returns null if it cannot be read.
     */
    public static Bitmap getImageResized(Context context, Uri selectedImage) {
        if (selectedImage == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // First pass reads only the size into bounds; no pixels are allocated.
        decode(context, selectedImage, bounds);
        // A failed decode leaves the sizes at -1, and decode returns null for an unreadable
        // stream, so both end here.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // For a 4000x3000 picture: 4000/1 and 4000/2 exceed 1024, 4000/4 = 1000 does not, so
        // sampleSize is 4 and the result is about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decode(context, selectedImage, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        // Each pass opens its own stream, since a stream read by the first pass cannot be rewound
        // for the second.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Cannot read " + uri, e);
            return null;
        }
    }

    /**
     * How many degrees clockwise the picture must be turned to stand upright: from the file's
     * EXIF data for a camera picture, from the media store (or the EXIF data of the stream) for a
     * gallery one. 0 when unknown.
     */
    public static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        if (imageUri == null) {
            return 0;
        }
        if (isCamera) {
            try {
                // The camera file is read by path, so imageUri only has to be non-null here.
                return exifToDegrees(new ExifInterface(getTempFile(context).getAbsolutePath()));
            } catch (IOException e) {
                Log.e(TAG, "Cannot read the camera picture's orientation", e);
                return 0;
            }
        }
        // The media store column already holds degrees, such as 90 or 270.
        int rotation = getRotationFromMediaStore(context, imageUri);
        // ExifInterface reads an InputStream only from Android 7 on; older devices keep the media
        // store value, 0 if it had none.
        if (rotation == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
                if (in != null) {
                    rotation = exifToDegrees(new ExifInterface(in));
                }
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Cannot read the picture's orientation", e);
            }
        }
        return rotation;
    }

    private static int getRotationFromMediaStore(Context context, Uri imageUri) {
        // Only content URIs can be queried; a file URI gives 0 here and relies on the EXIF step.
        if (!"content".equals(imageUri.getScheme())) {
            return 0;
        }
        String[] columns = {MediaStore.Images.ImageColumns.ORIENTATION};
        try (Cursor cursor = context.getContentResolver().query(imageUri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the provider returned no such column.
                int index = cursor.getColumnIndex(columns[0]);
                if (index >= 0) {
                    return cursor.getInt(index);
                }
            }
        } catch (RuntimeException e) {
            // Providers other than the media store may not know the column.
            Log.e(TAG, "No orientation for " + imageUri, e);
        }
        return 0;
    }

    private static int exifToDegrees(ExifInterface exif) {
        // Mirrored and transposed orientations fall to the default and give 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Returns a new bitmap turned by the given degrees, sized to the turned bounds.
     */
    public static Bitmap rotate(Bitmap bm, int rotation) {
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation);
        // The filter flag smooths the turned pixels; turning a 1000x750 bitmap by 90 gives
        // 750x1000.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * The camera's output file, in the app's external cache (internal cache if there is none).
     */
    private static File getTempFile(Context context) {
        // The external cache is null when shared storage is not available.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, TEMP_IMAGE_NAME);
    }

    /**
     * The URI the camera app writes to: a FileProvider URI from Android 7 on, where file URIs may
     * not leave the app, a file URI before.
     */
    private static Uri getTempUriForCamera(Context context) {
        File file = getTempFile(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the provider the app declares, or getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }
}
