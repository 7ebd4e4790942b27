package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galrarel.android.hotchat.lib.util.BitmapUtils;

import java.io.File;

/**
 * Shows a bitmap through a filter. The filter runs on the CPU (see BaseFilter): setImage, setFilter
 * and requestRender redraw the preview, and saveImage writes the filtered full image as JPEG.
 */
public class GPUImageView extends ImageView {
    private Bitmap source;
    private Bitmap rendered;
    private BaseFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        source = bitmap;
        requestRender();
    }

    public void setFilter(BaseFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public BaseFilter getFilter() {
        return filter;
    }

    /**
     * Redraws the preview with the filter's current tunings.
     */
    public void requestRender() {
        if (source == null) {
            return;
        }
        Bitmap old = rendered;
        rendered = filter == null ? null : filter.apply(source);
        setImageBitmap(rendered == null ? source : rendered);
        if (old != null) {
            old.recycle();
        }
    }

    public void saveImage(String path, final GPUImageEvents.SaveCallback callback) {
        saveImage(path, new GpuImageHelper.OnImageSavedListener() {
            @Override
            public void onImageSaved(Uri uri) {
                callback.onSaveComplete(uri);
            }
        });
    }

    /**
     * Filters the full image and writes it to path on a background thread; the listener is called
     * on the main thread afterwards.
     */
    public void saveImage(final String path, final GpuImageHelper.OnImageSavedListener listener) {
        final Bitmap image = source;
        final BaseFilter currentFilter = filter;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (image == null) {
                    return null;
                }
                Bitmap output = currentFilter == null ? image : currentFilter.apply(image);
                BitmapUtils.saveBitmap(output, path);
                if (output != image) {
                    output.recycle();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (listener != null) {
                    listener.onImageSaved(Uri.fromFile(new File(path)));
                }
            }
        }.execute();
    }
}
