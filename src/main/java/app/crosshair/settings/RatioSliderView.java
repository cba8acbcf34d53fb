/*
 * Binds a layout holding a label, a value text, a SeekBar and minus and plus buttons into one
 * slider over the range min to max. The SeekBar stores each value as an offset from min, and every
 * read adds min back. The shown text comes from the callback's format, or from the number plus "%"
 * when format gives null. Drags report each change to the callback together with the slot, so one
 * callback can serve several sliders.
 */
package app.crosshair.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;

public final class RatioSliderView {

	/**
	 * These are the bounds of the reported value; the SeekBar itself runs from 0 to max - min.
	 */
	public int max;
	public int min;

	/**
	 * Passed back unchanged with every onValueChanged call, so a shared callback can tell sliders
	 * apart.
	 */
	public final int slot;

	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, and sent as the third
	 * argument of onValueChanged in place of the SeekBar's own fromUser flag.
	 */
	public boolean tracking = false;

	public final RatioCallback listener;

	public final TextView ratioText;

	public final SeekBar seekBar;

	public final TextView label;

	public final View root;

	public final Button minusButton;
	public final Button plusButton;

	/**
	 * Converts the zero-based progress back into the value range, e.g. min 20 and progress 25 give
	 * 45.
	 */
	public int getValue() {
		return seekBar.getProgress() + min;
	}

	public void setControlsEnabled(boolean enabled) {
		seekBar.setEnabled(enabled);
		minusButton.setEnabled(enabled);
		plusButton.setEnabled(enabled);
	}

	/**
	 * This is the inverse of getValue: with min 20, a value of 45 sets progress 25.
	 */
	public void setValue(int value) {
		seekBar.setProgress(value - min);
	}

	/**
	 * Only the bounds and the SeekBar maximum change, and the raw progress is kept, so the shown
	 * value moves with min, e.g. progress 25 reads 45 with min 20 but 35 with min 10.
	 */
	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;

		ProgressBar bar = seekBar;
		bar.setMax(max - min);

		String text = listener.format(bar.getProgress() + this.min);

		// This is the fallback when format returns null, so 45 becomes "45%".
		if (text == null) {
			text = (bar.getProgress() + this.min) + "%";
		}

		ratioText.setText(text);
	}

	/**
	 * A null or empty text hides the label so that it takes no layout space.
	 */
	public void setLabel(String text) {
		label.setText(text);
		label.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * onValueChanged receives a value that already includes min, so a callback never sees the raw
	 * progress.
	 */
	public interface RatioCallback {
		void onValueChanged(int value, int slot, boolean fromUser);

		/** 返回自定义的文本显示，若返回 null 则继续用默认百分比 */
		String format(int value);
	}

	public RatioSliderView(View root, int min, int max, int value, int slot,
	                       RatioCallback listener) {
		this.root = root;

		this.min = min;
		this.max = max;

		this.slot = slot;
		this.listener = listener;

		label = root.findViewById(R.id.label);

		ratioText = root.findViewById(R.id.ratio);

		seekBar = root.findViewById(R.id.seekbar);

		// For example, min 20 and max 80 give a SeekBar range of 0 to 60, and a value of 45
		// becomes progress 25.
		seekBar.setMax(this.max - this.min);

		seekBar.setProgress(value - this.min);

		String text = listener.format(seekBar.getProgress() + this.min);

		if (text == null) {
			text = (seekBar.getProgress() + this.min) + "%";
		}

		ratioText.setText(text);

		// The listeners read the current minimum from the field, since setRange may change it later.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				String text = listener.format(bar.getProgress() + RatioSliderView.this.min);

				if (text == null) {
					text = (bar.getProgress() + RatioSliderView.this.min) + "%";
				}

				ratioText.setText(text);

				// The plus and minus buttons also lead here through setProgress, but a button
				// pressed at a limit leaves the progress unchanged, so no report is made.
				listener.onValueChanged(progress + RatioSliderView.this.min, slot, tracking);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Start and stop each report the current value, so the callback can mark where a
				// drag begins and ends.
				tracking = true;
				listener.onValueChanged(seekBar.getProgress() + RatioSliderView.this.min, slot, tracking);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				tracking = false;
				listener.onValueChanged(seekBar.getProgress() + RatioSliderView.this.min, slot, tracking);
			}
		});

		minusButton = root.findViewById(R.id.minus);
		minusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Steps down one unit and holds at 0, so the value never drops below min.
				int progress = seekBar.getProgress() - 1;
				if (progress < 0) {
					progress = 0;
				}

				seekBar.setProgress(progress);

				String text = listener.format(seekBar.getProgress() + RatioSliderView.this.min);

				if (text == null) {
					text = (seekBar.getProgress() + RatioSliderView.this.min) + "%";
				}

				ratioText.setText(text);
			}
		});

		plusButton = root.findViewById(R.id.plus);
		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Steps up one unit and holds at the SeekBar maximum, so the value never exceeds
				// max.
				int progress = seekBar.getProgress() + 1;
				if (progress > seekBar.getMax()) {
					progress = seekBar.getMax();
				}

				seekBar.setProgress(progress);

				String text = listener.format(seekBar.getProgress() + RatioSliderView.this.min);

				if (text == null) {
					text = (seekBar.getProgress() + RatioSliderView.this.min) + "%";
				}

				ratioText.setText(text);
			}
		});
	}

}
