package com.main.video.util;

/**
 * Screen orientation of the capture screen, read from the sensor angle (see Cam). Each value
 * holds the view rotation, in degrees, that keeps the on-screen controls upright.
 */
public enum Orientation {
    PORTRAIT(0),
    LANDSCAPE(90),
    LANDSCAPE_REVERSE(-90);

    private final int degrees;

    Orientation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }

    /**
     * View rotation for a sensor angle as Cam rounds it (0, 90, 180, 270): 270 is LANDSCAPE and
     * 90 LANDSCAPE_REVERSE, anything else PORTRAIT.
     */
    public static int degreesForAngle(int angle) {
        switch (angle) {
            case 270:
                return LANDSCAPE.degrees;
            case 90:
                return LANDSCAPE_REVERSE.degrees;
            default:
                return PORTRAIT.degrees;
        }
    }
}
