package ru.solvanor.beeline_wallet.activities.identification.ml;

/** Describes one camera frame: its size as the sensor delivers it and the rotation that makes it upright. */
public class FrameMetadata {

    private final int width;
    private final int height;
    private final int rotation;

    /**
     * @param rotation clockwise degrees (0, 90, 180 or 270) by which the frame must be turned to
     *                 stand upright
     */
    public FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
