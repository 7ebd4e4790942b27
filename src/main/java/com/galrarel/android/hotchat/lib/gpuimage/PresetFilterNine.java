/*
 * Lowers red and lifts green and blue, each with its own offset.
 */
package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Preset filter: Teal: cyan shadows, less red.
 */
public class PresetFilterNine extends BaseFilter {
    public PresetFilterNine(Context context) {
        ColorMatrix matrix = new ColorMatrix();
        // Black becomes (0, 6, 12), and mid-grey 128 becomes about (109, 140, 155).
        matrix.set(new float[]{
                0.85f, 0, 0, 0, 0,
                0, 1.05f, 0, 0, 6,
                0, 0, 1.12f, 0, 12,
                0, 0, 0, 1, 0});
        setPreset(matrix, 0f);
    }
}
