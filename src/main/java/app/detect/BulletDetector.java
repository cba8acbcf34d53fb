/*
 * Implements the Detector checks for one colour signature. detectSight and detectFigure scan a
 * whole ARGB pixel array row by row and convert each pixel to HSV. They grow a bounding box around
 * pixels that pass a fixed hue, saturation and brightness test, and accept the box only when the
 * matched share of the texture falls in a band chosen by the strict flag. binarize and isMatch
 * measure a given rectangle, by its share of light pixels or of one narrow red-orange hue. isMatch
 * and applyHighlight also rewrite that rectangle in place to black, white or transparent.
 */
package app.detect;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;
import colorutil.ColorConverter;
import logging.Logger;
import resutil.ResourceNames;
import textutil.PixelLog;
import app.vision.DebugLog;

public final class BulletDetector implements Detector {
	/**
	 * When true, every scanned row builds a pipe-separated string of per-pixel values for
	 * DebugLog, adding one formatted entry per pixel.
	 */
	public boolean debug = false;
	
	@Override
	public Rect detectSight(final int[] pixels, final int textureWidth, final int textureHeight, final float offset, final boolean strict) {
		// Starts inverted (left=width, top=height, right=bottom=-1) so the first match sets all
		// four edges; right and bottom end as the last matching column and row, inclusive, so a
		// single match at (5,7) gives a box of width and height 0.
		final Rect rect = new Rect(textureWidth, textureHeight, -1, -1);

		final float[] hsv = new float[3];

		float matchedPixels = 0;

		for (int y = 0; y < textureHeight; y++) {
			StringBuilder sbLine = new StringBuilder();
			for (int x = 0; x < textureWidth; x++) {
				// Reads the array as rows of textureWidth pixels, so pixels must hold at least
				// textureWidth*textureHeight entries.
				ColorConverter.colorToHsv(pixels[y * textureWidth + x], hsv);
				if (debug) {
					if (sbLine.length() > 0)
						sbLine.append ("|");
					sbLine.append (PixelLog.format (x, hsv));
				}
				// Moderately saturated, bright orange-yellow pixels
				if (hsv[0] >= 40 && hsv[0] < 50 && hsv[1] >= 0.4f && hsv[1] < 0.7f && hsv[2] >= 0.5f) {
					matchedPixels++;

					if (x < rect.left) {
						rect.left = x;
					}
					if (x > rect.right) {
						rect.right = x;
					}
					if (y < rect.top) {
						rect.top = y;
					}
					if (y > rect.bottom) {
						rect.bottom = y;
					}
				}
			}
			// The first row passes false as the last DebugLog argument, every later row and the
			// ratio line pass true.
			if (debug)
				DebugLog.write ("sight", sbLine.toString(), y > 0);
		}

		// matchedPixels is a float, so this divides in floating point; an empty texture gives 0/0,
		// which is NaN, fails both bands and returns null.
		final float ratio = matchedPixels / (textureWidth * textureHeight);

		if (debug)
			DebugLog.write ("sight", "sight ratio: " + ratio, true);
		else
			Logger.log ("sight ratio: ", ratio);

		// Strict accepts 0.5% to 5% of the texture, loose 1% to 50%, both exclusive; for 100x100,
		// 60 matches (0.006) pass only strict and 1000 matches (0.1) pass only loose.
		if (strict) {
			if (ratio > 0.005f && ratio < 0.05f) {
				return rect;
			}
		} else {
			if (ratio > 0.01f && ratio < 0.5f) {
				return rect;
			}
		}

		// Also reached when nothing matched, so the inverted starting box never leaves this
		// method.
		return null;
	}

	/**
	 * Same colour test and box tracking as detectSight; only the log name, built from type, and
	 * the strict upper bound differ.
	 */
	@Override
	public Rect detectFigure(final int[] pixels, final int textureWidth, final int textureHeight, final float offset, final int type, final boolean strict) {
		final Rect rect = new Rect(textureWidth, textureHeight, -1, -1);

		final float[] hsv = new float[3];

		float matchedPixels = 0;

		for (int y = 0; y < textureHeight; y++) {
			StringBuilder sbLine = new StringBuilder();
			for (int x = 0; x < textureWidth; x++) {
				ColorConverter.colorToHsv(pixels[y * textureWidth + x], hsv);
				if (debug) {
					if (sbLine.length() > 0)
						sbLine.append ("|");
					sbLine.append (PixelLog.format (x, hsv));
				}
				if (hsv[0] >= 40 && hsv[0] < 50 && hsv[1] >= 0.4f && hsv[1] < 0.7f && hsv[2] >= 0.5f) {
					matchedPixels++;

					if (x < rect.left) {
						rect.left = x;
					}
					if (x > rect.right) {
						rect.right = x;
					}
					if (y < rect.top) {
						rect.top = y;
					}
					if (y > rect.bottom) {
						rect.bottom = y;
					}
				}
			}
			if (debug)
				DebugLog.write (ResourceNames.indexed ("figure", type), sbLine.toString(), y > 0);
		}

		final float ratio = matchedPixels / (textureWidth * textureHeight);

		if (debug)
			DebugLog.write (ResourceNames.indexed ("figure", type), "figure ratio: " + ratio, true);
		else
			Logger.log ("figure ratio: ", ratio);

		// Strict upper bound is 25% here instead of 5%, so 1000 matches in a 100x100 texture (0.1)
		// pass strict figure detection but not strict sight detection.
		if (strict) {
			if (ratio > 0.005f && ratio < 0.25f) {
				return rect;
			}
		} else {
			if (ratio > 0.01f && ratio < 0.5f) {
				return rect;
			}
		}

		return null;
	}

	@Override
	public int findIndex(int[] pixels, int textureWidth, int textureHeight, Rect rect) {
		return -1;
	}

	/**
	 * Leaves pixels unchanged and measures how light a textSize box placed from the texture centre
	 * is, using PixelLog.centeredLeft and ResourceNames.centeredTop for its origin.
	 */
	@Override
	public Rect binarize(final int[] pixels, final int textureWidth, final int textureHeight, Size textSize, final int[][] points, final boolean strict) {
		final int cx = textureWidth / 2;
		final int cy = textureHeight / 2;
		Rect rect = new Rect(PixelLog.centeredLeft(textSize, 2, cx), ResourceNames.centeredTop(textSize, 2, cy), PixelLog.centeredLeft(textSize, 2, cx) + textSize.getWidth(), ResourceNames.centeredTop(textSize, 2, cy) + textSize.getHeight());

		int lightPixels = 0;

		// Loops stop at the texture's right and bottom edges, yet the ratio divides by the full
		// box area, so any part beyond them counts as dark.
		for (int y = rect.top; y < rect.bottom && y < textureHeight; y++) {
			for (int x = rect.left; x < rect.right && x < textureWidth; x++) {
				if (getLuminance (pixels[y * textureWidth + x]) > 0.8f) {
					lightPixels++;
				}
			}
		}

		// Example: a 50x20 box has area 1000, so 21 pixels above luminance 0.8 give 0.021 and
		// return the box, while 20 give exactly 0.02 and return null.
		final float ratio = lightPixels / (float) (rect.width() * rect.height());

		if (ratio > 0.02f) {
			return rect;
		}

		return null;
	}

	@Override
	public Rect detectRect(int[] pixels, int textureWidth, int textureHeight, float threshold, boolean strict) {
		return null;
	}

	/**
	 * Thresholds the rectangle in place with the caller's threshold: alpha 0 becomes fully
	 * transparent, luminance above it white, the rest, equal values included, black; pixels
	 * outside are untouched.
	 */
	@Override
	public void applyHighlight(int[] pixels, int textureWidth, final int textureHeight, final Rect rect, final float threshold) {
		for (int y = rect.top; y < rect.bottom && y < textureHeight; y++) {
			StringBuilder sbLine = new StringBuilder();
			for (int x = rect.left; x < rect.right && x < textureWidth; x++) {
				final int color = pixels[y * textureWidth + x];
				final float luminance = getLuminance(color);
				if (Color.alpha (color) == 0) {
					pixels[y * textureWidth + x] = Color.TRANSPARENT;
				} else if (luminance > threshold) {
					pixels[y * textureWidth + x] = Color.WHITE;
				} else {
					pixels[y * textureWidth + x] = Color.BLACK;
				}
				if (debug) {
					if (sbLine.length() > 0)
						sbLine.append ("|");
					sbLine.append (PixelLog.format (x, new float[]{luminance}));
				}
			}
			if (debug)
				DebugLog.write ("switcher", sbLine.toString(), y > 0);
		}
	}

	/**
	 * Rewrites the rectangle to black and white at a fixed luminance of 0.25 while counting pixels
	 * whose hue lies strictly between 15 and 16 with saturation above 0.95; the caller's pixels
	 * change even when the result is false.
	 */
	@Override
	public boolean isMatch(int[] pixels, int textureWidth, int textureHeight, Rect rect) {
		float noBulletPixels = 0;
		final float[] hsv = new float[3];
		for (int y = rect.top; y < rect.bottom && y < textureHeight; y++) {
			for (int x = rect.left; x < rect.right && x < textureWidth; x++) {
				final int color = pixels[y * textureWidth + x];
				if (Color.alpha (color) == 0) {
					pixels[y * textureWidth + x] = Color.TRANSPARENT;
				} else if (getLuminance (color) > 0.25f) {
					pixels[y * textureWidth + x] = Color.WHITE;
				} else {
					pixels[y * textureWidth + x] = Color.BLACK;
				}
				// Count strongly saturated red-orange pixels of the original color
				ColorConverter.colorToHsv(color, hsv);
				if (hsv[0] > 15 && hsv[0] < 16 && hsv[1] > 0.95f) {
					noBulletPixels++;
				}
			}
		}

		// Example: a 20x10 box (200 pixels) with 12 matches gives 0.06 and returns true; if all
		// 200 match, the ratio is 1.0 and the exclusive upper bound returns false.
		final float ratio = noBulletPixels / (float) (rect.width() * rect.height());

		Logger.log ("no bullet ratio: ", ratio);

		return ratio > 0.05f && ratio < 1.0f;
	}

	/**
	 * Fixed tuning values handed to callers through Detector; no method in this class reads them.
	 */
	@Override
	public float getOffset() {
		return 0.9f;
	}

	@Override
	public float getMinRatio() {
		return 0.35f;
	}

	@Override
	public float getMaxRatio() {
		return 0.95f;
	}

	@Override
	public float getThreshold() {
		return 0.965f;
	}

	@Override
	public int getMode() {
		return 1;
	}

	/**
	 * With logging on, the detect methods write per-pixel rows and ratios to DebugLog instead of a
	 * single Logger line.
	 */
	@Override
	public void setLogging(boolean logging) {
		this.debug = logging;
	}

	/**
	 * Color.luminance exists from API 24 (N), so older devices fall back to
	 * ColorConverter.luminance, cast to float.
	 */
	public float getLuminance(final int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return Color.luminance (color);
		else
			return (float) ColorConverter.luminance (color);
	}
}
