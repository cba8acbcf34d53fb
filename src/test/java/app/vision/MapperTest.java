package app.vision;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import app.detect.ActionBroadcaster;
import com.ixvivel.game.Singletons;
import com.ixvivel.game.device.InputClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapperTest {

	/** A 200 px joystick centred on (200, 600): its radius step is 10 px. */
	private static final Rect JOYSTICK = new Rect(100, 500, 300, 700);

	@Test
	public void mouseMoveThroughTheInputServerGivesTheCorrectedJoystickPoint() {
		Singletons.restart();
		InputClient client = InputClient.getInstance();
		client.setDPadMode(JOYSTICK, false);
		client.setNavigateByMouse(0, 0, true);
		ActionBroadcaster server = ActionBroadcaster.getInstance();
		// 45 degrees and radius 20: angle 44.25, ratio of step 2 at 45 degrees 0.7486537 - 76 / 160
		float r = 20 * 0.2736537f;
		server.moveMouse(20 / (float) Math.sqrt(2), 20 / (float) Math.sqrt(2), -1, 2);
		assertEquals(200 + r * Math.cos(Math.toRadians(44.25)), server.pointerX, 1e-3);
		assertEquals(600 + r * Math.sin(Math.toRadians(44.25)), server.pointerY, 1e-3);
	}

	@Test
	public void dpadMapperCorrectsTheDirectionAlone() {
		PointF p = new AngleMapper().joystickPoint(JOYSTICK, 30 / (float) Math.sqrt(2), 30 / (float) Math.sqrt(2), 1f);
		assertEquals(200 + 30 * Math.cos(Math.toRadians(54.95)), p.x, 1e-3);
		assertEquals(600 + 30 * Math.sin(Math.toRadians(54.95)), p.y, 1e-3);
	}

	@Test
	public void upwardMoveWrapsToTheTableAndStopsAtTheEdge() {
		// -90 degrees is 270, which the table keeps; a long move ends on the joystick's edge.
		PointF p = new RadiusMapper().joystickPoint(JOYSTICK, 0, -5000, 1f);
		assertEquals(200, p.x, 1e-3);
		assertEquals(500, p.y, 1e-3);
	}

	/** A 10 x 10 frame with two pixels of the sight's colour (hue 45, full saturation and value). */
	private static int[] frame(int x1, int y1, int x2, int y2) {
		int[] pixels = new int[100];
		pixels[y1 * 10 + x1] = Color.rgb(255, 191, 0);
		pixels[y2 * 10 + x2] = Color.rgb(255, 191, 0);
		return pixels;
	}

	@Test
	public void redDetectorBoxesSpanEveryMatch() {
		RedDetector detector = new RedDetector();
		// the first match lies furthest right
		assertEquals(new Rect(3, 2, 6, 5), detector.detectSight(frame(6, 2, 3, 5), 10, 10, 1f, false));
		assertEquals(new Rect(3, 2, 6, 5), detector.detectFigure(frame(6, 2, 3, 5), 10, 10, 1f, 100, false));
		// the matches share a row or a column
		assertEquals(new Rect(3, 2, 6, 2), detector.detectSight(frame(3, 2, 6, 2), 10, 10, 1f, false));
		assertEquals(new Rect(4, 1, 4, 7), detector.detectFigure(frame(4, 1, 4, 7), 10, 10, 1f, 100, false));
	}
}
