package com.galrarel.android.hotchat.lib.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * A photo filter with nine tunings, each 0..100, applied to a Bitmap on the CPU (the app's GL
 * renderer is not part of this tree, so the work is done with android.graphics.ColorMatrix and
 * pixel arrays). Tunings 0-5 are neutral at 50: brightness, contrast, saturation, warmth, tint,
 * exposure. Tunings 6-8 are off at 0: vignette, sharpen, fade. The plain BaseFilter has no preset
 * of its own, so with neutral tunings it leaves the pixels as they are; the preset filters set a
 * colour matrix and a vignette that come before the tunings.
 */
public class BaseFilter {
    private int[] tunings = new int[]{50, 50, 50, 50, 50, 50, 0, 0, 0};
    private ColorMatrix presetMatrix = new ColorMatrix();
    private float presetVignette;

    public BaseFilter() {
    }

    /**
     * Sets this filter's own look: a colour matrix and a vignette strength from 0 to 1.
     */
    protected void setPreset(ColorMatrix matrix, float vignette) {
        presetMatrix = matrix;
        presetVignette = vignette;
    }

    /**
     * Returns a new bitmap of the same size with the preset and the tunings applied. The source is
     * left unchanged.
     */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        float[] m = buildColorMatrix().getArray();
        float vignette = Math.min(1f, presetVignette + tunings[6] / 100f);
        float sharpen = tunings[7] / 100f;
        float fade = tunings[8] / 100f * 0.4f;
        float cx = width / 2f;
        float cy = height / 2f;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int color = pixels[i];
                int a = color >>> 24;
                float r = (color >> 16) & 0xff;
                float g = (color >> 8) & 0xff;
                float b = color & 0xff;
                float nr = m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4];
                float ng = m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9];
                float nb = m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14];
                if (vignette > 0) {
                    float dx = (x - cx) / cx;
                    float dy = (y - cy) / cy;
                    float factor = 1f - vignette * 0.8f * (dx * dx + dy * dy) / 2f;
                    nr *= factor;
                    ng *= factor;
                    nb *= factor;
                }
                if (fade > 0) {
                    nr += (128 - nr) * fade;
                    ng += (128 - ng) * fade;
                    nb += (128 - nb) * fade;
                }
                pixels[i] = (a << 24) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
            }
        }
        if (sharpen > 0) {
            pixels = sharpen(pixels, width, height, sharpen);
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * The preset followed by brightness, contrast, saturation, warmth, tint and exposure.
     */
    private ColorMatrix buildColorMatrix() {
        ColorMatrix matrix = new ColorMatrix(presetMatrix);

        float brightness = (tunings[0] - 50) / 50f * 80f;
        matrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0}));

        float contrast = 1f + (tunings[1] - 50) / 50f * 0.6f;
        float shift = 128f * (1f - contrast);
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, shift,
                0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift,
                0, 0, 0, 1, 0}));

        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(tunings[2] / 50f);
        matrix.postConcat(saturation);

        float warmth = (tunings[3] - 50) / 50f * 30f;
        float tint = (tunings[4] - 50) / 50f * 30f;
        matrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, warmth + tint / 2,
                0, 1, 0, 0, -tint,
                0, 0, 1, 0, -warmth + tint / 2,
                0, 0, 0, 1, 0}));

        float exposure = (float) Math.pow(2, (tunings[5] - 50) / 50f);
        ColorMatrix scale = new ColorMatrix();
        scale.setScale(exposure, exposure, exposure, 1);
        matrix.postConcat(scale);
        return matrix;
    }

    /**
     * Adds amount times the difference between each pixel and the mean of its 3x3 neighbourhood.
     * Edge pixels stay as they are.
     */
    private static int[] sharpen(int[] pixels, int width, int height, float amount) {
        int[] out = pixels.clone();
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                int color = pixels[i];
                int result = color & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int sum = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            sum += (pixels[i + dy * width + dx] >> shift) & 0xff;
                        }
                    }
                    int value = (color >> shift) & 0xff;
                    result |= clamp(value + amount * 2f * (value - sum / 9f)) << shift;
                }
                out[i] = result;
            }
        }
        return out;
    }

    private static int clamp(float value) {
        int v = Math.round(value);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    public int getTuning0() {
        return tunings[0];
    }

    public void setTuning0(int value) {
        tunings[0] = value;
    }

    public int getTuning1() {
        return tunings[1];
    }

    public void setTuning1(int value) {
        tunings[1] = value;
    }

    public int getTuning2() {
        return tunings[2];
    }

    public void setTuning2(int value) {
        tunings[2] = value;
    }

    public int getTuning3() {
        return tunings[3];
    }

    public void setTuning3(int value) {
        tunings[3] = value;
    }

    public int getTuning4() {
        return tunings[4];
    }

    public void setTuning4(int value) {
        tunings[4] = value;
    }

    public int getTuning5() {
        return tunings[5];
    }

    public void setTuning5(int value) {
        tunings[5] = value;
    }

    public int getTuning6() {
        return tunings[6];
    }

    public void setTuning6(int value) {
        tunings[6] = value;
    }

    public int getTuning7() {
        return tunings[7];
    }

    public void setTuning7(int value) {
        tunings[7] = value;
    }

    public int getTuning8() {
        return tunings[8];
    }

    public void setTuning8(int value) {
        tunings[8] = value;
    }
}
