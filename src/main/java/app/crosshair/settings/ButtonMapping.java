package app.crosshair.settings;

import android.graphics.Point;

import com.ixvivel.game.device.InputClient;

import java.util.ArrayList;

/**
 * One "shadow" of a key: an extra touch point with its own type code, optionally carrying a macro
 * (macroType >= 0) whose steps are MapConfig entries. Fields are public, like MapConfig.
 */
public final class ButtonMapping {
	public Point position;
	public String desc = "";
	public int type = 0;
	// Never null: key points switch on it.
	public String touchTarget = "mapping";
	public int fireSimulatorKey = 0;
	public int relockTouchType = 0;
	public int relockDelay = 0;
	public int repushTouchType = 0;
	public int repushJoystickDelay = 0;
	// Macro activate code; -1 means the shadow has no macro.
	public int macroType = -1;
	public String saveKey = null;
	public ArrayList<MapConfig> steps = null;
	// "<key>:<n>", n counting the key's shadows from 1
	public String id = null;

	/**
	 * The position starts at the same screen centre as MapConfig's.
	 */
	public ButtonMapping() {
		InputClient client = InputClient.getInstance();
		position = new Point(client.screenHeight / 2, client.screenWidth / 2);
	}

	/**
	 * A null source leaves this mapping unchanged. The position and every step are copied, so the
	 * two mappings share no mutable part.
	 */
	public void copyFrom(ButtonMapping other) {
		if (other == null)
			return;

		this.position = new Point(other.position);
		this.desc = other.desc;
		this.type = other.type;
		this.touchTarget = other.touchTarget;
		this.fireSimulatorKey = other.fireSimulatorKey;
		this.relockTouchType = other.relockTouchType;
		this.relockDelay = other.relockDelay;
		this.repushTouchType = other.repushTouchType;
		this.repushJoystickDelay = other.repushJoystickDelay;
		this.macroType = other.macroType;
		this.saveKey = other.saveKey;
		this.id = other.id;
		this.steps = null;
		if (other.steps != null) {
			for (MapConfig step : other.steps) {
				MapConfig copy = new MapConfig();
				copy.copyFrom(step);
				addMapConfig(copy);
			}
		}
	}

	/**
	 * Null steps are ignored. The list is created on first add.
	 */
	public void addMapConfig(MapConfig step) {
		if (step == null)
			return;
		if (steps == null)
			steps = new ArrayList<>();
		steps.add(step);
	}

	/**
	 * A null list counts as zero.
	 */
	public int getStepCount() {
		return steps != null ? steps.size() : 0;
	}
}
