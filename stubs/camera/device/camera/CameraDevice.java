// Stand-in for the phone's camera (a device): it hands its preview callback the frames it is given
// (give), one frame per request, as a real camera's one-shot preview callback does.
package device.camera;

import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.LinkedList;

public final class CameraDevice {

    /** Receives one preview frame: luminance-first (NV21) bytes of width x height. */
    public interface FrameCallback {
        void onFrame(byte[] data, int width, int height);
    }

    private static final CameraDevice CAMERA = new CameraDevice();
    private static final LinkedList<Object[]> frames = new LinkedList<Object[]>();

    private boolean open;
    private boolean previewing;
    private boolean torch;
    private SurfaceHolder display;
    private FrameCallback pending;

    private CameraDevice() {
    }

    /** Opens the camera; like the real one it can be held by one user at a time. */
    public static CameraDevice open() {
        synchronized (CAMERA) {
            if (CAMERA.open) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            CAMERA.open = true;
            return CAMERA;
        }
    }

    /** A frame seen by the camera; handed to the waiting request, else to the next one. */
    public static void give(byte[] data, int width, int height) {
        FrameCallback callback;
        synchronized (CAMERA) {
            callback = CAMERA.previewing ? CAMERA.pending : null;
            if (callback == null) {
                frames.add(new Object[] { data, width, height });
                return;
            }
            CAMERA.pending = null;
        }
        callback.onFrame(data, width, height);
    }

    public static boolean isOpen() {
        synchronized (CAMERA) {
            return CAMERA.open;
        }
    }

    public synchronized void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (!open) {
            throw new IOException("camera released");
        }
        display = holder;
    }

    public synchronized void startPreview() {
        previewing = open;
    }

    public synchronized void stopPreview() {
        previewing = false;
        pending = null;
    }

    /** Hands the next frame to callback, at once if one is waiting. */
    public void requestFrame(FrameCallback callback) {
        Object[] frame;
        synchronized (this) {
            if (!previewing) {
                return;
            }
            frame = frames.poll();
            if (frame == null) {
                pending = callback;
                return;
            }
        }
        callback.onFrame((byte[]) frame[0], (Integer) frame[1], (Integer) frame[2]);
    }

    public synchronized void setTorch(boolean on) {
        torch = on;
    }

    public synchronized boolean isTorchOn() {
        return torch;
    }

    public synchronized void release() {
        open = false;
        previewing = false;
        torch = false;
        pending = null;
        display = null;
    }
}
