/*
 * Mutes colour to 0.7 saturation, then scales each channel down and adds an offset.
 */
package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Preset filter: Vintage: muted colour with lifted blacks.
 */
public class PresetFilterSix extends BaseFilter {
    public PresetFilterSix(Context context) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.7f);
        // Before the tunings, black becomes (30, 28, 24) and white about (247, 237, 215), so no
        // pixel reaches pure black or white.
        matrix.postConcat(new ColorMatrix(new float[]{
                0.85f, 0, 0, 0, 30,
                0, 0.82f, 0, 0, 28,
                0, 0, 0.75f, 0, 24,
                0, 0, 0, 1, 0}));
        setPreset(matrix, 0f);
    }
}
