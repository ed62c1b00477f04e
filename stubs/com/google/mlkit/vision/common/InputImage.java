// Stand-in for ML Kit's InputImage (a bitmap and its rotation).
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap mBitmap;
    private final int mRotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        mBitmap = bitmap;
        mRotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }
}
