package ru.solvanor.beeline_wallet.run;

import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's cameras, a back and a front one, under Robolectric, whose camera API has none and
 * takes empty pictures (registered in robolectric.properties). A camera shows and takes the
 * picture it is pointed at (Device.pick on a screen with an open camera): its preview hands the
 * app a frame of it (NV21, the preview size), its shutter the picture file's bytes.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    private static byte[] scene = new byte[0];
    private static DeviceCamera previewing;

    @RealObject
    private Camera real;
    private Camera.PreviewCallback callback;

    /** Puts the two cameras in the phone. */
    static void install() {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            addCameraInfo(facing, info);
        }
        scene = new byte[0];
        previewing = null;
    }

    /** Points the previewing camera at a picture; false if no camera shows a preview. */
    static boolean show(File picture) throws IOException {
        if (previewing == null) return false;
        scene = Files.readAllBytes(picture.toPath());
        BufferedImage image = ImageIO.read(picture);
        if (previewing.callback != null && image != null) {
            Camera.Size size = previewing.real.getParameters().getPreviewSize();
            previewing.callback.onPreviewFrame(nv21(image, size.width, size.height), previewing.real);
        }
        return true;
    }

    /** The image scaled to width x height as NV21: the luma plane, then interleaved V and U at half size. */
    private static byte[] nv21(BufferedImage image, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x * image.getWidth() / width, y * image.getHeight() / height);
                int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                out[y * width + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = width * height + (y / 2) * width + x;
                    out[uv] = (byte) clamp(128 + 0.5 * r - 0.419 * g - 0.081 * b);
                    out[uv + 1] = (byte) clamp(128 - 0.169 * r - 0.331 * g + 0.5 * b);
                }
            }
        }
        return out;
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing = this;
    }

    @Override
    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        if (previewing == this) previewing = null;
    }

    @Override
    @Implementation
    protected void release() {
        super.release();
        if (previewing == this) previewing = null;
    }

    @Override
    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        callback = cb;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(scene.clone(), real);
    }
}
