package cn.valnetia.gamemaster.translate;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.HardwareRenderer;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;

/**
 * The phone's screen capture, the device's part that Robolectric lacks. {@link #consent()} is what the system's
 * capture consent hands back when the user accepts: a projection token (a local binder standing for the system's
 * projection). The shadow lets MediaProjection create its virtual display as the platform does and then mirrors the
 * screen into the display's surface, as the compositor does for VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR: every 100 ms it
 * draws the windows the window manager holds (the activities' and the floating ones, in the order they were added)
 * into that surface, until the display is released or the projection stopped.
 */
@Implements(MediaProjection.class)
public class ScreenCaptureDevice {

    private static final long FRAME_MS = 100;

    private static volatile boolean projectionStopped;

    @RealObject
    private MediaProjection realProjection;

    /** The consent result's data when the user accepts the capture. */
    public static Intent consent() {
        Binder token = new Binder();
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "stop":
                            projectionStopped = true;
                            return null;
                        case "canProjectVideo":
                        case "isValid":
                            return true;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? false : type == int.class ? 0 : null;
                    }
                });
        token.attachInterface((IMediaProjection) projection, IMediaProjection.class.getName());
        projectionStopped = false;
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplay display = reflector(ProjectionReflector.class, realProjection)
                .createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler);
        if (display != null && surface != null) {
            mirror(display, surface, width, height);
        }
        return display;
    }

    private static void mirror(VirtualDisplay display, Surface surface, int width, int height) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (projectionStopped || !surface.isValid() || !display.getDisplay().isValid()) {
                    return;
                }
                HardwareRenderer renderer = new HardwareRenderer();
                renderer.setSurface(surface);
                RenderNode node = new RenderNode("mirror");
                node.setPosition(0, 0, width, height);
                RecordingCanvas canvas = node.beginRecording(width, height);
                canvas.drawBitmap(screen(width, height), 0, 0, null);
                node.endRecording();
                renderer.setContentRoot(node);
                renderer.createRenderRequest().setWaitForPresent(true).syncAndDraw();
                renderer.destroy();
                main.postDelayed(this, FRAME_MS);
            }
        });
    }

    /** The screen as the user sees it: each shown window drawn at its place. */
    private static Bitmap screen(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0 || !root.isAttachedToWindow()) {
                continue;
            }
            int x = 0;
            int y = 0;
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams && root.getWidth() < width) {
                x = ((WindowManager.LayoutParams) root.getLayoutParams()).x;
                y = ((WindowManager.LayoutParams) root.getLayoutParams()).y;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    @ForType(MediaProjection.class)
    interface ProjectionReflector {
        @Direct
        VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                VirtualDisplay.Callback callback, Handler handler);
    }
}
