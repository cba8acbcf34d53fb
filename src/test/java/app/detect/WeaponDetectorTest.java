package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;
import android.view.MotionEvent;

import com.ixvivel.game.Singletons;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AppStorage;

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
import java.util.Arrays;

import standin.ScreenCapture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenCapture.class)
public class WeaponDetectorTest {

    private static final String GAME = "com.example.shooter";
    /** Saturated yellow within SightDetector's band. */
    private final int SCOPE = Color.HSVToColor(new float[]{55f, 0.95f, 0.82f});
    private int width;
    private int height;
    private WeaponDetector detector;

    @Before
    public void setUp() throws IOException {
        Singletons.reset();
        Application app = RuntimeEnvironment.getApplication();
        AppStorage.getInstance().context = app;
        InputClient input = InputClient.getInstance();
        width = Math.max(input.screenWidth, input.screenHeight);
        height = Math.min(input.screenWidth, input.screenHeight);
        File dir = AppStorage.getInstance().getFile("weapon");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, GAME + ".json"))) {
            out.write("{\"layouts\":[{\"width\":" + width + ",\"height\":" + height
                    + ",\"sight\":{\"left\":100,\"top\":100,\"right\":140,\"bottom\":140}}]}");
        }
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        client.onGameChanged(GAME, true, false);
        client.startDetection(app, 0);
        detector = WeaponDetector.getInstance();
    }

    @After
    public void tearDown() {
        WeaponDetectorClient.getInstance().stop();
    }

    @Test
    public void aTapOnTheScopeDetectsTheSightOnAndOff() throws InterruptedException {
        Rect sight = detector.scopeRect;
        assertEquals(new Rect(100, 100, 140, 140), sight);
        Bitmap scoped = frame();
        for (int y = 110; y < 120; y++) {
            for (int x = 110; x < 120; x++) {
                scoped.setPixel(x, y, SCOPE);
            }
        }
        assertTrue(tapAndShow(sight, scoped, true));
        assertTrue(tapAndShow(sight, frame(), false));
    }

    @Test
    public void framesWithoutATapAreNotDetected() throws InterruptedException {
        Bitmap scoped = frame();
        scoped.eraseColor(SCOPE);
        for (int i = 0; i < 5; i++) {
            assertEquals(1, ScreenCapture.post(scoped));
            Thread.sleep(30);
        }
        assertEquals(false, detector.aiming);
    }

    @Test
    public void sightRatioBandsAndCentredBox() {
        SightDetector sightDetector = new SightDetector();
        int[] pixels = new int[100 * 100];
        Arrays.fill(pixels, 0, 600, SCOPE);
        assertEquals(new Rect(0, 0, 99, 5), sightDetector.detectSight(pixels, 100, 100, sightDetector.getThreshold(), false));
        assertNull(sightDetector.detectSight(pixels, 100, 100, sightDetector.getThreshold(), true));
        Arrays.fill(pixels, Color.WHITE);
        assertEquals(new Rect(30, 40, 70, 60), sightDetector.binarize(pixels, 100, 100, new Size(40, 20), null, false));
    }

    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    /** Taps the region as the server sees a touch, then shows the frame until the detector answers. */
    private boolean tapAndShow(Rect region, Bitmap frame, boolean expected) throws InterruptedException {
        detector.onTouch(MotionEvent.ACTION_DOWN, region.centerX(), region.centerY());
        for (int i = 0; i < 200; i++) {
            ScreenCapture.post(frame);
            Thread.sleep(20);
            if (detector.aiming == expected) {
                return true;
            }
        }
        return false;
    }
}
