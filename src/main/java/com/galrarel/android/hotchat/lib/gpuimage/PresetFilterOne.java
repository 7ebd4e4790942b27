package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Preset filter: Warm: reds up, blues down, a little more colour.
 */
public class PresetFilterOne extends BaseFilter {
    public PresetFilterOne(Context context) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(1.1f, 1.0f, 0.88f, 1f);
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(1.15f);
        matrix.postConcat(saturation);
        setPreset(matrix, 0f);
    }
}
