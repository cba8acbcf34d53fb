/*
 * Holds a mutable set of mapping parameters that callers can set directly through the public
 * fields or read through the getters, with defaults given where each field is declared. The
 * constructor places the center from the shared InputClient's screen size. copyFrom brings one
 * instance in line with another.
 */
package app.crosshair.settings;

import android.graphics.Point;

import com.ixvivel.game.device.InputClient;

public final class MapConfig {
	public String version = "1";
	public Point center;
	public String mappingType = "mapping";
	public int offsetX = 0;
	public int offsetY = 0;
	public int width = 150;
	public int height = 75;
	public String title = "";
	public int rotation = 0;
	public int flagA = 0;
	public int gridSize = 63;
	public int border = 0;
	public int tileSize = 63;
	public int scale = 0;
	public int depth = 0;
	public int flagB = 0;

	public MapConfig() {
		InputClient client = InputClient.getInstance();
		// The center's x is half of screenHeight and its y is half of screenWidth, so a height of
		// 1080 and a width of 2400 give (540, 1200).
		center = new Point(client.screenHeight / 2, client.screenWidth / 2);
	}

	/**
	 * A null argument leaves this instance unchanged; otherwise all sixteen fields are overwritten
	 * from the argument.
	 */
	public void copyFrom(MapConfig config) {
		if (config == null)
			return;

		this.version = config.version;
		// The center is copied into a new Point, so later edits to either object's center do not
		// reach the other.
		this.center = new Point(config.center);
		this.mappingType = config.mappingType;
		this.offsetX = config.offsetX;
		this.width = config.width;
		this.height = config.height;
		this.title = config.title;
		this.rotation = config.rotation;
		this.flagA = config.flagA;
		this.offsetY = config.offsetY;
		this.gridSize = config.gridSize;
		this.border = config.border;
		this.tileSize = config.tileSize;
		this.scale = config.scale;
		this.depth = config.depth;
		this.flagB = config.flagB;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public Point getCenter() {
		return center;
	}

	public int getGridSize() {
		return gridSize;
	}

	public int getRotation() {
		return rotation;
	}

	public String getMappingType() {
		return mappingType;
	}

	public int getFlagB() {
		return flagB;
	}

	public int getScale() {
		return scale;
	}

	public int getFlagA() {
		return flagA;
	}

	public int getDepth() {
		return depth;
	}

	public int getBorder() {
		return border;
	}

	public int getTileSize() {
		return tileSize;
	}
}
