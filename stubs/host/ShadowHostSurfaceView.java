package host;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the device's display surface (a host part), registered in robolectric.properties.
 * Robolectric's own SurfaceView holder has no surface and fires no callback; this one draws into a
 * Bitmap of the view's size, hands out a valid Surface, calls surfaceCreated and surfaceChanged
 * once the view is attached and laid out or its activity started again, and surfaceDestroyed when
 * it is detached or its activity stopped.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {

    private HostHolder holder;

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            holder = new HostHolder();
            realView.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> holder.layOut(r - l, b - t));
            realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    holder.layOut(v.getWidth(), v.getHeight());
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    holder.destroy();
                }
            });
            // an activity's window is hidden while it is stopped, and its surface is gone then
            if (realView.getContext() instanceof Activity) {
                ((Activity) realView.getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStarted(Activity activity) {
                        holder.layOut(realView.getWidth(), realView.getHeight());
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        holder.destroy();
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle state) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
            }
        }
        return holder;
    }

    /** What the surface shows now; null before the first layout. */
    public Bitmap getScreen() {
        return holder == null ? null : holder.bitmap;
    }

    class HostHolder implements SurfaceHolder {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private volatile Bitmap bitmap;
        private volatile Surface surface;
        private ImageReader reader;

        void layOut(int width, int height) {
            if (width <= 0 || height <= 0) return;
            if (surface != null && bitmap.getWidth() == width && bitmap.getHeight() == height) return;
            boolean created = surface != null;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (!created) {
                reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                surface = reader.getSurface();
                for (Callback callback : callbacks) callback.surfaceCreated(this);
            }
            for (Callback callback : callbacks) callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
        }

        void destroy() {
            if (surface == null) return;
            for (Callback callback : callbacks) callback.surfaceDestroyed(this);
            reader.close();
            surface = null;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            // Always false, whereas a device's holder answers true while surfaceCreated is
            // running.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        /**
         * Ignored: the bitmap always takes the laid-out size, whereas on Android a fixed size sets
         * the buffer size.
         */
        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            // Gives a canvas on the last bitmap even after surfaceDestroyed, since destroy keeps
            // the bitmap, whereas Android returns null while no surface exists.
            return bitmap == null ? null : new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        /**
         * Posts nothing: drawing has already gone straight into the bitmap that getScreen returns.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public Surface getSurface() {
            Surface current = surface;
            // after surfaceDestroyed the surface is gone, as on a device
            return current != null ? current : new Surface();
        }
    }
}
