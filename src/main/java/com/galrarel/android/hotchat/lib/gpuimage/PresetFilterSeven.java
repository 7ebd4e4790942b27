/*
 * Raises saturation by 1.3 and contrast by 1.2 around mid-grey, and adds a strong vignette.
 */
package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Preset filter: Lomo: saturated, contrasty, dark corners.
 */
public class PresetFilterSeven extends BaseFilter {
    public PresetFilterSeven(Context context) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1.3f);
        matrix.postConcat(new ColorMatrix(new float[]{
                1.2f, 0, 0, 0, -25.6f,
                0, 1.2f, 0, 0, -25.6f,
                0, 0, 1.2f, 0, -25.6f,
                0, 0, 0, 1, 0}));
        // With tuning 6 at 0, BaseFilter scales a corner pixel by 1 - 0.6 x 0.8 = 0.52.
        setPreset(matrix, 0.6f);
    }
}
