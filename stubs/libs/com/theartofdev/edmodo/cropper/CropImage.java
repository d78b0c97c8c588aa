/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), which no
 * Maven repository here serves. Only the members the app calls. There is no interactive crop
 * screen: CropImageActivity takes the given image (or lets the user pick one when none is given),
 * cuts the largest centred part of the requested aspect ratio, scales it down to the requested
 * size and returns it as a JPEG file's Uri. The manifest must declare CropImageActivity.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "crop_image_source";
    static final String EXTRA_ASPECT_X = "crop_image_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_image_aspect_y";
    static final String EXTRA_WIDTH = "crop_image_width";
    static final String EXTRA_HEIGHT = "crop_image_height";
    static final String EXTRA_RESULT_URI = "crop_image_result_uri";
    static final String EXTRA_RESULT_ERROR = "crop_image_result_error";

    private CropImage() {
    }

    /** Crops an image the user picks. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    /** Crops the given image. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result CropImageActivity put into its result intent, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX;
        private int aspectY;
        private int width;
        private int height;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            width = reqWidth;
            height = reqHeight;
            return this;
        }

        /** Starts CropImageActivity; the result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY)
                    .putExtra(EXTRA_WIDTH, width)
                    .putExtra(EXTRA_HEIGHT, height);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image (a JPEG file). */
        public Uri getUri() {
            return uri;
        }

        /** Why the crop failed, with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. */
        public Exception getError() {
            return error;
        }
    }
}
