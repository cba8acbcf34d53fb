/*
 * Handles the save button of the resolution edit dialog. It parses one or two CPI numbers from the
 * text fields, clamps each into the device's range and rounds it down to the CPI step. The result
 * is stored in the activity's value array and in the matching list item, and flag checkboxes are
 * recorded when the activity keeps flags. The whole array is then sent to the device. Zero or
 * unparseable input only shows a toast, and in every case the first field loses focus and the
 * keyboard is hidden.
 */
package com.ixvivel.game.device;

import toast.DialogHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.miracletek.game.R;

import java.util.ArrayList;

// saves an edited resolution level (single or dual value)
public final class ResolutionSaveListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity.ResolutionAdapter.ResolutionItemHolder holder;
    public final CheckBox boxBit1;
    public final CheckBox boxBit2;
    public final CheckBox boxBit4;
    public final EditText secondInput;
    public final EditText valueInput;
    /**
     * Slot in the activity's value, flag and item lists that this save overwrites.
     */
    public final int index;
    public final boolean dual;

    public ResolutionSaveListener(MouseSettingsActivity.ResolutionAdapter.ResolutionItemHolder holder1, EditText valueInput1, boolean dual1, EditText secondInput1, int idx, CheckBox bit4, CheckBox bit2, CheckBox bit1) {
        holder = holder1;
        valueInput = valueInput1;
        dual = dual1;
        secondInput = secondInput1;
        index = idx;
        boxBit4 = bit4;
        boxBit2 = bit2;
        boxBit1 = bit1;
    }

    @Override public final void onClick(DialogInterface p1, int p2) {
        MouseSettingsActivity.ResolutionAdapter.ResolutionItemHolder context = holder;
        context.getClass();
        EditText editText = valueInput;
        String raw = editText.getText().toString().trim();
        int val1 = 0;
        // Unparseable text leaves the value at 0, which the check below treats as missing input.
        try { val1 = Integer.parseInt(raw); } catch (Exception e) {}

        int val2 = 0;
        if (dual) {
            EditText editText2 = secondInput;
            String raw2 = editText2.getText().toString().trim();
            try { val2 = Integer.parseInt(raw2); } catch (Exception e) {}
        }

        MouseSettingsActivity.ResolutionAdapter adapter = context.adapter;
        // For a dual level both numbers must be non-zero; otherwise nothing is stored or sent.
        if (val1 == 0 || (dual && val2 == 0)) {
            Context ctx = adapter.activity;
            Toast toast = DialogHelper.makeToast(ctx, ctx.getString(R.string.please_input_resolution_value), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        } else {
            // Element 0 is used as the minimum and element 1 as the maximum CPI.
            int[] cpiBounds = adapter.activity.deviceInfo.getCpiRange();
            int minVal = cpiBounds[0];
            if (val1 >= minVal) {
                int maxVal = cpiBounds[1];
                if (val1 > maxVal) val1 = maxVal;
            } else {
                val1 = minVal;
            }
            // Clamping happens before rounding down. With a range of 100 to 16000 and a step of
            // 50, an input of 1234 becomes 1200 and 20000 becomes 16000.
            int rounded1 = (val1 / adapter.activity.deviceInfo.getCpiStep()) * adapter.activity.deviceInfo.getCpiStep();
            if (dual) {
                int min2 = cpiBounds[0];
                if (val2 >= min2) {
                    int max2 = cpiBounds[1];
                    if (val2 > max2) val2 = max2;
                } else {
                    val2 = min2;
                }
                val2 = (val2 / adapter.activity.deviceInfo.getCpiStep()) * adapter.activity.deviceInfo.getCpiStep();
            }
            // a dual value keeps the second CPI in the high 16 bits
            int newValue = dual ? ((val2 << 16) & 0xFFFF0000) | (rounded1 & 0xFFFF) : rounded1;
            MouseSettingsActivity mainActivity = adapter.activity;
            ArrayList<MouseSettingsActivity.ResolutionItem> resItems = mainActivity.items;
            if (dual) {
                mainActivity.packedValues[index] = newValue;
                MouseSettingsActivity.ResolutionItem resItem = resItems.get(index);
                // The label lists the first value then the second, so 800 and 1600 show as
                // 800-1600 and pack to 0x06400320.
                resItem.label = rounded1 + "-" + val2;
            } else {
                mainActivity.packedValues[index] = newValue;
                MouseSettingsActivity.ResolutionItem resItem = resItems.get(index);
                resItem.label = String.valueOf(rounded1);
            }
            MouseSettingsActivity.ResolutionItem resItem = resItems.get(index);
            // Copied from the array so the item's value matches what the selection check below
            // compares.
            resItem.value = mainActivity.packedValues[index];
            // Flags are kept only when the activity has a flag array; the three boxes combine to a
            // value from 0 to 7.
            if (mainActivity.resolutionFlags != null) {
                int flags = 0;
                if (boxBit4.isChecked()) flags |= 4;
                if (boxBit2.isChecked()) flags |= 2;
                if (boxBit1.isChecked()) flags |= 1;
                mainActivity.resolutionFlags[index] = flags;
                ArrayList<MouseSettingsActivity.ResolutionItem> items = mainActivity.items;
                MouseSettingsActivity.ResolutionItem resItem2 = items.get(index);
                resItem2.flags = flags;
            }
            // Selection follows the activity's current value: the edited level stays selected only
            // if its new value still equals it, and any level holding that value becomes selected.
            for (MouseSettingsActivity.ResolutionItem item : mainActivity.items) {
                item.selected = mainActivity.packedValue == item.value;
            }
            adapter.notifyDataSetChanged();
            int profileIndex = adapter.activity.deviceType;
            int[] resValues = adapter.activity.packedValues;
            int[] resFlags = adapter.activity.resolutionFlags;
            InputClient appManager = InputClient.getInstance();
            // Passes the full value and flag arrays along with the activity's device type.
            appManager.writeKeyMapCommand(profileIndex, 0, 0, 0, resValues, resFlags, 255, 255, null, 255, 127, 255, 255);
        }
        // Runs after both branches, so the keyboard also closes when the input was rejected.
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) adapter.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
