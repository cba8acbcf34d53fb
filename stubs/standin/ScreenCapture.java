/*
 * Shadows ImageReader so a bitmap passed to post reaches every reader with a listener as one
 * RGBA_8888 frame, kept until acquireLatestImage takes it.
 */
package standin;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for screen capture, a host these machines lack: it replaces the compositor that fills
 * the detector's ImageReader from a mirrored virtual display (MediaProjection on a phone). A
 * Robolectric shadow of ImageReader (use @Config(shadows = ScreenCapture.class)): post(frame) hands
 * a frame the test drew to every open reader as an RGBA_8888 image and calls its listener.
 */
@Implements(ImageReader.class)
public class ScreenCapture {

    private static final List<ScreenCapture> open = new CopyOnWriteArrayList<>();

    @RealObject
    private ImageReader reader;
    private ImageReader.OnImageAvailableListener listener;
    private Handler handler;
    private Frame latest;

    /** Shows frame on the screen; returns how many readers got it. */
    public static int post(Bitmap frame) {
        for (final ScreenCapture capture : open) {
            synchronized (capture) {
                if (capture.latest != null) {
                    capture.latest.close();
                }
                capture.latest = new Frame(frame);
            }
            capture.handler.post(new Runnable() {
                @Override
                public void run() {
                    capture.listener.onImageAvailable(capture.reader);
                }
            });
        }
        return open.size();
    }

    @Implementation
    protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
        open.add(this);
    }

    @Implementation
    protected Surface getSurface() {
        // Unlike the real ImageReader, which returns the Surface that producers draw into, this
        // stub returns null.
        return null;
    }

    @Implementation
    protected synchronized Image acquireLatestImage() {
        Frame frame = latest;
        latest = null;
        return frame;
    }

    @Implementation
    protected void close() {
        // This only stops further posts; the real close also closes the images the reader handed
        // out.
        open.remove(this);
    }

    /** One RGBA_8888 image of the posted bitmap. */
    static final class Frame extends Image {
        private final int width;
        private final int height;
        private final Plane plane;

        Frame(Bitmap bitmap) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            final ByteBuffer buf = ByteBuffer.allocate(width * height * 4);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = bitmap.getPixel(x, y);
                    buf.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
                }
            }
            plane = new Plane() {
                @Override
                public int getRowStride() {
                    return width * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buf;
                }
            };
        }

        @Override
        public int getFormat() {
            return android.graphics.PixelFormat.RGBA_8888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{plane};
        }

        @Override
        public void close() {
        }
    }
}
