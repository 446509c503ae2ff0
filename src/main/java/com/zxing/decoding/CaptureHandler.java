/*
 * Decodes barcodes from camera preview frames in a loop. This handler runs on the main looper
 * while a second looper thread does the decoding. A frame request sends the frame bytes to
 * decodeHandler, decode posts success or failure back here, and a failure requests the next frame.
 * The State field gates the loop: only PREVIEW lets a result reach the screen or a new frame be
 * requested. restartPreview resumes scanning after a result, and quit stops the decode thread.
 */
package com.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norsato.zuoche.ui.ScanActivity;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: asks the camera for preview frames, decodes each on a decode thread and hands the
 * first result to the scan screen. A frame with no code leads to a request for the next one.
 */
public final class CaptureHandler extends Handler {

    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;
    static final int QUIT = 4;

    /**
     * PREVIEW means a scan is running, and SUCCESS means a result was delivered and frames have
     * stopped. DONE is set by quit, and no method moves the state out of it.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private State state;

    public CaptureHandler(ScanActivity activity, Vector decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // No formats, or an empty set, falls back to a fixed list: QR, Data Matrix and five linear
        // formats.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
                    BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.UPC_A, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == QUIT) {
                    // Quitting the looper ends the decode thread, which quit then waits for.
                    getLooper().quit();
                }
            }
        };
        // Starting at SUCCESS lets restartPreviewAndDecode pass its check, switch to PREVIEW,
        // request the first frame and draw the viewfinder.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    /** Decodes one frame on the decode thread and reports back to this handler. */
    void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is decoded: the crop starts at 0,0 with the full width and height,
            // with no flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } catch (IllegalArgumentException e) {
            // a frame smaller than it says
        } finally {
            // reset runs after every frame, whether it was decoded or not, before the next frame
            // arrives.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            // Only the first result while scanning reaches the screen; the switch to SUCCESS makes
            // later results and the failure loop stop.
            if (state == State.PREVIEW) {
                state = State.SUCCESS;
                activity.handleDecodeResult((Result) message.obj);
            }
        } else if (message.what == DECODE_FAILED) {
            if (state == State.PREVIEW) {
                // Each failed frame asks for one more frame, which keeps the scan loop going.
                CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            }
        }
    }

    /** Scans again after a result the screen could not use. */
    public void restartPreview() {
        restartPreviewAndDecode();
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            activity.drawViewfinder();
        }
    }

    public void quit() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        // QUIT is queued behind any frame already waiting, and the join then waits at most 500 ms
        // for the thread to end.
        decodeHandler.obtainMessage(QUIT).sendToTarget();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Results posted while the thread was stopping are dropped; in state DONE they would be
        // ignored anyway.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
