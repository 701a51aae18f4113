// Working replacement for the yzq zxing wrapper's camera manager (not served): opens the device's
// camera on the capture screen's surface, hands preview frames on for decoding and gives the scan
// frame in view coordinates (e) and in the coordinates of the frame data handed on (f).
package com.yzq.zxinglibrary.b;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class c {

    private final Context context;
    private Camera camera;
    /** Screen size in pixels, known once the camera is open. */
    private Point screen;
    /** Preview size as the camera delivers it (landscape on most phones). */
    private Point preview;
    /** The preview is turned a quarter to show upright on a portrait screen. */
    private boolean rotated;
    private Rect framingRect;
    private Rect framingRectInPreview;

    public c(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void open(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("no camera");
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screen = new Point(metrics.widthPixels, metrics.heightPixels);
        rotated = screen.y > screen.x;
        try {
            Camera.Parameters parameters = opened.getParameters();
            Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes(), parameters.getPreviewSize());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            opened.setParameters(parameters);
            Camera.Size set = opened.getParameters().getPreviewSize();
            preview = new Point(set.width, set.height);
            opened.setDisplayOrientation(rotated ? 90 : 0);
            opened.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        camera = opened;
    }

    /** The supported size whose long side comes nearest the screen's long side. */
    private Camera.Size bestPreviewSize(List<Camera.Size> sizes, Camera.Size current) {
        if (sizes == null || sizes.isEmpty()) {
            return current;
        }
        int target = Math.max(screen.x, screen.y);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs(Math.max(size.width, size.height) - target)
                    < Math.abs(Math.max(best.width, best.height) - target)) {
                best = size;
            }
        }
        return best;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void close() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The next preview frame goes to the callback once. */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /** Width and height of the frame data handed on (turned upright where the preview is turned). */
    public synchronized Point frameSize() {
        if (preview == null) {
            return null;
        }
        return rotated ? new Point(preview.y, preview.x) : new Point(preview.x, preview.y);
    }

    public synchronized boolean isRotated() {
        return rotated;
    }

    /** The scan frame on screen: a centred square, five eighths of the screen's short side. */
    public synchronized Rect e() {
        if (framingRect == null && screen != null) {
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The scan frame in the coordinates of the frame data handed on. */
    public synchronized Rect f() {
        if (framingRectInPreview == null) {
            Rect frame = e();
            Point size = frameSize();
            if (frame == null || size == null) {
                return null;
            }
            Rect rect = new Rect(frame);
            rect.left = rect.left * size.x / screen.x;
            rect.right = rect.right * size.x / screen.x;
            rect.top = rect.top * size.y / screen.y;
            rect.bottom = rect.bottom * size.y / screen.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }
}
