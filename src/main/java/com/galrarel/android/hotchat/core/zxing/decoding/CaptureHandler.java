/*
 * Drives one scan session between CameraManager and a worker thread. The constructor starts the
 * preview and asks for a frame. The camera delivers that frame to decodeHandler on the "decode"
 * thread, decode posts success or failure back to this main-thread handler, and a failure asks for
 * the next frame. The next frame is requested only after the previous result arrives, so one frame
 * is in flight at a time. The running flag, cleared on the first success or on quit, ends the
 * loop, and quit must be called to stop the worker thread.
 */
package com.galrarel.android.hotchat.core.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galrarel.android.hotchat.core.zxing.activity.CaptureActivity;
import com.galrarel.android.hotchat.core.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scan of CaptureActivity: starts the preview, decodes preview frames one at a time on a
 * worker thread, asks for the next frame after a miss, and hands the first code found to
 * CaptureActivity.handleDecode.
 */
public final class CaptureHandler extends Handler {
    /**
     * DECODE is handled by decodeHandler on the worker thread; the other two come back to this
     * handler on the main looper.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Its hints are set once in the constructor; decodeWithState keeps state between calls, which
     * reset() clears after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // Null or empty formats fall back to QR codes only.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // The camera's one-shot callback posts the frame here as DECODE, with arg1 as width and
        // arg2 as height.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        CameraManager.getInstance().startPreview();
        requestFrame();
    }

    private void requestFrame() {
        CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    /** On the decode thread: a frame in, a DECODE_SUCCEEDED or DECODE_FAILED message out. */
    private void decode(byte[] data, int width, int height) {
        // The frame is read over its full width and height, with no crop and no mirroring, so only
        // its leading luminance plane is used.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            result = null;
        } finally {
            reader.reset();
        }
        if (result != null) {
            // A small thumbnail of the decoded frame is rendered and handed on together with the
            // result.
            int[] pixels = source.renderThumbnail();
            int thumbWidth = source.getThumbnailWidth();
            int thumbHeight = source.getThumbnailHeight();
            Bitmap barcode = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
            obtainMessage(DECODE_SUCCEEDED, new Object[] {result, barcode}).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Results that arrive after a success or after quit are ignored, so handleDecode runs at
        // most once per session.
        if (!running) {
            return;
        }
        switch (message.what) {
            case DECODE_SUCCEEDED:
                running = false;
                Object[] decoded = (Object[]) message.obj;
                activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
                break;
            case DECODE_FAILED:
                requestFrame();
                break;
        }
    }

    /** Stops the preview and the decode thread; messages still on the way are dropped. */
    public void quit() {
        // Cleared first so that a result already on its way is dropped by handleMessage even if
        // removeMessages runs before it is queued.
        running = false;
        CameraManager.getInstance().stopPreview();
        decodeThread.quit();
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
