// Working replacement for the yzq zxing wrapper's capture screen base (not served): opens the
// device's camera once the subclass's checks pass (g), shows the preview on its surface (c) under
// its viewfinder (d), and hands preview frames to zxing core until a code is read, which goes to
// a(String). The scan config comes in the "zxingConfig" extra (field b).
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yzq.zxinglibrary.a.a_2;
import com.yzq.zxinglibrary.b.c;

import java.io.IOException;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public abstract class CaptureActivityBase extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
        Camera.PreviewCallback {

    /** The scan config from the "zxingConfig" extra (defaults when none). */
    protected a_2 b;

    private c cameraManager;
    private boolean hasSurface;
    /** The subclass's checks passed on the last resume; the camera may open. */
    private boolean scanning;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();

    /** Layout of the screen. */
    protected abstract int a();

    /** Finds the views once the layout is set. */
    protected abstract void b();

    /** The surface the preview shows on. */
    protected abstract SurfaceView c();

    /** The viewfinder drawn over the preview. */
    public abstract com.yzq.zxinglibrary.view.a_2 d();

    /** The camera preview has started. */
    protected abstract void e();

    /** The camera has been closed. */
    protected abstract void f();

    /** Checks before the camera opens on each resume; false keeps it closed. */
    protected abstract boolean g();

    /** The camera could not be opened. */
    protected abstract void h();

    /** A code was read. */
    protected abstract void a(String result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable extra = getIntent().getSerializableExtra("zxingConfig");
        b = extra instanceof a_2 ? (a_2) extra : new a_2();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        Set<BarcodeFormat> formats = b.f() ? EnumSet.allOf(BarcodeFormat.class) : EnumSet.of(BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        setContentView(a());
        b();
        cameraManager = new c(this);
        d().setCameraManager(cameraManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanning = g();
        if (!scanning) {
            return;
        }
        decodeThread = new HandlerThread("scan-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = c().getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        boolean wasOpen = cameraManager.isOpen();
        scanning = false;
        cameraManager.close();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        if (!hasSurface) {
            c().getHolder().removeCallback(this);
        }
        if (wasOpen) {
            f();
        }
        super.onPause();
    }

    private void openCamera(SurfaceHolder holder) {
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.open(holder);
            cameraManager.startPreview();
        } catch (IOException | RuntimeException e) {
            cameraManager.close();
            h();
            return;
        }
        d().b();
        e();
        cameraManager.requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Handler handler = decodeHandler;
        if (!scanning || handler == null) {
            return;
        }
        final Point size = cameraManager.frameSize();
        final Rect rect = cameraManager.f();
        final boolean rotated = cameraManager.isRotated();
        handler.post(() -> {
            final String text = decode(data, size, rect, rotated);
            mainHandler.post(() -> {
                if (!scanning) {
                    return;
                }
                if (text == null) {
                    cameraManager.requestPreviewFrame(this);
                } else {
                    scanning = false;
                    onRead();
                    d().a();
                    a(text);
                }
            });
        });
    }

    /** Reads a code inside the scan frame of one NV21 preview frame; null when none is found. */
    private String decode(byte[] data, Point size, Rect rect, boolean rotated) {
        if (data == null || size == null || rect == null || data.length < size.x * size.y) {
            return null;
        }
        byte[] luminance = rotated ? rotate(data, size.y, size.x) : data;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, size.x, size.y,
                rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** The luminance plane of a width x height frame turned a quarter clockwise. */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return out;
    }

    private void onRead() {
        if (b.d()) {
            new ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (b.e()) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            try {
                if (vibrator != null) {
                    vibrator.vibrate(200);
                }
            } catch (SecurityException ignored) {
                // the app does not hold the vibrate permission
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (scanning) {
                openCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
