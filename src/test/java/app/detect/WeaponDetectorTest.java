/*
 * Checks the weapon detector against a layout file written for a fake game at the emulated screen
 * size. Frames go in through the ScreenCapture shadow, taps go through detector.onTouch, and the
 * tests poll the detector's or the client's fields until they answer. The last two tests call
 * SightDetector and ThresholdDetector directly on pixel arrays to check the boxes they return.
 */
package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;

import com.ixvivel.game.Singletons;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.GameSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ScreenCapture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenCapture.class)
public class WeaponDetectorTest {

    /**
     * The layout is stored as GAME + ".json" in the "weapon" storage directory.
     */
    private static final String GAME = "com.example.shooter";
    /** Saturated yellow within SightDetector's band. */
    private final int SCOPE = Color.HSVToColor(new float[]{55f, 0.95f, 0.82f});
    /**
     * Width is the longer screen side and height the shorter, so frames are landscape and match
     * the layout's width and height.
     */
    private int width;
    private int height;
    private WeaponDetector detector;

    @Before
    public void setUp() throws IOException {
        // This is reset, not restart, so the app's start does not run; storage context and
        // preferences are set by hand below.
        Singletons.reset();
        Application app = RuntimeEnvironment.getApplication();
        AppStorage.getInstance().context = app;
        GameSettings.getInstance().preferences = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        InputClient input = InputClient.getInstance();
        width = Math.max(input.screenWidth, input.screenHeight);
        height = Math.min(input.screenWidth, input.screenHeight);
        File dir = AppStorage.getInstance().getFile("weapon");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, GAME + ".json"))) {
            // One layout with sight (100,100,140,140), reload (10,10,40,40), fireMode
            // (50,10,90,50) and bag (160,10,240,50), plus one bag whose first item sits at
            // (160,60,200,100).
            out.write("{\"layouts\":[{\"width\":" + width + ",\"height\":" + height
                    + ",\"sight\":" + rect(100, 100, 140, 140) + ",\"reload\":" + rect(10, 10, 40, 40) + ",\"fireMode\":" + rect(50, 10, 90, 50)
                    + ",\"bag\":" + rect(160, 10, 240, 50) + "}],\"bags\":[{\"first\":[{\"position\":" + rect(160, 60, 200, 100) + "}]}]}");
        }
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.onGameChanged(GAME, true, false);
        client.startDetection(app, 0);
        // The detector singleton is taken only after detection has started.
        detector = WeaponDetector.getInstance();
    }

    @After
    public void tearDown() {
        WeaponDetectorClient.getInstance().stop();
    }

    @Test
    public void aTapOnTheScopeDetectsTheSightOnAndOff() throws InterruptedException {
        Rect sight = detector.scopeRect;
        // This shows that the layout file was read: the scope rectangle is the file's sight.
        assertEquals(new Rect(100, 100, 140, 140), sight);
        Bitmap scoped = frame();
        // A 10 x 10 yellow patch at x and y 110 to 119 lies inside the sight. Each state change
        // needs its own tap, and a plain frame after the second tap turns aiming off.
        for (int y = 110; y < 120; y++) {
            for (int x = 110; x < 120; x++) {
                scoped.setPixel(x, y, SCOPE);
            }
        }
        assertTrue(tapAndShow(sight, scoped, () -> detector.aiming));
        assertTrue(tapAndShow(sight, frame(), () -> !detector.aiming));
    }

    @Test
    public void anEmptyMagazineShowsAsReloading() throws InterruptedException {
        Bitmap empty = frame();
        // Rows 10 to 24 are the upper half of the reload region, filled with hue 15.5. The tap
        // goes on the scope even here, because the tap is what starts a reading.
        fill(empty, new Rect(10, 10, 40, 25), Color.HSVToColor(new float[]{15.5f, 1f, 1f}));
        assertTrue(tapAndShow(detector.scopeRect, empty, () -> detector.reloading));
        assertTrue(tapAndShow(detector.scopeRect, frame(), () -> !detector.reloading));
    }

    @Test
    public void theLitSideOfTheSwitchIsTheFireMode() throws InterruptedException {
        Bitmap left = frame();
        // Columns 50 to 69 are the left half of the fireMode region (50 to 89): lit on the left
        // gives mode 0, and an unlit frame gives 1.
        fill(left, new Rect(50, 10, 70, 50), SCOPE);
        assertTrue(tapAndShow(detector.scopeRect, left, () -> detector.fireMode == 0));
        assertTrue(tapAndShow(detector.scopeRect, frame(), () -> detector.fireMode == 1));
    }

    @Test
    public void adjustModeReportsTheBagTitleAndTheCalibratedItem() throws InterruptedException {
        List<String> titles = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                titles.add(intent.getStringExtra("com.ixvivel.input.api.extra.BAG_TITLE"));
            }
        }, new IntentFilter("com.ixvivel.input.api.action.BAG_TITLE"));
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        InputClient.getInstance().enableDetectAdjust(true);
        Bitmap bag = frame();
        // White bars fill the inside of the bag title region (170 to 229 by 20 to 39) and of the
        // first item slot (170 to 189 by 70 to 89).
        fill(bag, new Rect(170, 20, 230, 40), Color.WHITE);
        fill(bag, new Rect(170, 70, 190, 90), Color.WHITE);
        // no tap: adjust mode reads every frame
        assertTrue(show(bag, () -> client.deviceState == 1 && !titles.isEmpty() && client.slotData.startsWith("-1,")));
        // The first comma field of calibrationData is the item position, flattened; the data ends
        // with "|" plus the bag rectangle.
        assertEquals(new Rect(160, 60, 200, 100), Rect.unflattenFromString(client.calibrationData.split(",")[0]));
        assertTrue(client.calibrationData.endsWith("|" + new Rect(160, 10, 240, 50).flattenToString()));
        // calibration stores the shown hash into entry 1, which the detector then reports
        client.config.bags[0].first[0].hash = new String[]{"", "|" + client.hashData.split(",")[0]};
        assertTrue(show(bag, () -> client.slotData.startsWith("1,")));
        InputClient.getInstance().enableDetectAdjust(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers the change from adjust mode off, which puts deviceState back to 0.
        assertEquals(0, client.deviceState);
    }

    @Test
    public void framesWithoutATapAreNotDetected() throws InterruptedException {
        Bitmap scoped = frame();
        scoped.eraseColor(SCOPE);
        for (int i = 0; i < 5; i++) {
            // Each post reports 1, yet aiming stays false over five fully yellow frames, because
            // no tap asked for a reading.
            assertEquals(1, ScreenCapture.post(scoped));
            Thread.sleep(30);
        }
        assertEquals(false, detector.aiming);
    }

    @Test
    public void sightRatioBandsAndCentredBox() {
        SightDetector sightDetector = new SightDetector();
        int[] pixels = new int[100 * 100];
        // 600 pixels fill rows 0 to 5 of a 100-wide frame. The box has inclusive bounds, so right
        // is 99 and bottom is 5; with the last flag true the same pixels give null.
        Arrays.fill(pixels, 0, 600, SCOPE);
        assertEquals(new Rect(0, 0, 99, 5), sightDetector.detectSight(pixels, 100, 100, sightDetector.getThreshold(), false));
        assertNull(sightDetector.detectSight(pixels, 100, 100, sightDetector.getThreshold(), true));
        Arrays.fill(pixels, Color.WHITE);
        // A 40 x 20 box centred in 100 x 100 gives left (100-40)/2=30, top (100-20)/2=40, right
        // 30+40=70 and bottom 40+20=60.
        assertEquals(new Rect(30, 40, 70, 60), sightDetector.binarize(pixels, 100, 100, new Size(40, 20), null, false));
    }

    @Test
    public void matchBoundsReachTheRightAndBottomEdges() {
        // a thin stroke from top right down to bottom left: the first match is the rightmost
        int[] pixels = new int[20 * 20];
        for (int i = 0; i < 10; i++) {
            // For i from 0 to 9 this sets (14-i, 5+i), so row 5 holds only x=14. The box
            // (5,5,14,14) must take its last column and row inclusively from the later matches.
            pixels[(5 + i) * 20 + 14 - i] = SCOPE;
        }
        Rect stroke = new Rect(5, 5, 14, 14);
        ThresholdDetector threshold = new ThresholdDetector();
        assertEquals(stroke, threshold.detectSight(pixels, 20, 20, threshold.getThreshold(), true));
        assertEquals(stroke, threshold.detectRect(pixels, 20, 20, threshold.getThreshold(), true));
        assertEquals(stroke, threshold.detectFigure(pixels, 20, 20, threshold.getThreshold(), 0, true));
        SightDetector sight = new SightDetector();
        assertEquals(stroke, sight.detectSight(pixels, 20, 20, sight.getThreshold(), false));
    }

    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Dark grey matches none of the colours the tests draw, so only filled areas can be
        // detected.
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    private static String rect(int left, int top, int right, int bottom) {
        // Builds a rectangle as the JSON object the layout file holds, with left, top, right and
        // bottom keys.
        return "{\"left\":" + left + ",\"top\":" + top + ",\"right\":" + right + ",\"bottom\":" + bottom + "}";
    }

    private static void fill(Bitmap bitmap, Rect r, int color) {
        // The fill is half-open: (10,10,40,25) covers x from 10 to 39 and y from 10 to 24.
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                bitmap.setPixel(x, y, color);
            }
        }
    }

    /** Taps the region as the server sees a touch, then shows the frame until the detector answers. */
    private boolean tapAndShow(Rect region, Bitmap frame, BooleanSupplier answered) throws InterruptedException {
        // The touch lands on the region's centre; for the scope that is (120,120).
        detector.onTouch(MotionEvent.ACTION_DOWN, region.centerX(), region.centerY());
        return show(frame, answered);
    }

    /** Shows the frame until the condition holds, letting the client take the detector's reports. */
    private boolean show(Bitmap frame, BooleanSupplier answered) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about 4 s. Each round posts the frame, sleeps so detection
        // can run, then idles the main looper so the client receives the reports before the
        // condition is checked.
        for (int i = 0; i < 200; i++) {
            ScreenCapture.post(frame);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (answered.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
