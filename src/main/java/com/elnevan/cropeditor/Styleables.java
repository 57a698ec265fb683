package com.elnevan.cropeditor;

/**
 * The styleable arrays the custom views read their XML attributes with.
 */
public final class Styleables {

    /** Indices: 0 aspectRatioX, 1 aspectRatioY, 2 fixedAspectRatio, 3 guideType. */
    public static final int[] CropVideoView = R.styleable.CropVideoView;

    private Styleables() {
    }
}
