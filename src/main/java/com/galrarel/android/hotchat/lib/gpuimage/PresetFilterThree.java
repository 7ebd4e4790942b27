/*
 * Sets saturation to 0 so all three channels get the same grey, with no vignette of its own.
 */
package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Preset filter: Black and white.
 */
public class PresetFilterThree extends BaseFilter {
    public PresetFilterThree(Context context) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        setPreset(matrix, 0f);
    }
}
