/*
 * Greys the image, stretches contrast around mid-grey and adds a 0.4 vignette to the tuning
 * vignette.
 */
package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Preset filter: Noir: black and white, hard contrast, dark corners.
 */
public class PresetFilterEight extends BaseFilter {
    public PresetFilterEight(Context context) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        // The offset -51.2 equals 128 times (1 - 1.4), so 128 stays 128 while 64 drops to 38.4.
        matrix.postConcat(new ColorMatrix(new float[]{
                1.4f, 0, 0, 0, -51.2f,
                0, 1.4f, 0, 0, -51.2f,
                0, 0, 1.4f, 0, -51.2f,
                0, 0, 0, 1, 0}));
        setPreset(matrix, 0.4f);
    }
}
