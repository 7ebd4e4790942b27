/*
 * Sets a fixed gain and offset per channel, replacing the whole matrix.
 */
package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Preset filter: Rose: a soft pink cast.
 */
public class PresetFilterTen extends BaseFilter {
    public PresetFilterTen(Context context) {
        ColorMatrix matrix = new ColorMatrix();
        // Mid-grey 128 becomes about (150, 122, 139); white clamps to 255 in red and blue.
        matrix.set(new float[]{
                1.08f, 0, 0, 0, 12,
                0, 0.95f, 0, 0, 0,
                0, 0, 1.02f, 0, 8,
                0, 0, 0, 1, 0});
        setPreset(matrix, 0f);
    }
}
