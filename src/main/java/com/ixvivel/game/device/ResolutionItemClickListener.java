/*
 * Handles a tap on a row of a settings list, where the adapter's type decides what the row means.
 * The loop marks the tapped row selected and clears every other row. Only a newly selected row
 * applies its choice. Type 3 edits the macro config for the mode selected in the activity's item
 * list, type 2 applies a hit tag, type 0 pushes a resolution value to the sliders and device, and
 * type 1 sends a mode number.
 */
package com.ixvivel.game.device;

import android.graphics.Point;
import android.view.View;

import java.util.Iterator;
import java.util.List;

// click resolution/mode/hitkey item
public final class ResolutionItemClickListener implements View.OnClickListener {
    public final MouseSettingsActivity.ResolutionAdapter adapter;
    public final int position;

    public ResolutionItemClickListener(MouseSettingsActivity.ResolutionAdapter adapter1, int pos) { adapter = adapter1; position = pos; }

    @Override
    public final void onClick(View view) {
        MouseSettingsActivity activity = adapter.activity;
        int type = adapter.type;
        // For type 3 a tap only makes sense against a selected entry in the activity's item list;
        // this scan takes the first selected one or ends with null.
        if (type == 3) {
            Iterator<MouseSettingsActivity.ResolutionItem> it = activity.itemList.iterator();
            while (true) {
                String keyName2;
                if (it.hasNext()) {
                    MouseSettingsActivity.ResolutionItem iL = it.next();
                    if (!iL.selected) {
                        continue;
                    }
                    keyName2 = iL.mode;
                } else {
                    keyName2 = null;
                }
                // nothing selected in the item list: ignore the click
                if (keyName2 == null) {
                    return;
                }
                break;
            }
        }
        int i = 0;
        while (true) {
            List<MouseSettingsActivity.ResolutionItem> iz = adapter.items;
            if (i < iz.size()) {
                MouseSettingsActivity.ResolutionItem item = iz.get(i);
                if (i == position) {
                    // Tapping the row that is already selected keeps it selected and sends
                    // nothing.
                    if (!item.selected) {
                        item.selected = true;
                        // The row's mode string carries the number that picks the mapping below,
                        // so it must parse as an int or parseInt throws.
                        String hitKey = item.mode;
                        if (type == 3) {
                            String keyName3 = null;
                            // Searched again because the earlier scan only decided whether to
                            // return.
                            for (MouseSettingsActivity.ResolutionItem iL : activity.itemList) {
                                if (iL.selected) {
                                    keyName3 = iL.mode;
                                    break;
                                }
                            }
                            if (keyName3 != null) {
                                MouseConfig iL = null;
                                // Takes the first macro whose mode matches the selected entry. If
                                // there is none, a new one is created with a fresh origin and
                                // reset hit keys and added to the activity's list.
                                Iterator<MouseConfig> it2 = activity.macros.iterator();
                                while (true) {
                                    if (it2.hasNext()) {
                                        MouseConfig iL2 = it2.next();
                                        if (iL2.mode.equals(keyName3)) {
                                            iL = iL2;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (iL == null) {
                                    iL = new MouseConfig();
                                    iL.mode = keyName3;
                                    iL.origin = new Point();
                                    iL.resetHitKeys();
                                    activity.macros.add(iL);
                                }
                                // Cases 0, 1 and 3 set mapping index 0, each with its own axis
                                // value. Case 2 sets index 2 and leaves the axis value untouched,
                                // and case 4 sets -1. Any other number changes nothing here but
                                // still reaches applyMode.
                                switch (Integer.parseInt(hitKey)) {
                                    case 0:
                                        iL.mappingIndex = 0;
                                        iL.invertAxis = 27;
                                        break;
                                    case 1:
                                        iL.mappingIndex = 0;
                                        iL.invertAxis = 28;
                                        break;
                                    case 2:
                                        iL.mappingIndex = 2;
                                        break;
                                    case 3:
                                        iL.mappingIndex = 0;
                                        iL.invertAxis = 29;
                                        break;
                                    case 4:
                                        iL.mappingIndex = -1;
                                        break;
                                    default:
                                        break;
                                }
                                activity.applyMode(Integer.parseInt(hitKey));
                            }
                            // Marks the resolution data as changed for the activity.
                            activity.resolutionDirty = true;
                        } else if (type == 2) {
                            activity.applyHitTag(hitKey);
                        } else if (type == 0) {
                            // The value is read from the activity's items at the same position, so
                            // that list must line up with the adapter's rows.
                            activity.packedValue = activity.items.get(position).value;
                            // Zero high 16 bits means a single CPI for the X slider. Otherwise the
                            // low half feeds X and the high half feeds Y. The sliders take step
                            // counts, so with a step of 50, 800 sets X to 16. Likewise 0x03200640
                            // sets X to 32 and Y to 16.
                            if ((activity.packedValue & 0xFFFF0000) == 0) {
                                int n11 = activity.packedValue;
                                activity.xSlider.setValue(n11 / activity.deviceInfo.getCpiStep());
                            } else {
                                int n12 = (activity.packedValue & 0xFFFF) / activity.deviceInfo.getCpiStep();
                                activity.xSlider.setValue(n12);
                                int n13 = ((activity.packedValue >> 16) & 0xFFFF) / activity.deviceInfo.getCpiStep();
                                activity.ySlider.setValue(n13);
                            }
                            // Sends the chosen value with the activity's device type, using the
                            // same fixed remaining arguments as the mode command below.
                            InputClient.getInstance().writeKeyMapCommand(activity.deviceType, activity.packedValue, 0, 0, null, null, 255, 255, null, 255, 127, 255, 255);
                        } else if (type == 1) {
                            // The mode row's label is parsed as the mode number, so a non-numeric
                            // label throws.
                            activity.selectedMode = Integer.parseInt(activity.modeItems.get(position).label);
                            InputClient.getInstance().writeKeyMapCommand(activity.deviceType, 0, activity.selectedMode, 0, null, null, 255, 255, null, 255, 127, 255, 255);
                        }
                    }
                } else {
                    // Clearing every other row leaves the tapped row as the only selected one.
                    item.selected = false;
                }
                i++;
            } else {
                break;
            }
        }
        // Redraws the rows so the new selection shows.
        adapter.notifyDataSetChanged();
    }
}
