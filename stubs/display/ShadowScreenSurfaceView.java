// Stand-in for a device's display, which Robolectric does not have: a shadow of SurfaceView whose
// holder gives a valid Surface and a Canvas over a Bitmap of the screen's size. Posting a frame
// keeps a copy for whoever waits for it, and holds the drawing thread to 60 frames a second.
package taltatec.futbolista;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
    private static Bitmap frame;
    private static int posted;
    private static boolean wanted;
    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        private Surface surface;
        private Bitmap screen;

        @Override
        public Surface getSurface() {
            if (surface == null) {
                surface = ImageReader.newInstance(8, 8, PixelFormat.RGBA_8888, 1).getSurface();
            }
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            if (screen == null) {
                DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
                screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,
                        Bitmap.Config.ARGB_8888);
            }
            return new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (ShadowScreenSurfaceView.class) {
                if (wanted) {
                    frame = screen.copy(Bitmap.Config.ARGB_8888, false);
                    wanted = false;
                    posted++;
                    ShadowScreenSurfaceView.class.notifyAll();
                }
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Waits up to five seconds for the next frame that the game posts, and returns it. */
    public static synchronized Bitmap nextFrame() throws InterruptedException {
        int seen = posted;
        wanted = true;
        long end = System.currentTimeMillis() + 5000;
        while (posted == seen && System.currentTimeMillis() < end) {
            ShadowScreenSurfaceView.class.wait(100);
        }
        if (posted == seen) {
            throw new AssertionError("no frame posted");
        }
        return frame;
    }
}
