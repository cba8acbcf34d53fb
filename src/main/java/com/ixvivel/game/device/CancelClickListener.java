/*
 * Performs one dialog button action chosen by kind, casting target and data to the types that
 * action needs. Kind 0 takes a firmware version the user typed, builds a revision for the selected
 * device, stores it and asks the fragment to refresh its firmware view. Kind 1 passes a string to
 * the device adapter. Any other kind only hides the keyboard for an activity's text field.
 * firmwareName supplies the file prefix used in kind 0.
 */
package com.ixvivel.game.device;

import toast.DialogHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * target and data are cast according to kind in onClick, so a mismatched pairing throws
     * ClassCastException.
     */
    public final Object target;
    public final Object data;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                DeviceFragment.FirmwareAdapter.FirmwareHolder.FirmwareInputListener listener =
                        (DeviceFragment.FirmwareAdapter.FirmwareHolder.FirmwareInputListener) target;
                EditText input = (EditText) data;
                Device device = Device.getInstance();
                DeviceFragment.FirmwareAdapter.FirmwareHolder holder = listener.owner;
                // The name, the revision key and the device info all come from the same selected
                // device's address, reached through the holder, adapter and fragment chain.
                String name = device.getName(holder.owner.owner.selectedDevice.getAddress());
                DeviceFragment.FirmwareAdapter firmwareAdapter = holder.owner;
                String key = device.getRevisionKey(firmwareAdapter.owner.selectedDevice.getAddress());
                DeviceFragment fragment = firmwareAdapter.owner;
                Device.DeviceInfo deviceInfo = device.getInfo(fragment.selectedDevice.getAddress());
                int variant;
                // Without stored info the variant falls back to 0, which firmwareName handles like
                // any variant other than 1 or 2.
                if (deviceInfo != null) {
                    variant = deviceInfo.variant;
                } else {
                    variant = 0;
                }
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // error toast instead of adding a revision.
                String version = input.getText().toString().trim();
                if (version.isEmpty()) {
                    Toast toast = DialogHelper.makeErrorToast(fragment.activity,
                            fragment.getString(R.string.device_firmware_upgrade_input), true);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else {
                    name = firmwareName(name, variant);
                    // The lower-cased prefix is used both in the file name and as the revision's
                    // devName; for example, prefix K600 and version 1.2 give the file name
                    // k600.v1.2.zip.
                    String devName = name.toLowerCase();
                    String url = "https://www.maker.example/game/res/firmware/" + devName + ".v" + version + ".zip";
                    Dfu dfu = Dfu.getInstance();
                    Context context = fragment.activity;
                    Dfu.RevisionInfo revision = new Dfu.RevisionInfo();
                    revision.length = 0L;
                    revision.md5 = "";
                    revision.desc = context.getString(R.string.device_firmware_upgrade_user);
                    revision.time = System.currentTimeMillis() / 1000L;
                    revision.url = url;
                    revision.devName = devName;
                    revision.name = version;
                    revision.code = Integer.MAX_VALUE;
                    // Putting under the same key replaces any revision already stored for this
                    // device, before the fragment refreshes its firmware view.
                    dfu.revisions.put(key, revision);
                    fragment.refreshFirmware();
                }
                // This runs whether or not the input was empty, so the keyboard is hidden on every
                // click.
                input.clearFocus();
                ((InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(input.getWindowToken(), 0);
                break;
            }
            case 1:
                ((DeviceFragment.DeviceAdapter) target).client((String) data);
                break;
            default: {
                // Every kind other than 0 and 1 lands here, so target must be a
                // MouseSettingsActivity and data must be an EditText.
                Context context = (MouseSettingsActivity) target;
                View view = (EditText) data;
                view.clearFocus();
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            }
        }
    }

    /** The prefix of a device's firmware files: its config key name, mapped by name and hardware variant. */
    public static String firmwareName(String name, int variant) {
        // map the device name to the prefix of its firmware file
        switch (name) {
            // A null name throws NullPointerException in the string switch, and a name with no
            // case is returned unchanged.
            case "RAWM Qwerty":
                name = "K20000";
                break;
            case "RAWM Shell Lite":
                name = "K2000B";
                break;
            case "SA-ML01":
                name = "S100";
                break;
            case "RAWM Aeolus mini":
                name = "K6000";
                break;
            case "M20":
                name = "H20";
                break;
            case "S30":
                name = "G24";
                break;
            case "Anying GT2":
                // Here only variant 2 selects the first prefix; every other variant, including the
                // 0 used when device info is missing, gets the second. The two cases below switch
                // on variant 1 instead.
                if (variant == 2) {
                    name = "K80B";
                } else {
                    name = "K5000D";
                }
                break;
            case "Anying GT3":
                name = "K80B-2";
                break;
            case "RAWM Knife":
                name = "K9000";
                break;
            case "RAWM Shell":
                if (variant == 1) {
                    name = "K5000A";
                } else {
                    name = "K2000";
                }
                break;
            case "RAWM Claw":
                name = "K1000";
                break;
            case "RAWM Edge":
                name = "K800";
                break;
            case "RAWM Aeolus":
                if (variant == 1) {
                    name = "K600B";
                } else {
                    name = "K600";
                }
                break;
            case "RAWM Cooler":
                name = "";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * The argument order differs from the field order: target comes first and kind second.
     */
    public CancelClickListener(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }
}
