/*
 * Boosts saturation by 1.5 and contrast by 1.15, with no vignette of its own.
 */
package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Preset filter: Vivid: strong colour and contrast.
 */
public class PresetFilterFive extends BaseFilter {
    public PresetFilterFive(Context context) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1.5f);
        // The offset -19.2 is 128 times (1 - 1.15), which keeps mid-grey fixed: 200 becomes 210.8.
        matrix.postConcat(new ColorMatrix(new float[]{
                1.15f, 0, 0, 0, -19.2f,
                0, 1.15f, 0, 0, -19.2f,
                0, 0, 1.15f, 0, -19.2f,
                0, 0, 0, 1, 0}));
        setPreset(matrix, 0f);
    }
}
