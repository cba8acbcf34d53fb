/*
 * Follows the same Detector pattern tuned to a strongly saturated yellow in a narrow brightness
 * band. detectSight and detectFigure scan the whole texture, track the bounding box of passing
 * pixels and accept it when their share lies in a strict or loose band. binarize thresholds a
 * centred textSize box to black and white in place at luminance 0.5 and accepts it when enough
 * pixels are light. The other hooks return fixed results: -1, null, false, or nothing.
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

public final class SightDetector implements Detector {
	/**
	 * When true, each row's HSV values are joined into a pipe-separated line for DebugLog, one
	 * entry per pixel.
	 */
	public boolean debug = false;
	
	@Override
	public Rect detectSight(final int[] pixels, final int textureWidth, final int textureHeight, final float offset, final boolean strict) {
		// Starts inverted (left=width, top=height, right=bottom=-1) so the first match pulls left
		// and top in and right and bottom out.
		// With no match the ratio is 0 and null is returned, so the inverted box is
		// never handed out.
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
				// Saturated yellow pixels within a narrow brightness band
				if (hsv[0] >= 50 && hsv[0] < 60 && hsv[1] >= 0.9f && hsv[2] >= 0.77f && hsv[2] < 0.87f) {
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
				DebugLog.write ("sight", sbLine.toString(), y > 0);
		}

		// Float division; a zero-sized texture yields NaN, which fails both bands and returns
		// null.
		final float ratio = matchedPixels / (textureWidth * textureHeight);

		if (debug)
			DebugLog.write ("sight", "sight ratio: " + ratio, true);
		else
			Logger.log ("sight ratio: ", ratio);

		// For a 640x480 texture (307200 pixels), strict needs 1537 to 15359 matches and loose 3073
		// to 153599.
		if (strict) {
			if (ratio > 0.005f && ratio < 0.05f) {
				return rect;
			}
		} else {
			if (ratio > 0.01f && ratio < 0.5f) {
				return rect;
			}
		}

		return null;
	}

	/**
	 * Same scan as detectSight, logged under a name built from type, with a wider strict band.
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
				if (hsv[0] >= 50 && hsv[0] < 60 && hsv[1] >= 0.9f && hsv[2] >= 0.77f && hsv[2] < 0.87f) {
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

		// For a 640x480 texture, strict figure detection accepts 1537 to 76799 matches.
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
	 * Unlike the detect methods, this overwrites the box in pixels, so callers see the black and
	 * white image afterwards.
	 */
	@Override
	public Rect binarize(final int[] pixels, final int textureWidth, final int textureHeight, final Size textSize, final int[][] points, final boolean strict) {
		final int cx = textureWidth / 2;
		final int cy = textureHeight / 2;
		Rect rect = new Rect(PixelLog.centeredLeft(textSize, 2, cx), ResourceNames.centeredTop(textSize, 2, cy), PixelLog.centeredLeft(textSize, 2, cx) + textSize.getWidth(), ResourceNames.centeredTop(textSize, 2, cy) + textSize.getHeight());

		int lightPixels = 0;

		// Turn the area into black and white, keeping transparent pixels empty
		for (int y = rect.top; y < rect.bottom && y < textureHeight; y++) {
			for (int x = rect.left; x < rect.right && x < textureWidth; x++) {
				final int color = pixels[y * textureWidth + x];
				// Transparent pixels are never counted as light but still sit in the area used for
				// the ratio.
				if (Color.alpha (color) == 0) {
					pixels[y * textureWidth + x] = Color.TRANSPARENT;
				} else {
					// Same API-level choice as a luminance helper would make: Color.luminance from
					// API 24, ColorConverter before that.
					float luminance;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						luminance = Color.luminance (color);
					else
						luminance = (float) ColorConverter.luminance (color);

					if (luminance > 0.5f) {
						pixels[y * textureWidth + x] = Color.WHITE;
						lightPixels++;
					} else {
						pixels[y * textureWidth + x] = Color.BLACK;
					}
				}
			}
		}

		// Example: a 40x10 box (400 pixels) needs at least 21 light pixels, since 20 give exactly
		// 0.05 and return null.
		final float ratio = lightPixels / (float) (rect.width() * rect.height());

		if (ratio > 0.05f) {
			return rect;
		}

		return null;
	}

	@Override
	public Rect detectRect(int[] pixels, int textureWidth, int textureHeight, float threshold, boolean strict) {
		return null;
	}

	@Override
	public void applyHighlight(int[] pixels, int textureWidth, int textureHeight, Rect rect, float threshold) {
	}

	@Override
	public boolean isMatch(int[] pixels, int textureWidth, int textureHeight, Rect rect) {
		return false;
	}

	/**
	 * Offset and both ratio bounds are reported as 0; only threshold and mode carry nonzero values
	 * here.
	 */
	@Override
	public float getOffset() {
		return 0;
	}

	@Override
	public float getMinRatio() {
		return 0;
	}

	@Override
	public float getMaxRatio() {
		return 0;
	}

	@Override
	public float getThreshold() {
		return 0.85f;
	}

	@Override
	public int getMode() {
		return 2;
	}

	/**
	 * Switches the detect methods from one Logger line per call to per-pixel DebugLog rows.
	 */
	@Override
	public void setLogging(boolean logging) {
		this.debug = logging;
	}
}
