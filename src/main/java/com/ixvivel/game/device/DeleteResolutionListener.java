/*
 * Cuts count entries from position on out of the activity's packed values, its flags and its item
 * list, redraws the list, then writes the shortened arrays to the device.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * Confirm of the level delete dialog: removes count CPI levels from position on, with their
 * colours, and sends the remaining levels to the device.
 */
public final class DeleteResolutionListener implements DialogInterface.OnClickListener {
    public final int position;
    public final int count;
    public final MouseSettingsActivity.ResolutionAdapter.ResolutionItemHolder holder;

    public DeleteResolutionListener(int position, int count, MouseSettingsActivity.ResolutionAdapter.ResolutionItemHolder holder) {
        this.position = position;
        this.count = count;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MouseSettingsActivity activity = holder.adapter.activity;
        // Both arrays lose the same range, so they stay index-aligned with each other and with
        // items.
        activity.packedValues = remove(activity.packedValues);
        activity.resolutionFlags = remove(activity.resolutionFlags);
        // Each removal shifts the next item down to position, so removing at the same index count
        // times clears the whole range.
        for (int i = 0; i < count; i++) {
            activity.items.remove(position);
        }
        holder.adapter.notifyDataSetChanged();
        InputClient.getInstance().writeKeyMapCommand(activity.deviceType, 0, 0, 0, activity.packedValues,
                activity.resolutionFlags, 255, 255, null, 255, 127, 255, 255);
    }

    private int[] remove(int[] values) {
        if (values == null) {
            return null;
        }
        // Example: values [a,b,c,d,e], position 1, count 2 give rest [a] from the first copy and
        // then d,e from index 3, so [a,d,e]. A null array stays null.
        int[] rest = new int[values.length - count];
        System.arraycopy(values, 0, rest, 0, position);
        System.arraycopy(values, position + count, rest, position, rest.length - position);
        return rest;
    }
}
