/*
 * Callback for the squat slider that redraws the weapon figure text whenever that slider moves.
 */
package app.crosshair.settings;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.miracletek.game.R;

import java.util.Locale;

public final class SquatFigureSeekListener implements RatioSliderView.RatioCallback {
    public final SquatVoldemortClickListener owner;
    public final TextView text;
    public final int factor;

    public SquatFigureSeekListener(SquatVoldemortClickListener owner, TextView text, int factor) {
        this.owner = owner;
        this.text = text;
        this.factor = factor;
    }

    /**
     * Reads both sliders from the owner instead of using progress, so the text always shows both
     * scaled figures. Each one is factor times slider value over 100, truncated, so factor 150 at
     * 33 gives 49.
     */
    @Override
    public final void onValueChanged(int progress, int slot, boolean tracking) {
        final Spanned result = Html.fromHtml(
                owner.owner.context.getString(
                        R.string.intensity_figure_factor_weapon,
                        owner.client.getWeaponName(owner.owner.weaponIndex),
                        factor,
                        (int) (factor * owner.squatSlider.getValue() / 100f),
                        (int) (factor * owner.voldemortSlider.getValue() / 100f)
                )
        );
        text.setText(result);
    }

    /**
     * Shows progress as a ratio with two decimals, so 50 shows as 0.50.
     */
    @Override
    public final String format(int progress) {
        return String.format(Locale.getDefault(), "%.2f", progress / 100f);
    }
}
