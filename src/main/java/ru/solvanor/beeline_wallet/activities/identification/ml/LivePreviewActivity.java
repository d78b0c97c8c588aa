/*
 * Drives the selfie camera through three entry points to startCamera, which are permission
 * granted, surface created and resume, and opens the camera only once all its conditions hold.
 * Each preview frame goes to the face processor, whose face count enables or disables the photo
 * button. stopCamera, called on pause, surface loss or failure, releases both the camera and the
 * processor, so the next startCamera builds them anew. Taking the photo stops the frame feed,
 * saves the picture on a background thread and finishes with the result.
 */
package ru.solvanor.beeline_wallet.activities.identification.ml;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import kotlin.Unit;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.activities.identification.ml.facedetector.FaceAndObjectDetectorProcessor;
import ru.solvanor.beeline_wallet.listeners.PermissionRequesterListener;
import ru.solvanor.beeline_wallet.utils.DialogUtils;
import ru.solvanor.beeline_wallet.utils.PermissionRequester;

/**
 * Takes the selfie: shows the front camera preview with the detected faces framed on the overlay,
 * and allows a photo only while exactly one face is in the picture. The photo is turned upright,
 * saved as a JPEG file, and its file Uri returned with RESULT_OK in the "uri" extra. Without
 * camera permission or a working camera the screen finishes with RESULT_CANCELED.
 */
public class LivePreviewActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String TAG = "LivePreviewActivity";
    /**
     * Target size for choosePreviewSize, which picks the supported size with the smallest summed
     * width and height difference from it.
     */
    private static final int PREFERRED_PREVIEW_WIDTH = 640;
    private static final int PREFERRED_PREVIEW_HEIGHT = 480;

    private SurfaceView preview;
    private GraphicOverlay graphicOverlay;
    private TextView faceHint;
    private Button takePhotoButton;
    private PermissionRequester requester;

    /**
     * Set only in onGrant; startCamera does nothing while it is false.
     */
    private boolean permissionGranted;
    /**
     * Tracks the SurfaceView's surface, since the preview can't be shown before surfaceCreated or
     * after surfaceDestroyed.
     */
    private boolean surfaceReady;
    private Camera camera;
    private boolean isFrontCamera;
    /** Clockwise degrees that turn the camera's frames upright. */
    private int imageRotation;
    private FaceAndObjectDetectorProcessor processor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_preview);

        preview = findViewById(R.id.preview_view);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        faceHint = findViewById(R.id.face_hint);
        takePhotoButton = findViewById(R.id.take_photo_button);
        // Stays off until the processor reports exactly one face.
        takePhotoButton.setEnabled(false);
        takePhotoButton.setOnClickListener(v -> takePhoto());
        preview.getHolder().addCallback(this);

        requester = new PermissionRequester(new PermissionRequesterListener() {
            @Override
            public void onGrant(String permission) {
                permissionGranted = true;
                startCamera();
            }

            @Override
            public void onDeny(String permission) {
                finish();
            }

            @Override
            public void onShouldShowRequestRationale(String permission) {
                DialogUtils.showAlertDialog(LivePreviewActivity.this, getString(R.string.camera),
                        getString(R.string.we_need_camera_permission_for_selfie),
                        () -> requester.request(LivePreviewActivity.this));
            }
        }, Manifest.permission.CAMERA);
        // The camera can start only through onGrant, because permissionGranted is set nowhere
        // else.
        requester.request(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requester turns the result into a call to onGrant, onDeny or
        // onShouldShowRequestRationale.
        requester.onResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the surface or permission is usually not ready yet, so the guard
        // returns and surfaceCreated or onGrant starts the camera later.
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopCamera sets camera to null, so the next onResume opens it again.
        stopCamera();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceReady = false;
        // Released here because the preview display is bound to this surface.
        stopCamera();
    }

    /**
     * Returns the first front camera's id, or 0 when there are cameras but none faces front, or -1
     * when there are none.
     */
    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    /** Opens the camera once the permission is granted, the surface exists and the screen is resumed. */
    private void startCamera() {
        // camera != null stops a second open, since several callbacks may each reach this point.
        if (camera != null || !permissionGranted || !surfaceReady || isFinishing()) {
            return;
        }
        int cameraId = findCamera();
        try {
            if (cameraId < 0) {
                // A missing camera becomes an exception so the single catch below finishes the
                // screen.
                throw new IOException("No camera");
            }
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            isFrontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

            int displayDegrees = 0;
            switch (getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: displayDegrees = 90; break;
                case Surface.ROTATION_180: displayDegrees = 180; break;
                case Surface.ROTATION_270: displayDegrees = 270; break;
            }
            if (isFrontCamera) {
                // For example, a front sensor at 270 on an unrotated display gives imageRotation
                // 270 and a display orientation of 90; a back sensor at 90 with the display at 90
                // gives (90 - 90 + 360) % 360 = 0.
                imageRotation = (info.orientation + displayDegrees) % 360;
                // The front preview is mirrored by the system, so it turns the other way.
                camera.setDisplayOrientation((360 - imageRotation) % 360);
            } else {
                imageRotation = (info.orientation - displayDegrees + 360) % 360;
                camera.setDisplayOrientation(imageRotation);
            }

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            // Frames turned by 90 or 270 swap sides: a 640x480 preview becomes a 480x640 upright
            // image for the layout and overlay.
            boolean sideways = imageRotation == 90 || imageRotation == 270;
            int uprightWidth = sideways ? size.height : size.width;
            int uprightHeight = sideways ? size.width : size.height;
            fitPreview(uprightWidth, uprightHeight);
            graphicOverlay.setImageSourceInfo(uprightWidth, uprightHeight, isFrontCamera);

            processor = new FaceAndObjectDetectorProcessor(PreferenceUtils.getFaceDetectorOptionsForLivePreview());
            processor.setListener(faces -> {
                onFacesCounted(faces);
                return Unit.INSTANCE;
            });
            // Keeps the sensor size, not the upright one, because the rotation is passed along for
            // the detector to apply.
            FrameMetadata frameMetadata = new FrameMetadata(size.width, size.height, imageRotation);
            camera.setPreviewDisplay(preview.getHolder());
            // Each frame is handed over as it comes; VisionProcessorBase drops frames that arrive
            // while one is in detection and keeps only the newest.
            camera.setPreviewCallback((data, cam) ->
                    processor.processByteBuffer(ByteBuffer.wrap(data), frameMetadata, graphicOverlay));
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Camera can't be started", e);
            stopCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // An empty list throws here, which startCamera's catch turns into RESULT_CANCELED; on a
        // tie the earlier size is kept.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            // For example, 720x480 scores 80 and 640x360 scores 120, so 720x480 wins unless
            // 640x480 itself is offered.
            int diff = Math.abs(size.width - PREFERRED_PREVIEW_WIDTH) + Math.abs(size.height - PREFERRED_PREVIEW_HEIGHT);
            if (diff < Math.abs(best.width - PREFERRED_PREVIEW_WIDTH) + Math.abs(best.height - PREFERRED_PREVIEW_HEIGHT)) {
                best = size;
            }
        }
        return best;
    }

    /** Sizes the preview and the overlay to the image's aspect ratio, as large as their frame allows. */
    private void fitPreview(int imageWidth, int imageHeight) {
        View frame = findViewById(R.id.preview_frame);
        // Before layout the frame has no size; the views then keep their layout sizes.
        if (frame.getWidth() == 0 || frame.getHeight() == 0) {
            return;
        }
        // The smaller ratio keeps the whole image inside the frame: a 1080x1920 frame and a
        // 480x640 image give min(2.25, 3.0) = 2.25, so the views become 1080x1440.
        float scale = Math.min((float) frame.getWidth() / imageWidth, (float) frame.getHeight() / imageHeight);
        for (View view : new View[]{preview, graphicOverlay}) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.width = Math.round(imageWidth * scale);
            params.height = Math.round(imageHeight * scale);
            view.setLayoutParams(params);
        }
    }

    private void onFacesCounted(int faces) {
        // The camera check keeps the button off if a count arrives after the camera was released.
        takePhotoButton.setEnabled(faces == 1 && camera != null);
        if (faces == 0) {
            faceHint.setText(R.string.face_not_found);
        } else if (faces == 1) {
            faceHint.setText(R.string.face_found);
        } else {
            faceHint.setText(R.string.more_than_one_face);
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared first so no more frames reach the processor before release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (processor != null) {
            processor.stop();
            processor = null;
        }
        takePhotoButton.setEnabled(false);
    }

    private void takePhoto() {
        if (camera == null) {
            return;
        }
        takePhotoButton.setEnabled(false);
        // Stopping frames here keeps new face counts from re-enabling the button while the picture
        // is taken.
        camera.setPreviewCallback(null);
        // Decoding, rotating and writing run off the main thread; the result and finish go back to
        // the UI thread.
        camera.takePicture(null, null, (data, cam) -> new Thread(() -> {
            Uri uri = savePhoto(data);
            runOnUiThread(() -> {
                if (uri != null) {
                    setResult(RESULT_OK, new Intent().putExtra("uri", uri));
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            });
        }).start());
    }

    /** Turns the JPEG upright and writes it to the cache folder; null when that fails. */
    private Uri savePhoto(byte[] jpeg) {
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // decodeByteArray returns null when the bytes are not a valid image, which ends the screen
        // with RESULT_CANCELED.
        if (photo == null) {
            return null;
        }
        if (imageRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(imageRotation);
            // The JPEG comes in sensor orientation, so it is turned by the same imageRotation that
            // was given to the detector.
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        }
        // A fixed name, so each photo overwrites the previous one.
        File file = new File(getCacheDir(), "selfie.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90 out of 100.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "Photo can't be saved", e);
            return null;
        }
        return Uri.fromFile(file);
    }
}
