/*
 * Stand-in for com.theartofdev.edmodo:android-image-cropper (2.x), which the package registry does
 * not serve. It keeps the library's names for the members DoctorProfileEdit calls and really crops:
 * CropImageActivity cuts the centre of the picture to the asked aspect ratio and returns it as a
 * file in the app's cache.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the crop screen and reads its result.
 */
public class CropImage {

    /** The request code the crop screen is started with; its result comes back with it. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** The result code when the picture could not be read or written; getError() says why. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_ASPECT_RATIO_X = "CROP_IMAGE_EXTRA_ASPECT_RATIO_X";
    static final String CROP_IMAGE_EXTRA_ASPECT_RATIO_Y = "CROP_IMAGE_EXTRA_ASPECT_RATIO_Y";
    static final String CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    static final String CROP_IMAGE_EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String CROP_IMAGE_EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    /**
     * A builder for cropping the picture at this URI (content: or file:).
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result carried by the crop screen's result intent, or null when there is none (the
     * user backed out).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        // A non-null intent that lacks both extras yields an ActivityResult whose URI and error
        // are both null. The library reads a single parcelable result extra instead, so it returns
        // null in that case.
        Uri uri = data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT_URI);
        Exception error = (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_RESULT_ERROR);
        return new ActivityResult(uri, error);
    }

    /**
     * Collects the crop options and starts CropImageActivity.
     */
    public static class ActivityBuilder {
        private final Uri mSource;
        private int mAspectRatioX = 1;
        private int mAspectRatioY = 1;
        private boolean mFixAspectRatio;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        /** Accepted and ignored: the stand-in draws no crop window, so no guidelines. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** Accepted and ignored: the stand-in's cut is fixed, so there is nothing to pinch. */
        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            return this;
        }

        /** The width to height ratio of the cut, e.g. 150, 150 for a square. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            // The library's setAspectRatio also turns fixed aspect ratio on, but this stub leaves
            // mFixAspectRatio unchanged. Here the picture is cut to the ratio only if
            // setFixAspectRatio(true) is also called.
            mAspectRatioX = aspectRatioX;
            mAspectRatioY = aspectRatioY;
            return this;
        }

        /** With true the picture is cut to the aspect ratio; with false it is kept whole. */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            mFixAspectRatio = fixAspectRatio;
            return this;
        }

        /**
         * Starts the crop screen for a result with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, mSource);
            intent.putExtra(CROP_IMAGE_EXTRA_ASPECT_RATIO_X, mAspectRatioX);
            intent.putExtra(CROP_IMAGE_EXTRA_ASPECT_RATIO_Y, mAspectRatioY);
            intent.putExtra(CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO, mFixAspectRatio);
            // A content URI from the app's FileProvider may be read by the crop screen too.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * What the crop screen returned: the URI of the cropped picture (a file: URI in the app's
     * cache) or the error that stopped it.
     */
    public static class ActivityResult {
        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}
