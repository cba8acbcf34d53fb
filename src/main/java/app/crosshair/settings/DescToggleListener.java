/*
 * Shows or hides one import-list row's description on each click and swaps the arrow drawable to
 * match: up while the description is open, down while it is shut.
 */
package app.crosshair.settings;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Folds a row's description open or shut and turns its arrow to match.
 */
public final class DescToggleListener implements View.OnClickListener {
    public final IntensityImportView.IntensityAdapter.ItemViewHolder holder;
    public final Drawable down;
    public final Drawable up;

    public DescToggleListener(IntensityImportView.IntensityAdapter.ItemViewHolder holder, Drawable down, Drawable up) {
        this.holder = holder;
        this.down = down;
        this.up = up;
    }

    @Override
    public final void onClick(View v) {
        // Any state other than VISIBLE counts as shut, so a click on an INVISIBLE or GONE
        // description opens it.
        boolean open = holder.descView.getVisibility() != View.VISIBLE;
        holder.descView.setVisibility(open ? View.VISIBLE : View.GONE);
        holder.descArrow.setImageDrawable(open ? up : down);
    }
}
