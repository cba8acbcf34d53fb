package app.detect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.MotionEvent;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The input server's screen detector. The screen is mirrored into an ImageReader through a virtual
 * display (the privileged host's capture path); ImageQueueListener keeps the newest frame, which the
 * worker reads at the saved detect rate (frames a second). A touch
 * on the game's HUD (TouchHandleTask) releases a frame: the worker skips frameDelay more frames, so
 * the game has redrawn, and runs the detector on the regions: the sight region decides aiming
 * (sight on), the squat and prone regions the figure, the reload region whether the magazine is
 * empty, the fire-mode switch which side is lit, and the bag (while its title shows) the items of
 * both weapon slots, by their icon hashes. In adjust mode (the calibration window) every frame is
 * read and the bag title is broadcast.
 */
public final class WeaponDetector {

    private static WeaponDetector instance;
    /** Frames read a second while the detect settings keep no "detect_rate". */
    public static final float DEFAULT_DETECT_RATE = 10f;

    public final BlockingQueue<Image> imageQueue = new LinkedBlockingQueue<>();
    public final ActionBroadcaster broadcaster;
    public final Object lock = new Object();
    public Detector detector = new SightDetector();
    /** Capture runs, so the HUD zones count. */
    public boolean capturing;
    /** The game has a bag region to read. */
    public boolean hasBag;
    /** The sight is on, as last detected. */
    public boolean aiming;
    /** The sight chooser is shown. */
    public boolean chooserShown;
    /** 0 standing, 1 squat, 2 prone, as last detected. */
    public int figure;
    public Rect anchor, squatRect, proneRect, bagRegion, chooserRect, scopeRect, muzzleRect;
    public final Rect[] detectRects = new Rect[2];
    /** Zones of the mapped keys; a touch on one re-detects while aiming. */
    public final List<Rect> aimZones = new ArrayList<>();
    /** The reload prompt and the fire-mode switch, in screen pixels (null = none). */
    public Rect reloadRect, fireModeRect;
    /** The magazine is empty, as last detected. */
    public boolean reloading;
    /** 0 the switch's left side is lit, 1 the right, -1 without a switch region. */
    public int fireMode = -1;
    /** Adjust mode: every frame is read, the bag title broadcast. */
    public boolean adjusting;
    /** The frames the worker read in the last whole second. */
    public volatile int fps;

    /** A slot's items as the client reads them (sight, butt, grip, muzzle, -, weapon): their HashInfo index. */
    private static final int[] FIELDS = {0, 5, 3, 2, -1, 7};
    /** Differing bits up to which two icon hashes count as the same icon. */
    private static final int HASH_TOLERANCE = 5;
    private final Detector iconDetector = new SightDetector();
    private final Detector bulletDetector = new BulletDetector();
    private final Detector switchDetector = new ThresholdDetector();
    private Context context;

    private final ExecutorService touchExecutor = Executors.newSingleThreadExecutor();
    private int frameDelay;
    private boolean released;
    private ImageReader reader;
    private VirtualDisplay display;
    private HandlerThread thread;
    private Thread worker;
    /** Pause before each frame read, from the saved detect rate (frames a second). */
    private long readInterval;
    /** Times of the key presses (touch downs) the server saw. */
    private final ArrayDeque<Long> presses = new ArrayDeque<>();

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
            squatRect = squat;
            proneRect = prone;
            bagRegion = bag;
            chooserRect = chooser;
            detectRects[0] = probeLeft;
            detectRects[1] = probeRight;
            hasBag = bag != null;
            chooserShown = chooser != null;
        }
    }

    /** Starts mirroring the screen into the reader and the detection worker. */
    public void start(Context context) {
        synchronized (lock) {
            if (capturing) {
                return;
            }
            this.context = context;
            DisplayMetrics m = context.getResources().getDisplayMetrics();
            int width = Math.max(m.widthPixels, m.heightPixels);
            int height = Math.min(m.widthPixels, m.heightPixels);
            readInterval = Math.round(1000f / GameSettings.getInstance().preferences.getFloat("detect_rate", DEFAULT_DETECT_RATE));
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

    /** Turns adjust mode on or off (server request 27); the client's detector state follows (1 = adjusting). */
    public void setAdjust(boolean on) {
        synchronized (lock) {
            adjusting = on;
        }
        report(null, null, null, on ? 1 : 0);
    }

    /** A touch the server sees (a MotionEvent action at screen x, y). */
    public void onTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            synchronized (presses) {
                presses.add(System.currentTimeMillis());
            }
        }
        touchExecutor.submit(new TouchHandleTask(this, action, x, y));
    }

    /** Key presses in the last minute. */
    public int getApm() {
        synchronized (presses) {
            while (!presses.isEmpty() && presses.peekFirst() < System.currentTimeMillis() - 60000L) {
                presses.pollFirst();
            }
            return presses.size();
        }
    }

    private void work() {
        long second = System.currentTimeMillis();
        int frames = 0;
        while (!Thread.currentThread().isInterrupted()) {
            Image image;
            try {
                Thread.sleep(readInterval);
                image = imageQueue.poll(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (System.currentTimeMillis() - second >= 1000L) {
                fps = frames;
                frames = 0;
                second = System.currentTimeMillis();
            }
            if (image == null) {
                continue;
            }
            frames++;
            try {
                Rect sight, squat, prone, reload, fire, bag;
                boolean adjust;
                synchronized (lock) {
                    if (!adjusting && (!released || frameDelay-- > 0)) {
                        continue;
                    }
                    released = false;
                    sight = scopeRect;
                    squat = squatRect;
                    prone = proneRect;
                    reload = reloadRect;
                    fire = fireModeRect;
                    bag = hasBag ? bagRegion : null;
                    adjust = adjusting;
                }
                int width = image.getWidth();
                int height = image.getHeight();
                int[] frame = toArgb(image.getPlanes()[0], width, height);
                detect(frame, width, height, sight, squat, prone, reload, fire);
                if (bag != null) {
                    readBag(frame, width, height, bag, adjust);
                }
            } catch (RuntimeException e) {
                DebugLog.error("detect exception", e);
            } finally {
                image.close();
            }
        }
    }

    private void detect(int[] frame, int width, int height, Rect sight, Rect squat, Rect prone, Rect reload, Rect fire) {
        boolean sightOn = isShown(frame, width, height, sight, -1);
        int posture = isShown(frame, width, height, squat, 0) ? 1 : isShown(frame, width, height, prone, 1) ? 2 : 0;
        Rect r = new Rect();
        int[] crop = crop(frame, width, height, reload, r);
        boolean empty = crop != null && bulletDetector.isMatch(crop, r.width(), r.height(), new Rect(0, 0, r.width(), r.height()));
        crop = crop(frame, width, height, fire, r);
        int mode = crop == null ? -1 : switchDetector.findIndex(crop, r.width(), r.height(), new Rect(0, 0, r.width(), r.height()));
        synchronized (lock) {
            aiming = sightOn;
            figure = posture;
            reloading = empty;
            fireMode = mode;
        }
    }

    /**
     * The bag's title hash goes out as BAG_TITLE in adjust mode. While the title is the saved one
     * (or none is saved), each slot of the best-matching bag is read: per item its index (the
     * calibrated entry its icon hash matches, -1 none; for the weapon, that entry's weapon id), its
     * rect and its hash, reported to the client.
     */
    private void readBag(int[] frame, int width, int height, Rect bag, boolean adjust) {
        String title = iconHash(frame, width, height, bag);
        if (adjust && context != null) {
            context.sendBroadcast(new Intent("com.ixvivel.input.api.action.BAG_TITLE").putExtra("com.ixvivel.input.api.extra.BAG_TITLE", title));
        }
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        WeaponConfig config = client.config;
        WeaponConfig.BagInfo[] bags = config == null ? null : config.bags;
        if (bags == null || title.isEmpty() || !TextUtils.isEmpty(config.bagTitle) && !matches(config.bagTitle, title)) {
            return;
        }
        int offset = client.getOffsetValue();
        String[][] best = null;
        int bestCount = -1;
        for (WeaponConfig.BagInfo info : bags) {
            String[][] data = new String[3][2];
            int count = 0;
            for (int s = 0; s < 2; s++) {
                WeaponConfig.HashInfo[] slot = s == 0 ? info.first : info.second;
                String[] items = new String[FIELDS.length], rects = new String[FIELDS.length], hashes = new String[FIELDS.length];
                for (int f = 0; f < FIELDS.length; f++) {
                    WeaponConfig.HashInfo h = slot == null || FIELDS[f] < 0 || FIELDS[f] >= slot.length ? null : slot[FIELDS[f]];
                    Rect r = h == null || h.position == null ? null : new Rect(h.position);
                    if (r != null) {
                        r.offset(offset, 0);
                        if (h.mode2Factor > 0) {
                            r.offsetTo(r.left, Math.round(r.top * h.mode2Factor));
                        }
                    }
                    hashes[f] = r == null ? "" : iconHash(frame, width, height, r);
                    int index = hashes[f].isEmpty() ? -1 : find(h.hash, hashes[f]);
                    count += index >= 0 ? 1 : 0;
                    // the weapon's entries follow the weapon table
                    if (FIELDS[f] == 7 && index >= 0) {
                        index = index < config.weapons.length ? config.weapons[index].id : -1;
                    }
                    items[f] = String.valueOf(index);
                    rects[f] = r == null ? "" : r.flattenToString();
                }
                data[0][s] = TextUtils.join(",", items);
                data[1][s] = TextUtils.join(",", rects);
                data[2][s] = TextUtils.join(",", hashes);
            }
            if (count > bestCount) {
                best = data;
                bestCount = count;
            }
        }
        report(TextUtils.join("|", best[0]), TextUtils.join("|", best[1]) + "|" + bag.flattenToString(), TextUtils.join("|", best[2]), null);
    }

    /** Hands the results to the client on its thread; null leaves a value. */
    private void report(final String slots, final String calibration, final String hashes, final Integer state) {
        final WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                client.update(false, null, slots, calibration, hashes, state, false);
            }
        });
    }

    /**
     * The hash of the icon in region, "" when it holds none: the region binarized by the icon
     * detector, one bit per cell of an 8x8 grid whose pixels are mostly white, as 16 hex digits.
     */
    private String iconHash(int[] frame, int width, int height, Rect region) {
        Rect r = new Rect();
        int[] px = crop(frame, width, height, region, r);
        int w = r.width(), h = r.height();
        if (px == null || w < 8 || h < 8 || iconDetector.binarize(px, w, h, new Size(w, h), null, false) == null) {
            return "";
        }
        long bits = 0;
        for (int cell = 0; cell < 64; cell++) {
            int white = 0, n = 0;
            for (int y = cell / 8 * h / 8; y < (cell / 8 + 1) * h / 8; y++) {
                for (int x = cell % 8 * w / 8; x < (cell % 8 + 1) * w / 8; x++, n++) {
                    white += px[y * w + x] == Color.WHITE ? 1 : 0;
                }
            }
            bits |= white * 2 > n ? 1L << cell : 0;
        }
        return String.format("%016x", bits);
    }

    private static boolean matches(String a, String b) {
        try {
            return Long.bitCount(Long.parseUnsignedLong(a, 16) ^ Long.parseUnsignedLong(b, 16)) <= HASH_TOLERANCE;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The first calibration entry with a '|'-separated hash matching hash, or -1. */
    private static int find(String[] entries, String hash) {
        for (int j = 0; entries != null && j < entries.length; j++) {
            for (String item : entries[j] == null ? new String[0] : entries[j].split("\\|")) {
                if (matches(item, hash)) {
                    return j;
                }
            }
        }
        return -1;
    }

    /** The pixels of region within the frame (clipped into out), or null when it lies outside. */
    private static int[] crop(int[] frame, int width, int height, Rect region, Rect out) {
        out.set(0, 0, width, height);
        if (region == null || !out.intersect(region)) {
            return null;
        }
        int[] crop = new int[out.width() * out.height()];
        for (int y = 0; y < out.height(); y++) {
            System.arraycopy(frame, (out.top + y) * width + out.left, crop, y * out.width(), out.width());
        }
        return crop;
    }

    /** Whether the detector finds its mark in region: the sight for type -1, else figure type. */
    private boolean isShown(int[] frame, int width, int height, Rect region, int type) {
        Rect r = new Rect();
        int[] crop = crop(frame, width, height, region, r);
        if (crop == null) {
            return false;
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
