/*
 * Scales red down and blue up, with no vignette; mid-grey 128 becomes about (113, 128, 143), and
 * the blue of white clamps to 255.
 */
package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Preset filter: Cool: blues up, reds down.
 */
public class PresetFilterTwo extends BaseFilter {
    public PresetFilterTwo(Context context) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(0.88f, 1.0f, 1.12f, 1f);
        setPreset(matrix, 0f);
    }
}
