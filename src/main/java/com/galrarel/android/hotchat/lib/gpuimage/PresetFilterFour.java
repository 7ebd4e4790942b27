/*
 * Replaces the whole matrix with fixed sepia weights, so each output channel mixes red, green and
 * blue.
 */
package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Preset filter: Sepia.
 */
public class PresetFilterFour extends BaseFilter {
    public PresetFilterFour(Context context) {
        ColorMatrix matrix = new ColorMatrix();
        // White maps to about 344.5, 306.8 and 238.9, so BaseFilter clamps red and green to 255.
        matrix.set(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
        setPreset(matrix, 0f);
    }
}
