/*
 * Runs GpuImageHelper.applyFilter on a generated 20x20 gradient and compares the pixels. The
 * default BaseFilter must leave every pixel as it was. Each of the ten presets must change at
 * least one pixel, and the third preset turns the picture grey. Single tunings must shift
 * brightness, saturation and the vignette. The last test renders through FixedAspectGPUImageView,
 * checks its layout size arithmetic, and saves the filtered picture to a file, waiting for the
 * saved callback.
 */
package com.galrarel.android.hotchat.lib.gpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

/** The photo filters: the plain filter keeps the photo, presets and tunings change it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                // Red rises 8 per column, from 40 to 192. Blue falls 6 per row, from 200 to 86.
                // Green stays at 90 everywhere.
                bitmap.setPixel(x, y, Color.rgb(40 + x * 8, 90, 200 - y * 6));
            }
        }
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] p = new int[bitmap.getWidth() * bitmap.getHeight()];
        // A stride of one bitmap width packs the rows back to back, so the arrays compare pixel by
        // pixel.
        bitmap.getPixels(p, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return p;
    }

    @Test
    public void plainFilterKeepsPixelsAndEveryPresetChangesThem() {
        Bitmap source = photo();
        assertArrayEquals(pixels(source), pixels(GpuImageHelper.applyFilter(new BaseFilter(), source)));

        Context context = RuntimeEnvironment.getApplication();
        BaseFilter[] presets = {new PresetFilterOne(context), new PresetFilterTwo(context),
                new PresetFilterThree(context), new PresetFilterFour(context), new PresetFilterFive(context),
                new PresetFilterSix(context), new PresetFilterSeven(context), new PresetFilterEight(context),
                new PresetFilterNine(context), new PresetFilterTen(context)};
        for (BaseFilter preset : presets) {
            Bitmap result = GpuImageHelper.applyFilter(preset, source);
            assertEquals(20, result.getWidth());
            // The preset's class name is the assertion message, so a failure names the preset that
            // left the photo unchanged.
            assertFalse(preset.getClass().getSimpleName(), Arrays.equals(pixels(source), pixels(result)));
        }
        // presets[2] is PresetFilterThree. Equal channels at (5, 5) mean its output there is grey.
        int gray = GpuImageHelper.applyFilter(presets[2], source).getPixel(5, 5);
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
    }

    @Test
    public void tuningsMoveTheirOwnQuality() {
        Bitmap source = photo();
        // At (10, 10) the source pixel is rgb(120, 90, 140).
        int before = source.getPixel(10, 10);

        BaseFilter brighter = new BaseFilter();
        brighter.setTuning0(100);
        int after = GpuImageHelper.applyFilter(brighter, source).getPixel(10, 10);
        // Tuning 0 at 100 must raise both red and green at that pixel.
        assertTrue(Color.red(after) > Color.red(before) && Color.green(after) > Color.green(before));

        BaseFilter desaturated = new BaseFilter();
        desaturated.setTuning2(0);
        int gray = GpuImageHelper.applyFilter(desaturated, source).getPixel(10, 10);
        // In the source, red 120 and blue 140 differ, so equal channels after tuning 2 at 0 show
        // the colour has been removed.
        assertEquals(Color.red(gray), Color.blue(gray));

        BaseFilter vignette = new BaseFilter();
        vignette.setTuning6(100);
        Bitmap framed = GpuImageHelper.applyFilter(vignette, source);
        // Green is 90 across the whole source, so any change in green comes from the vignette. The
        // corner must darken while the centre keeps its value.
        assertTrue(Color.green(framed.getPixel(0, 0)) < Color.green(source.getPixel(0, 0)));
        assertEquals(Color.green(source.getPixel(10, 10)), Color.green(framed.getPixel(10, 10)));
    }

    @Test
    public void viewSavesTheFilteredImage() throws Exception {
        FixedAspectGPUImageView view = new FixedAspectGPUImageView(RuntimeEnvironment.getApplication());
        // With these inputs, the 2:1 ratio of 1000 to 500 applied to a width of 300 gives a height
        // of 150.
        assertArrayEquals(new int[]{300, 150}, view.calculateLayoutSize(300, 400, 1000, 500));
        view.setImage(photo());
        view.setFilter(new PresetFilterThree(RuntimeEnvironment.getApplication()));

        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        final Uri[] saved = new Uri[1];
        // The callback receives the saved file's Uri; the one-slot array hands it to the test
        // thread.
        view.saveImage(file.getPath(), new GpuImageHelper.OnImageSavedListener() {
            @Override
            public void onImageSaved(Uri uri) {
                saved[0] = uri;
            }
        });
        // Polls up to 200 rounds of 20 ms, idling the main looper so the callback can be
        // delivered.
        for (int i = 0; i < 200 && saved[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Uri.fromFile(file), saved[0]);
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(written);
        int pixel = written.getPixel(5, 5);
        // PresetFilterThree gives grey, but JPEG compression can shift channels a little, hence
        // the tolerance of 8 instead of strict equality.
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
    }
}
