/*
 * Removes one axis mapping, by its position, from the edited mouse config once the user confirms,
 * then refreshes the list and marks the activity modified.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.miracletek.game.R;

import java.util.ArrayList;

import app.crosshair.settings.MapConfig;

public final class DeleteMacroListener implements android.content.DialogInterface.OnClickListener {
    public final MouseMacroActivity.MacroRowHolder holder;
    public final int index;

    public DeleteMacroListener(MouseMacroActivity.MacroRowHolder holder, int index) {
        this.holder = holder;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MouseConfig mouseConfig = holder.activity.mouseConfig;
        ArrayList<MapConfig> axisMappings = mouseConfig.axisMappings;
        if (axisMappings != null && axisMappings.size() != 0) {
            // An index outside the list, for example 3 when only 3 mappings exist, removes
            // nothing, but the list is still refreshed and marked modified.
            if (index >= 0 && index < mouseConfig.axisMappings.size()) {
                mouseConfig.axisMappings.remove(index);
            }
        }

        //clear lock mark
        if (holder.activity.mouseConfig.getAxisMappingCount() == 0) {
            // Deleting the last mapping also drops the lock value, so the title loses its lock
            // mark.
            holder.activity.mouseConfig.deadzone = 0;
            holder.activity.setTitle(holder.activity.getString(R.string.mouse_macro_edit) + (holder.activity.mouseConfig.deadzone == 1 ? "\uD83D\uDD12" : ""));
        }
        holder.activity.recyclerView.getAdapter().notifyDataSetChanged();
        holder.activity.modified = true;
    }
}
