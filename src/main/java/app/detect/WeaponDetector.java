package app.detect;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import com.ixvivel.game.util.DebugLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The input server's screen detector. The screen is mirrored into an ImageReader through a virtual
 * display (the privileged host's capture path); ImageQueueListener keeps the newest frame. A touch
 * on the game's HUD (TouchHandleTask) releases a frame: the worker skips frameDelay more frames, so
 * the game has redrawn, and runs the detector on the regions: the sight region decides aiming
 * (sight on), the squat and prone regions the figure.
 */
public final class WeaponDetector {

    private static WeaponDetector instance;

    public final BlockingQueue<Image> imageQueue = new LinkedBlockingQueue<>();
    public final ActionBroadcaster broadcaster;
    public final Object lock = new Object();
    public Detector detector = new SightDetector();
    /** Capture runs, so the HUD zones count. */
    public boolean capturing;
    /** The game has a bag region to read. */
    public boolean hasSource;
    /** The sight is on, as last detected. */
    public boolean aiming;
    /** The sight chooser is shown. */
    public boolean canDetect;
    /** 0 standing, 1 squat, 2 prone, as last detected. */
    public int figure;
    public Rect anchor, kneeRect, hudRect, bagRegion, bottomRect, scopeRect, muzzleRect;
    public final Rect[] detectRects = new Rect[2];
    /** Zones of the mapped keys; a touch on one re-detects while aiming. */
    public final List<Rect> aimZones = new ArrayList<>();

    private final ExecutorService touchExecutor = Executors.newSingleThreadExecutor();
    private int frameDelay;
    private boolean released;
    private ImageReader reader;
    private VirtualDisplay display;
    private HandlerThread thread;
    private Thread worker;

    private WeaponDetector(ActionBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    public static synchronized WeaponDetector getInstance() {
        if (instance == null) {
            instance = new WeaponDetector(ActionBroadcaster.getInstance());
        }
        return instance;
    }

    /** Regions in screen pixels (null = none): sight, squat, prone, bag, sight chooser, left and right probe. */
    public void setRegions(Rect sight, Rect squat, Rect prone, Rect bag, Rect chooser, Rect probeLeft, Rect probeRight) {
        synchronized (lock) {
            scopeRect = sight;
            kneeRect = squat;
            hudRect = prone;
            bagRegion = bag;
            bottomRect = chooser;
            detectRects[0] = probeLeft;
            detectRects[1] = probeRight;
            hasSource = bag != null;
            canDetect = chooser != null;
        }
    }

    /** Starts mirroring the screen into the reader and the detection worker. */
    public void start(Context context) {
        synchronized (lock) {
            if (capturing) {
                return;
            }
            DisplayMetrics m = context.getResources().getDisplayMetrics();
            int width = Math.max(m.widthPixels, m.heightPixels);
            int height = Math.min(m.widthPixels, m.heightPixels);
            thread = new HandlerThread("capture");
            thread.start();
            // The worker may hold one image while the listener takes the next (see ImageQueueListener).
            reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3);
            reader.setOnImageAvailableListener(new ImageQueueListener(this), new Handler(thread.getLooper()));
            display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).createVirtualDisplay("detector",
                    width, height, m.densityDpi, reader.getSurface(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR);
            capturing = true;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "detector");
            worker.start();
        }
    }

    public void stop() {
        synchronized (lock) {
            if (!capturing) {
                return;
            }
            capturing = false;
            worker.interrupt();
            if (display != null) {
                display.release();
            }
            reader.close();
            thread.quitSafely();
        }
        Image img;
        while ((img = imageQueue.poll()) != null) img.close();
    }

    /** The capture is running. */
    public boolean isDriverReady() {
        return capturing;
    }

    public void setFrameDelay(int frames) {
        frameDelay = frames;
    }

    /** Lets the worker detect on the frame frameDelay frames from now. Called under lock. */
    public void releaseFrame() {
        released = true;
    }

    public boolean containsTouch(float x, float y) {
        for (Rect zone : aimZones) {
            if (zone.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    /** A touch the server sees (a MotionEvent action at screen x, y). */
    public void onTouch(int action, float x, float y) {
        touchExecutor.submit(new TouchHandleTask(this, action, x, y));
    }

    private void work() {
        while (!Thread.currentThread().isInterrupted()) {
            Image image;
            try {
                image = imageQueue.poll(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (image == null) {
                continue;
            }
            try {
                Rect sight, squat, prone;
                synchronized (lock) {
                    if (!released || frameDelay-- > 0) {
                        continue;
                    }
                    released = false;
                    sight = scopeRect;
                    squat = kneeRect;
                    prone = hudRect;
                }
                detect(image, sight, squat, prone);
            } catch (RuntimeException e) {
                DebugLog.error("detect exception", e);
            } finally {
                image.close();
            }
        }
    }

    private void detect(Image image, Rect sight, Rect squat, Rect prone) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] frame = toArgb(image.getPlanes()[0], width, height);
        boolean sightOn = isShown(frame, width, height, sight, -1);
        int posture = isShown(frame, width, height, squat, 0) ? 1 : isShown(frame, width, height, prone, 1) ? 2 : 0;
        synchronized (lock) {
            aiming = sightOn;
            figure = posture;
        }
    }

    /** Whether the detector finds its mark in region: the sight for type -1, else figure type. */
    private boolean isShown(int[] frame, int width, int height, Rect region, int type) {
        Rect r = new Rect(0, 0, width, height);
        if (region == null || !r.intersect(region)) {
            return false;
        }
        int[] crop = new int[r.width() * r.height()];
        for (int y = 0; y < r.height(); y++) {
            System.arraycopy(frame, (r.top + y) * width + r.left, crop, y * r.width(), r.width());
        }
        return type < 0 ? detector.detectSight(crop, r.width(), r.height(), detector.getThreshold(), false) != null
                : detector.detectFigure(crop, r.width(), r.height(), detector.getThreshold(), type, false) != null;
    }

    /** RGBA_8888 plane to row-major ARGB. */
    private static int[] toArgb(Image.Plane plane, int width, int height) {
        ByteBuffer buf = plane.getBuffer();
        int pixelStride = plane.getPixelStride();
        int rowStride = plane.getRowStride();
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * rowStride + x * pixelStride;
                out[y * width + x] = (buf.get(i + 3) & 0xFF) << 24 | (buf.get(i) & 0xFF) << 16 | (buf.get(i + 1) & 0xFF) << 8 | buf.get(i + 2) & 0xFF;
            }
        }
        return out;
    }
}
