package settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;

import app.crosshair.settings.DialogManager;
import app.crosshair.settings.OverlayView;
import common.AppUtils;
import toast.DialogHelper;
import ui.DialogStyler;

import java.util.ArrayList;
import java.util.List;

public final class CalibrateWindow extends LinearLayout {

    public final Context context;

    public final View closeButton, resetPosButton, calibrationTipsView;

    public final ListView weaponSlotList, sightAccessoryList, sightAccessoryDetailList;

    public final TextView detectResultText;

    public final BagTitleReceiver bagTitleReceiver = new BagTitleReceiver();

    public final boolean apexMode;
    public final boolean tencentMode;
    public final boolean legacyOffsetMode;

    public CalibrateWindow(final Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_calibration_accessory, this);
        final String packageName = GameConfig.getInstance().author;
        apexMode = "com.ea.gp.apexlegendsmobilefps".equals(packageName) || "com.levelinfinite.apexlegendsmobile".equals(packageName);
        tencentMode = "com.tencent.tmgp.gnyx".equals(packageName);
        GameSettings.getInstance();
        legacyOffsetMode = GameSettings.isBagRegionMode2(packageName);
        // initialize weapon slot list
        weaponSlotList = findViewById(R.id.weapon_slot);
        final String[] weaponSlot = {context.getString(R.string.weapon_slot1), context.getString(R.string.weapon_slot2)};
        weaponSlotList.setAdapter(new ArrayAdapter<>(context, R.layout.assist_setup_list_item, weaponSlot));
        weaponSlotList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        weaponSlotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                refreshAccessoryList();
            }
        });
        // initialize sight accessory list
        sightAccessoryList = findViewById(R.id.sight_accessory);
        String[] sightAccessory = null;
        if (apexMode) {
            sightAccessory = new String[]{
                    context.getString(R.string.sight), context.getString(R.string.butt), context.getString(R.string.grip),
                    context.getString(R.string.muzzle), context.getString(R.string.weapon)
            };
        } else {
            sightAccessory = new String[4];
            if (tencentMode) {
                sightAccessory[0] = context.getString(R.string.sight);
                sightAccessory[1] = context.getString(R.string.muzzle);
                sightAccessory[2] = context.getString(R.string.calibration);
                sightAccessory[3] = context.getString(R.string.calibration);
            } else {
                sightAccessory[0] = context.getString(R.string.sight);
                sightAccessory[1] = context.getString(R.string.butt);
                sightAccessory[2] = context.getString(R.string.grip);
                sightAccessory[3] = context.getString(R.string.muzzle);
            }
        }
        sightAccessoryList.setAdapter(new ArrayAdapter<>(context, R.layout.assist_setup_list_item, sightAccessory));
        sightAccessoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        sightAccessoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                refreshAccessoryList();
            }
        });
        // initialize sight accessory list detail
        sightAccessoryDetailList = findViewById(R.id.sight_accessory_list);
        sightAccessoryDetailList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // initialize detect result textview
        detectResultText = findViewById(R.id.detect_result);
        detectResultText.post(new Runnable() {
            @Override
            public void run() {
                final WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                String weaponName = "-";
                final String slotText = client.slotData;
                if (weaponSlotList.getCheckedItemPosition() >= 0 && !slotText.isEmpty()) {
                    String[] slotData = slotText.split("\\|", -1);
                    if (slotData.length == 2) {
                        final String[] slotHash = slotData[weaponSlotList.getCheckedItemPosition()].split(",", -1);
                        final int selected = sightAccessoryList.getCheckedItemPosition();
                        final String[] list;
                        switch (selected) {
                            case 0:
                                if (Integer.parseInt(slotHash[0]) >= 0) {
                                    list = WeaponDetectorClient.sightNames;
                                    weaponName = list[Integer.parseInt(slotHash[0]) + 1];
                                }
                                break;
                            case 1:
                                if (Integer.parseInt(slotHash[1]) >= 0) {
                                    list = WeaponDetectorClient.buttNames;
                                    weaponName = list[Integer.parseInt(slotHash[1]) + 1];
                                }
                                break;
                            case 2:
                                if (Integer.parseInt(slotHash[2]) >= 0) {
                                    list = WeaponDetectorClient.gripNames;
                                    weaponName = list[Integer.parseInt(slotHash[2]) + 1];
                                }
                                break;
                            case 3:
                                if (Integer.parseInt(slotHash[3]) >= 0) {
                                    list = WeaponDetectorClient.muzzleNames;
                                    weaponName = list[Integer.parseInt(slotHash[3]) + 1];
                                }
                                break;
                            case 4:
                                if (Integer.parseInt(slotHash[5]) >= 0) {
                                    weaponName = client.getWeaponName(Integer.parseInt(slotHash[5]));
                                }
                                break;
                        }
                    }
                }
                detectResultText.setText(weaponName);
                // preview accessory position
                final DialogManager manager = DialogManager.getInstance();
                boolean result = false;
                if (WeaponDetectorClient.getInstance().deviceState == 1 && isAttachedToWindow()) {
                    final int accessory = sightAccessoryList.getCheckedItemPosition();
                    final int item = weaponSlotList.getCheckedItemPosition();
                    if (item >= 0 && accessory >= 0) {
                        final String[] detected = WeaponDetectorClient.getInstance().calibrationData.split("\\|", -1);
                        if (detected.length >= 2) {
                            final String[] slot = detected[item].split(",", -1);
                            if (slot.length >= (accessory < 4 ? 5 : 6)) {
                                result = true;
                                if (tencentMode) {
                                    manager.showRect(context, Rect.unflattenFromString(accessory == 3 ? slot[1] : accessory == 2 ? slot[2] : accessory == 1 ? slot[3] : slot[accessory]), true, true);
                                } else if (accessory < 4) {
                                    manager.showRect(context, Rect.unflattenFromString(slot[accessory]), true, apexMode);
                                } else {
                                    manager.showRect(context, Rect.unflattenFromString(slot[accessory + 1]), false, false);
                                }
                            }
                            if (detected.length >= 3) {
                                final Rect pos = Rect.unflattenFromString(detected[2]);
                                if (manager.overlayView == null) {
                                    manager.overlayView = new OverlayView(context);
                                    if (manager.layoutParams == null) {
                                        manager.layoutParams = new WindowManager.LayoutParams();
                                        manager.layoutParams.format = PixelFormat.RGBA_8888;
                                        manager.layoutParams.flags =
                                                // Not focusable
                                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                        // Not touchable window
                                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                            manager.layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                                        manager.layoutParams.type = DialogManager.getOverlayType();
                                        manager.layoutParams.gravity = Gravity.START | Gravity.TOP;
                                        manager.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                        manager.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        manager.layoutParams.x = 0;
                                        manager.layoutParams.y = 0;
                                    }
                                    manager.overlayView.setParams(manager.layoutParams);
                                    manager.addFloatView(manager.overlayView, manager.layoutParams);
                                    manager.refreshFloatViews();
                                }
                                manager.overlayView.setPos(pos);
                            }
                        }
                    }
                }
                if (!result) {
                    if (manager.previewOverlay != null) {
                        manager.removeFloatView(manager.previewOverlay);
                        manager.previewOverlay = null;
                    }
                    if (manager.overlayView != null) {
                        manager.removeFloatView(manager.overlayView);
                        manager.overlayView = null;
                    }
                }
                if (isAttachedToWindow()) detectResultText.postDelayed(this, 500);
            }
        });
        // setup cancel button
        final View cancel = findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new CancelClickListener());
        // setup reset calibration data
        final View reset = findViewById(R.id.btn_reset);
        reset.setOnClickListener(new ResetClickListener(this));
        // setup save calibration data
        final View apply = findViewById(R.id.btn_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (weaponSlotList.getCheckedItemPosition() >= 0 && sightAccessoryList.getCheckedItemPosition() >= 0 && sightAccessoryDetailList.getCheckedItemPosition() >= 0) {
                    saveHashes(CalibrateWindow.this, WeaponDetectorClient.getInstance().hashData.split("\\|", -1), sightAccessoryDetailList.getCheckedItemPosition(), true);
                }
            }
        });
        // setup close button
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new CloseClickListener());
        // setup reset button
        resetPosButton = findViewById(R.id.btn_reset_pos);
        resetPosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // ask for confirmation before resetting positions
                final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(R.string.reset_accessory_position_prompt)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.reset, new ResetConfirmListener()).create();
                final Window window = dialog.getWindow();
                if (window != null) {
                    DialogStyler.styleWindow(window);
                }
                AppUtils.show(dialog);
            }
        });
        // setup save bag title button
        final View saveBagTitle = findViewById(R.id.btn_save_bag_title);
        saveBagTitle.setOnClickListener(new SaveBagTitleClickListener());
        // calibration tips
        calibrationTipsView = findViewById(R.id.calibration_tips);
        calibrationTipsView.post(new Runnable() {
            @Override
            public void run() {
                if (WeaponDetectorClient.getInstance().deviceState != 1) {
                    calibrationTipsView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    calibrationTipsView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                }
                resetPosButton.setVisibility(calibrationTipsView.getVisibility());
                if (isAttachedToWindow()) calibrationTipsView.postDelayed(this, 1000);
            }
        });
        // adjust position
        findViewById(R.id.adjustLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (weaponSlotList.getCheckedItemPosition() >= 0 && sightAccessoryList.getCheckedItemPosition() >= 0) {
                    adjustPosition(CalibrateWindow.this, -1, 0);
                }
            }
        });
        findViewById(R.id.adjustUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (weaponSlotList.getCheckedItemPosition() >= 0 && sightAccessoryList.getCheckedItemPosition() >= 0) {
                    adjustPosition(CalibrateWindow.this, 0, -1);
                }
            }
        });
        findViewById(R.id.adjustRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (weaponSlotList.getCheckedItemPosition() >= 0 && sightAccessoryList.getCheckedItemPosition() >= 0) {
                    adjustPosition(CalibrateWindow.this, 1, 0);
                }
            }
        });
        findViewById(R.id.adjustDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (weaponSlotList.getCheckedItemPosition() >= 0 && sightAccessoryList.getCheckedItemPosition() >= 0) {
                    adjustPosition(CalibrateWindow.this, 0, 1);
                }
            }
        });
        // resetPos
        final TextView resetPos = findViewById(R.id.resetPos);
        resetPos.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        resetPos.getPaint().setAntiAlias(true);
        resetPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                resetPosButton.performClick();
            }
        });
    }

    public static void adjustPosition(final CalibrateWindow window, final int x, final int y) {
        final ListView weaponSlotList = window.weaponSlotList;
        final Context context = window.context;
        final ListView sightAccessoryList = window.sightAccessoryList;
        if (window.tencentMode) {
            DialogHelper.makeToast(context, context.getString(R.string.calibrate_accessory_position_moved), true).show();
            final WeaponConfig.BagInfo[] bags = WeaponDetectorClient.getInstance().getBagInfos();
            if (bags != null) {
                for (int i = 0; i < bags.length; i++) {
                    final WeaponConfig.BagInfo bag = bags[i];
                    final WeaponConfig.HashInfo[] hash = weaponSlotList.getCheckedItemPosition() == 0 ? bag.first : bag.second;
                    switch (sightAccessoryList.getCheckedItemPosition()) {
                        case 0:
                            hash[0].position.offset(x, y);
                            hash[2].position.offset(0, y);
                            hash[3].position.offset(0, y);
                            hash[5].position.offset(0, y);
                            break;
                        case 1:
                            hash[0].position.offset(0, y);
                            hash[2].position.offset(x, y);
                            hash[3].position.offset(0, y);
                            hash[5].position.offset(0, y);
                            break;
                        case 2:
                            hash[0].position.offset(0, y);
                            hash[2].position.offset(0, y);
                            hash[3].position.offset(x, y);
                            hash[5].position.offset(0, y);
                            break;
                        case 3:
                            hash[0].position.offset(0, y);
                            hash[2].position.offset(0, y);
                            hash[3].position.offset(0, y);
                            hash[5].position.offset(x, y);
                            break;
                        case 4:
                            break;
                    }
                }
                WeaponDetectorClient.getInstance().saveConfig();
                WeaponDetectorClient.getInstance().update(true, null, null, null, null, null, true);
            }
        } else {
            DialogHelper.makeToast(context, context.getString(R.string.calibrate_accessory_position_moved), true).show();
            final WeaponConfig.BagInfo[] bags = WeaponDetectorClient.getInstance().getBagInfos();
            if (bags != null) {
                for (int i = 0; i < bags.length; i++) {
                    final WeaponConfig.BagInfo bag = bags[i];
                    final WeaponConfig.HashInfo[] hash = weaponSlotList.getCheckedItemPosition() == 0 ? bag.first : bag.second;
                    WeaponConfig.HashInfo h;
                    if (window.legacyOffsetMode) { // horizontal moves shift the rect, vertical moves scale mode2Factor
                        switch (sightAccessoryList.getCheckedItemPosition()) {
                            case 0:
                                hash[0].position.offset(x, 0);
                                break;
                            case 1:
                                hash[5].position.offset(x, 0);
                                break;
                            case 2:
                                hash[3].position.offset(x, 0);
                                break;
                            case 3:
                                hash[2].position.offset(x, 0);
                                break;
                        }
                        if (sightAccessoryList.getCheckedItemPosition() == 0) {
                            h = hash[0];
                            if (h.mode2Factor == 0) h.mode2Factor = 1;
                            h.mode2Factor = (h.mode2Factor * h.position.top + y) / h.position.top;
                        } else {
                            h = hash[5];
                            if (h.mode2Factor == 0) h.mode2Factor = 1;
                            h.mode2Factor = (h.mode2Factor * h.position.top + y) / h.position.top;
                            h = hash[3];
                            if (h.mode2Factor == 0) h.mode2Factor = 1;
                            h.mode2Factor = (h.mode2Factor * h.position.top + y) / h.position.top;
                            h = hash[2];
                            if (h.mode2Factor == 0) h.mode2Factor = 1;
                            h.mode2Factor = (h.mode2Factor * h.position.top + y) / h.position.top;
                        }
                    } else {
                        switch (sightAccessoryList.getCheckedItemPosition()) {
                            case 0:
                                h = hash[0];
                                h.position.offset(x, y);
                                break;
                            case 1:
                                h = hash[5];
                                h.position.offset(x, y);
                                break;
                            case 2:
                                h = hash[3];
                                h.position.offset(x, y);
                                break;
                            case 3:
                                h = hash[2];
                                h.position.offset(x, y);
                                break;
                        }
                    }
                }
                WeaponDetectorClient.getInstance().saveConfig();
                WeaponDetectorClient.getInstance().update(true, null, null, null, null, null, true);
            }
        }
    }

    public static void saveHashes(final CalibrateWindow window, String[] slotData, int target, boolean persist) {
        final ListView sightAccessoryList = window.sightAccessoryList;
        final Context context = window.context;
        final ListView weaponSlotList = window.weaponSlotList;
        if (window.apexMode) {
            WeaponConfig.BagInfo[] bag = WeaponDetectorClient.getInstance().getBagInfos();
            if (bag != null && slotData.length == 2) {
                final String[] slotHash = slotData[weaponSlotList.getCheckedItemPosition()].split(",", -1);
                for (int i = 0; i < bag.length; i++) {
                    final WeaponConfig.BagInfo bagInfo = bag[i];
                    final WeaponConfig.HashInfo[] hash = weaponSlotList.getCheckedItemPosition() == 0 ? bagInfo.first : bagInfo.second;
                    String combined;
                    final List<String> items = new ArrayList<>();
                    switch (sightAccessoryList.getCheckedItemPosition()) {
                        case 0: // sight
                            switch (target) {
                                case 0:
                                    LogBuilder.split(hash[0].hash[0], "\\|", -1, items);
                                    while (items.size() < 6) {
                                        items.add("");
                                    }
                                    items.set(3, slotHash[0]);
                                    hash[0].hash[0] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 6; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], "|");
                                        }
                                        hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], combined);
                                    }
                                    break;
                                case 1:
                                    LogBuilder.split(hash[0].hash[0], "\\|", -1, items);
                                    while (items.size() < 6) {
                                        items.add("");
                                    }
                                    items.set(4, slotHash[0]);
                                    hash[0].hash[0] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 6; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], "|");
                                        }
                                        hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], combined);
                                    }
                                    break;
                                case 2:
                                    LogBuilder.split(hash[0].hash[0], "\\|", -1, items);
                                    while (items.size() < 6) {
                                        items.add("");
                                    }
                                    items.set(5, slotHash[0]);
                                    hash[0].hash[0] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 6; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], "|");
                                        }
                                        hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], combined);
                                    }
                                    break;
                                case 3:
                                    LogBuilder.split(hash[0].hash[1], "\\|", -1, items);
                                    while (items.size() < 4) {
                                        items.add("");
                                    }
                                    items.set(2, slotHash[0]);
                                    hash[0].hash[1] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 4; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[1] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[1], "|");
                                        }
                                        hash[0].hash[1] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[1], combined);
                                    }
                                    break;
                                case 4:
                                    LogBuilder.split(hash[0].hash[1], "\\|", -1, items);
                                    while (items.size() < 4) {
                                        items.add("");
                                    }
                                    items.set(3, slotHash[0]);
                                    hash[0].hash[1] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 4; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[1] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[1], "|");
                                        }
                                        hash[0].hash[1] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[1], combined);
                                    }
                                    break;
                                default:
                                    LogBuilder.split(hash[0].hash[target - 3], "\\|", -1, items);
                                    while (items.size() < 2) {
                                        items.add("");
                                    }
                                    items.set(1, slotHash[0]);
                                    hash[0].hash[target - 3] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 2; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[target - 3] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[target - 3], "|");
                                        }
                                        hash[0].hash[target - 3] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[target - 3], combined);
                                    }
                                    break;
                                case 7:
                                    LogBuilder.split(hash[0].hash[4], "\\|", -1, items);
                                    while (items.size() < 2) {
                                        items.add("");
                                    }
                                    items.set(1, slotHash[0]);
                                    hash[0].hash[4] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 2; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[4] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[4], "|");
                                        }
                                        hash[0].hash[4] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[4], combined);
                                    }
                                    break;
                                case 8:
                                    LogBuilder.split(hash[0].hash[5], "\\|", -1, items);
                                    while (items.size() < 2) {
                                        items.add("");
                                    }
                                    items.set(1, slotHash[0]);
                                    hash[0].hash[5] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 2; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[5] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[5], "|");
                                        }
                                        hash[0].hash[5] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[5], combined);
                                    }
                                    break;
                            }
                            break;
                        case 1: // butt
                            break;
                        case 2: // grip
                            break;
                        case 3: // muzzle
                            LogBuilder.split(hash[2].hash[target], "\\|", -1, items);
                            while (items.size() < 2) {
                                items.add("");
                            }
                            items.set(1, slotHash[3]);
                            hash[2].hash[target] = "";
                            // append hash data with rebuild calibration data
                            for (int j = 0; j < items.size() && j < 2; j++) {
                                combined = items.get(j);
                                if (j > 0) {
                                    hash[2].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[2].hash[target], "|");
                                }
                                hash[2].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[2].hash[target], combined);
                            }
                            break;
                        case 4: // real weapon
                            LogBuilder.split(hash[7].hash[target], "\\|", -1, items);
                            while (items.size() < 2) {
                                items.add("");
                            }
                            items.set(1, slotHash[5]);
                            hash[7].hash[target] = "";
                            // append hash data with rebuild calibration data
                            for (int j = 0; j < items.size() && j < 2; j++) {
                                combined = items.get(j);
                                if (j > 0) {
                                    hash[7].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[7].hash[target], "|");
                                }
                                hash[7].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[7].hash[target], combined);
                            }
                            break;
                    }
                }
                if (persist) {
                    WeaponDetectorClient.getInstance().saveConfig();
                    DialogManager.getInstance().showMessage(context, context.getString(R.string.save_success), true);
                    WeaponDetectorClient.getInstance().update(true, null, null, null, null, null, true);
                    window.updateSightDetailList();
                }
            }
        } else if (window.tencentMode) {
            window.saveAccessory(slotData, target, persist);
        } else {
            WeaponConfig.BagInfo[] bag = WeaponDetectorClient.getInstance().getBagInfos();
            if (bag != null && slotData.length == 2) {
                final String[] slotHash = slotData[weaponSlotList.getCheckedItemPosition()].split(",", -1);
                for (int i = 0; i < bag.length; i++) {
                    final WeaponConfig.BagInfo bagInfo = bag[i];
                    final WeaponConfig.HashInfo[] hash = weaponSlotList.getCheckedItemPosition() == 0 ? bagInfo.first : bagInfo.second;

                    String combined;
                    final List<String> items = new ArrayList<>();

                    switch (sightAccessoryList.getCheckedItemPosition()) {
                        case 0: // sight
                            switch (target) {
                                case 0:
                                    LogBuilder.split(hash[0].hash[0], "\\|", -1, items);
                                    while (items.size() < 4) {
                                        items.add("");
                                    }
                                    items.set(2, slotHash[0]);
                                    hash[0].hash[0] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 4; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], "|");
                                        }
                                        hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], combined);
                                    }
                                    break;
                                case 1:
                                    LogBuilder.split(hash[0].hash[0], "\\|", -1, items);
                                    while (items.size() < 4) {
                                        items.add("");
                                    }
                                    items.set(3, slotHash[0]);
                                    hash[0].hash[0] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 4; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], "|");
                                        }
                                        hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], combined);
                                    }
                                    break;
                                case 6:
                                    LogBuilder.split(hash[0].hash[5], "\\|", -1, items);
                                    while (items.size() < 4) {
                                        items.add("");
                                    }
                                    items.set(2, slotHash[0]);
                                    hash[0].hash[5] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 4; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[5] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[5], "|");
                                        }
                                        hash[0].hash[5] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[5], combined);
                                    }
                                    break;
                                case 7:
                                    LogBuilder.split(hash[0].hash[5], "\\|", -1, items);
                                    while (items.size() < 4) {
                                        items.add("");
                                    }
                                    items.set(3, slotHash[0]);
                                    hash[0].hash[5] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 4; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[5] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[5], "|");
                                        }
                                        hash[0].hash[5] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[5], combined);
                                    }
                                    break;
                                default:
                                    LogBuilder.split(hash[0].hash[target - 1], "\\|", -1, items);
                                    while (items.size() < 2) {
                                        items.add("");
                                    }
                                    items.set(1, slotHash[0]);
                                    hash[0].hash[target - 1] = "";
                                    // append hash data with rebuild calibration data
                                    for (int j = 0; j < items.size() && j < 2; j++) {
                                        combined = items.get(j);
                                        if (j > 0) {
                                            hash[0].hash[target - 1] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[target - 1], "|");
                                        }
                                        hash[0].hash[target - 1] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[target - 1], combined);
                                    }
                                    break;
                            }
                            break;
                        case 1: // butt
                            LogBuilder.split(hash[5].hash[target], "\\|", -1, items);
                            while (items.size() < 2) {
                                items.add("");
                            }
                            items.set(1, slotHash[1]);
                            hash[5].hash[target] = "";
                            // append hash data with rebuild calibration data
                            for (int j = 0; j < items.size() && j < 2; j++) {
                                combined = items.get(j);
                                if (j > 0) {
                                    hash[5].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[5].hash[target], "|");
                                }
                                hash[5].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[5].hash[target], combined);
                            }
                            break;
                        case 2: // grip
                            LogBuilder.split(hash[3].hash[target], "\\|", -1, items);
                            while (items.size() < 2) {
                                items.add("");
                            }
                            items.set(1, slotHash[2]);
                            hash[3].hash[target] = "";
                            // append hash data with rebuild calibration data
                            for (int j = 0; j < items.size() && j < 2; j++) {
                                combined = items.get(j);
                                if (j > 0) {
                                    hash[3].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[3].hash[target], "|");
                                }
                                hash[3].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[3].hash[target], combined);
                            }
                            break;
                        case 3: // muzzle
                            final int tag = target / 3;
                            final int mod = target % 3;
                            LogBuilder.split(hash[2].hash[tag], "\\|", -1, items);
                            while (items.size() < 6) {
                                items.add("");
                            }
                            items.set(mod + 3, slotHash[3]);
                            hash[2].hash[tag] = "";
                            // append hash data with rebuild calibration data
                            for (int j = 0; j < items.size() && j < 6; j++) {
                                combined = items.get(j);
                                if (j > 0) {
                                    hash[2].hash[tag] = ButtonColorizer.append(new StringBuilder(), hash[2].hash[tag], "|");
                                }
                                hash[2].hash[tag] = ButtonColorizer.append(new StringBuilder(), hash[2].hash[tag], combined);
                            }
                            break;
                        case 4: // real weapon
                            LogBuilder.split(hash[7].hash[target], "\\|", -1, items);
                            while (items.size() < 2) {
                                items.add("");
                            }
                            items.set(1, slotHash[5]);
                            hash[7].hash[target] = "";
                            // append hash data with rebuild calibration data
                            for (int j = 0; j < items.size() && j < 2; j++) {
                                combined = items.get(j);
                                if (j > 0) {
                                    hash[7].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[7].hash[target], "|");
                                }
                                hash[7].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[7].hash[target], combined);
                            }
                            break;
                    }
                }
                if (persist) {
                    WeaponDetectorClient.getInstance().saveConfig();
                    DialogManager.getInstance().showMessage(context, context.getString(R.string.save_success), true);
                    WeaponDetectorClient.getInstance().update(true, null, null, null, null, null, true);
                    window.refreshAccessoryList();
                }
            }
        }
    }

    public final void updateSightDetailList() {
        ArrayAdapter<String> adapter = null;
        if (weaponSlotList.getCheckedItemPosition() >= 0) {
            final WeaponDetectorClient client = WeaponDetectorClient.getInstance();
            WeaponConfig.BagInfo[] bag = client.getBagInfos();
            final WeaponConfig.HashInfo[] hash = bag != null ? (weaponSlotList.getCheckedItemPosition() == 0 ? bag[0].first : bag[0].second) : null;
            final WeaponConfig.WeaponInfo[] actualWeapon = client.getWeaponInfos();
            final List<String> items = new ArrayList<>();
            if (hash != null)
            switch (sightAccessoryList.getCheckedItemPosition()) {
                case 0: // apex sight
                    String[] arrayList = new String[0];
                    if (hash[0].hash.length > 0) {
                        arrayList = new String[10];
                        arrayList[0] = context.getString(R.string.calibrate_sight_1);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[0], "\\|", -1, items) > 3 && !items.get(3).isEmpty()) {
                            arrayList[0] = ButtonColorizer.append(new StringBuilder(), arrayList[0], "*");
                        }
                        arrayList[1] = context.getString(R.string.calibrate_sight_2);
                        if (items.size() > 4 && !items.get(4).isEmpty()) {
                            arrayList[1] = ButtonColorizer.append(new StringBuilder(), arrayList[1], "*");
                        }
                        arrayList[2] = context.getString(R.string.calibrate_sight_2_1);
                        if (items.size() > 5 && !items.get(5).isEmpty()) {
                            arrayList[2] = ButtonColorizer.append(new StringBuilder(), arrayList[2], "*");
                        }
                        arrayList[3] = context.getString(R.string.calibrate_sight_3);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[1], "\\|", -1, items) > 2 && !items.get(2).isEmpty()) {
                            arrayList[3] = ButtonColorizer.append(new StringBuilder(), arrayList[3], "*");
                        }
                        arrayList[4] = context.getString(R.string.calibrate_sight_3) + context.getString(R.string.calibrate_sight_adjustable);
                        if (items.size() > 3 && !items.get(3).isEmpty()) {
                            arrayList[4] = ButtonColorizer.append(new StringBuilder(), arrayList[4], "*");
                        }
                        arrayList[5] = context.getString(R.string.calibrate_sight_4);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[2], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[5] = ButtonColorizer.append(new StringBuilder(), arrayList[5], "*");
                        }
                        arrayList[6] = context.getString(R.string.calibrate_sight_5);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[3], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[6] = ButtonColorizer.append(new StringBuilder(), arrayList[6], "*");
                        }
                        arrayList[7] = context.getString(R.string.calibrate_sight_6);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[4], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[7] = ButtonColorizer.append(new StringBuilder(), arrayList[7], "*");
                        }
                        arrayList[8] = context.getString(R.string.calibrate_sight_7);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[5], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[8] = ButtonColorizer.append(new StringBuilder(), arrayList[8], "*");
                        }
                        arrayList[9] = context.getString(R.string.calibrate_sight_8);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[6], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[9] = ButtonColorizer.append(new StringBuilder(), arrayList[9], "*");
                        }
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, arrayList);
                    break;
                case 1: // apex butt
                case 2: // apex grip
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, new String[0]);
                    break;
                case 3: // apex muzzle
                    arrayList = new String[0];
                    if (hash[2].hash.length > 0) {
                        WeaponDetectorClient.getInstance();
                        final String[] muzzle = WeaponDetectorClient.muzzleNames;
                        arrayList = new String[4];
                        items.clear();
                        LogBuilder.split(hash[2].hash[0], "\\|", -1, items);
                        arrayList[0] = muzzle[1];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            arrayList[0] = ButtonColorizer.append(new StringBuilder(), arrayList[0], "*");
                        }
                        items.clear();
                        LogBuilder.split(hash[2].hash[1], "\\|", -1, items);
                        arrayList[1] = muzzle[2];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            arrayList[1] = ButtonColorizer.append(new StringBuilder(), arrayList[1], "*");
                        }
                        items.clear();
                        LogBuilder.split(hash[2].hash[2], "\\|", -1, items);
                        arrayList[2] = muzzle[3];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            arrayList[2] = ButtonColorizer.append(new StringBuilder(), arrayList[2], "*");
                        }
                        items.clear();
                        LogBuilder.split(hash[2].hash[3], "\\|", -1, items);
                        arrayList[3] = muzzle[4];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            arrayList[3] = ButtonColorizer.append(new StringBuilder(), arrayList[3], "*");
                        }
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, arrayList);
                    break;
                case 4: // apex real weapon
                    arrayList = new String[0];
                    if (actualWeapon.length > 0) {
                        arrayList = new String[actualWeapon.length];
                        for (int i = 0; i < actualWeapon.length; i++) {
                            items.clear();
                            LogBuilder.split(hash[7].hash[i], "\\|", -1, items);
                            arrayList[i] = actualWeapon[i].name;
                            if (items.size() > 1 && !items.get(1).isEmpty()) {
                                arrayList[i] = ButtonColorizer.append(new StringBuilder(), arrayList[i], "*");
                            }
                        }
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, arrayList);
                    break;
            }
        }
        sightAccessoryDetailList.setAdapter(adapter);
    }

    public final void refreshAccessoryList() {
        if (apexMode) {
            updateSightDetailList();
        } else if (tencentMode) {
            refreshAccessoryDetails();
        } else {
            ArrayAdapter<String> adapter = null;
            if (weaponSlotList.getCheckedItemPosition() >= 0) {
                WeaponConfig.BagInfo[] bag = WeaponDetectorClient.getInstance().getBagInfos();
                final WeaponConfig.HashInfo[] hash = bag != null ? (weaponSlotList.getCheckedItemPosition() == 0 ? bag[0].first : bag[0].second) : null;
                final List<String> items = new ArrayList<>();
                String[] arrayList;
                if (hash != null)
                switch (sightAccessoryList.getCheckedItemPosition()) {
                    case 0:
                        arrayList = new String[8];
                        arrayList[0] = context.getString(R.string.calibrate_sight_1);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[0], "\\|", -1, items) > 2 && !items.get(2).isEmpty()) {
                            arrayList[0] = ButtonColorizer.append(new StringBuilder(), arrayList[0], "*");
                        }
                        arrayList[1] = context.getString(R.string.calibrate_sight_2);
                        if (items.size() > 3 && !items.get(3).isEmpty()) {
                            arrayList[1] = ButtonColorizer.append(new StringBuilder(), arrayList[1], "*");
                        }
                        arrayList[2] = context.getString(R.string.calibrate_sight_3);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[1], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[2] = ButtonColorizer.append(new StringBuilder(), arrayList[2], "*");
                        }
                        arrayList[3] = context.getString(R.string.calibrate_sight_4);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[2], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[3] = ButtonColorizer.append(new StringBuilder(), arrayList[3], "*");
                        }
                        arrayList[4] = context.getString(R.string.calibrate_sight_5);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[3], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[4] = ButtonColorizer.append(new StringBuilder(), arrayList[4], "*");
                        }
                        arrayList[5] = context.getString(R.string.calibrate_sight_6);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[4], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[5] = ButtonColorizer.append(new StringBuilder(), arrayList[5], "*");
                        }
                        arrayList[6] = context.getString(R.string.calibrate_sight_7);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[5], "\\|", -1, items) > 2 && !items.get(2).isEmpty()) {
                            arrayList[6] = ButtonColorizer.append(new StringBuilder(), arrayList[6], "*");
                        }
                        arrayList[7] = context.getString(R.string.calibrate_sight_7_1);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[5], "\\|", -1, items) > 3 && !items.get(3).isEmpty()) {
                            arrayList[7] = ButtonColorizer.append(new StringBuilder(), arrayList[7], "*");
                        }
                        adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, arrayList);
                        break;
                    case 1:
                        arrayList = new String[hash[5].hash.length];
                        arrayList[0] = context.getString(R.string.calibrate_butt_1);
                        items.clear();
                        if (DialogPresenter.split(hash[5].hash[0], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[0] = ButtonColorizer.append(new StringBuilder(), arrayList[0], "*");
                        }
                        arrayList[1] = context.getString(R.string.calibrate_butt_2);
                        items.clear();
                        if (DialogPresenter.split(hash[5].hash[1], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[1] = ButtonColorizer.append(new StringBuilder(), arrayList[1], "*");
                        }
                        arrayList[2] = context.getString(R.string.calibrate_butt_3);
                        items.clear();
                        if (DialogPresenter.split(hash[5].hash[2], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[2] = ButtonColorizer.append(new StringBuilder(), arrayList[2], "*");
                        }
                        if (hash[5].hash.length > 3) {
                            arrayList[3] = context.getString(R.string.calibrate_butt_4);
                            items.clear();
                            if (DialogPresenter.split(hash[5].hash[3], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                                arrayList[3] = ButtonColorizer.append(new StringBuilder(), arrayList[3], "*");
                            }
                        }
                        adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, arrayList);
                        break;
                    case 2:
                        arrayList = new String[hash[3].hash.length];
                        arrayList[0] = context.getString(R.string.calibrate_grip_1);
                        items.clear();
                        if (DialogPresenter.split(hash[3].hash[0], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[0] = ButtonColorizer.append(new StringBuilder(), arrayList[0], "*");
                        }
                        arrayList[1] = context.getString(R.string.calibrate_grip_2);
                        items.clear();
                        if (DialogPresenter.split(hash[3].hash[1], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[1] = ButtonColorizer.append(new StringBuilder(), arrayList[1], "*");
                        }
                        arrayList[2] = context.getString(R.string.calibrate_grip_3);
                        items.clear();
                        if (DialogPresenter.split(hash[3].hash[2], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[2] = ButtonColorizer.append(new StringBuilder(), arrayList[2], "*");
                        }
                        arrayList[3] = context.getString(R.string.calibrate_grip_4);
                        items.clear();
                        if (DialogPresenter.split(hash[3].hash[3], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[3] = ButtonColorizer.append(new StringBuilder(), arrayList[3], "*");
                        }
                        arrayList[4] = context.getString(R.string.calibrate_grip_5);
                        items.clear();
                        if (DialogPresenter.split(hash[3].hash[4], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[4] = ButtonColorizer.append(new StringBuilder(), arrayList[4], "*");
                        }
                        if (hash[3].hash.length > 5) {
                            arrayList[5] = context.getString(R.string.calibrate_grip_6);
                            items.clear();
                            if (DialogPresenter.split(hash[3].hash[5], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                                arrayList[5] = ButtonColorizer.append(new StringBuilder(), arrayList[5], "*");
                            }
                        }
                        adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, arrayList);
                        break;
                    case 3:
                        arrayList = new String[9];
                        arrayList[0] = context.getString(R.string.calibrate_muzzle_1);
                        items.clear();
                        if (DialogPresenter.split(hash[2].hash[0], "\\|", -1, items) > 3 && !items.get(3).isEmpty()) {
                            arrayList[0] = ButtonColorizer.append(new StringBuilder(), arrayList[0], "*");
                        }
                        arrayList[1] = context.getString(R.string.calibrate_muzzle_2);
                        if (items.size() > 4 && !items.get(4).isEmpty()) {
                            arrayList[1] = ButtonColorizer.append(new StringBuilder(), arrayList[1], "*");
                        }
                        arrayList[2] = context.getString(R.string.calibrate_muzzle_3);
                        if (items.size() > 5 && !items.get(5).isEmpty()) {
                            arrayList[2] = ButtonColorizer.append(new StringBuilder(), arrayList[2], "*");
                        }
                        arrayList[3] = context.getString(R.string.calibrate_muzzle_4);
                        items.clear();
                        if (DialogPresenter.split(hash[2].hash[1], "\\|", -1, items) > 3 && !items.get(3).isEmpty()) {
                            arrayList[3] = ButtonColorizer.append(new StringBuilder(), arrayList[3], "*");
                        }
                        arrayList[4] = context.getString(R.string.calibrate_muzzle_5);
                        if (items.size() > 4 && !items.get(4).isEmpty()) {
                            arrayList[4] = ButtonColorizer.append(new StringBuilder(), arrayList[4], "*");
                        }
                        arrayList[5] = context.getString(R.string.calibrate_muzzle_6);
                        if (items.size() > 5 && !items.get(5).isEmpty()) {
                            arrayList[5] = ButtonColorizer.append(new StringBuilder(), arrayList[5], "*");
                        }
                        arrayList[6] = context.getString(R.string.calibrate_muzzle_7);
                        items.clear();
                        if (DialogPresenter.split(hash[2].hash[2], "\\|", -1, items) > 3 && !items.get(3).isEmpty()) {
                            arrayList[6] = ButtonColorizer.append(new StringBuilder(), arrayList[6], "*");
                        }
                        arrayList[7] = context.getString(R.string.calibrate_muzzle_8);
                        if (items.size() > 4 && !items.get(4).isEmpty()) {
                            arrayList[7] = ButtonColorizer.append(new StringBuilder(), arrayList[7], "*");
                        }
                        arrayList[8] = context.getString(R.string.calibrate_muzzle_9);
                        if (items.size() > 5 && !items.get(5).isEmpty()) {
                            arrayList[8] = ButtonColorizer.append(new StringBuilder(), arrayList[8], "*");
                        }
                        adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, arrayList);
                        break;
                }
            }
            sightAccessoryDetailList.setAdapter(adapter);
        }
    }

    public final void saveAccessory(String[] slotData, int target, boolean persist) {
        WeaponConfig.BagInfo[] bag = WeaponDetectorClient.getInstance().getBagInfos();
        if (bag != null && slotData.length == 2) {
            final String[] slotHash = slotData[weaponSlotList.getCheckedItemPosition()].split(",", -1);
            for (int i = 0; i < bag.length; i++) {
                final WeaponConfig.BagInfo bagInfo = bag[i];
                final WeaponConfig.HashInfo[] hash = weaponSlotList.getCheckedItemPosition() == 0 ? bagInfo.first : bagInfo.second;

                String combined;
                final List<String> items = new ArrayList<>();

                switch (sightAccessoryList.getCheckedItemPosition()) {
                    case 0: // sight
                        switch (target) {
                            case 0:
                                LogBuilder.split(hash[0].hash[0], "\\|", -1, items);
                                while (items.size() < 4) {
                                    items.add("");
                                }
                                items.set(2, slotHash[0]);
                                hash[0].hash[0] = "";
                                // append hash data with rebuild calibration data
                                for (int j = 0; j < items.size() && j < 4; j++) {
                                    combined = items.get(j);
                                    if (j > 0) {
                                        hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], "|");
                                    }
                                    hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], combined);
                                }
                                break;
                            case 1:
                                LogBuilder.split(hash[0].hash[0], "\\|", -1, items);
                                while (items.size() < 4) {
                                    items.add("");
                                }
                                items.set(3, slotHash[0]);
                                hash[0].hash[0] = "";
                                // append hash data with rebuild calibration data
                                for (int j = 0; j < items.size() && j < 4; j++) {
                                    combined = items.get(j);
                                    if (j > 0) {
                                        hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], "|");
                                    }
                                    hash[0].hash[0] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[0], combined);
                                }
                                break;
                            case 2:
                                LogBuilder.split(hash[0].hash[1], "\\|", -1, items);
                                while (items.size() < 4) {
                                    items.add("");
                                }
                                items.set(2, slotHash[0]);
                                hash[0].hash[1] = "";
                                // append hash data with rebuild calibration data
                                for (int j = 0; j < items.size() && j < 4; j++) {
                                    combined = items.get(j);
                                    if (j > 0) {
                                        hash[0].hash[1] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[1], "|");
                                    }
                                    hash[0].hash[1] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[1], combined);
                                }
                                break;
                            case 3:
                                LogBuilder.split(hash[0].hash[1], "\\|", -1, items);
                                while (items.size() < 4) {
                                    items.add("");
                                }
                                items.set(3, slotHash[0]);
                                hash[0].hash[1] = "";
                                // append hash data with rebuild calibration data
                                for (int j = 0; j < items.size() && j < 4; j++) {
                                    combined = items.get(j);
                                    if (j > 0) {
                                        hash[0].hash[1] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[1], "|");
                                    }
                                    hash[0].hash[1] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[1], combined);
                                }
                                break;
                            default:
                                LogBuilder.split(hash[0].hash[target - 2], "\\|", -1, items);
                                while (items.size() < 2) {
                                    items.add("");
                                }
                                items.set(1, slotHash[0]);
                                hash[0].hash[target - 2] = "";
                                // append hash data with rebuild calibration data
                                for (int j = 0; j < items.size() && j < 2; j++) {
                                    combined = items.get(j);
                                    if (j > 0) {
                                        hash[0].hash[target - 2] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[target - 2], "|");
                                    }
                                    hash[0].hash[target - 2] = ButtonColorizer.append(new StringBuilder(), hash[0].hash[target - 2], combined);
                                }
                                break;
                        }
                        break;
                    case 1: // muzzle
                        LogBuilder.split(hash[2].hash[target], "\\|", -1, items);
                        while (items.size() < 2) {
                            items.add("");
                        }
                        items.set(1, slotHash[3]);
                        hash[2].hash[target] = "";
                        // append hash data with rebuild calibration data
                        for (int j = 0; j < items.size() && j < 2; j++) {
                            combined = items.get(j);
                            if (j > 0) {
                                hash[2].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[2].hash[target], "|");
                            }
                            hash[2].hash[target] = ButtonColorizer.append(new StringBuilder(), hash[2].hash[target], combined);
                        }
                        break;
                }
            }
            if (persist) {
                WeaponDetectorClient.getInstance().saveConfig();
                DialogManager.getInstance().showMessage(context, context.getString(R.string.save_success), true);
                WeaponDetectorClient.getInstance().update(true, null, null, null, null, null, true);
                refreshAccessoryDetails();
            }
        }
    }

    public final void refreshAccessoryDetails() {
        ArrayAdapter<String> adapter = null;
        if (weaponSlotList.getCheckedItemPosition() >= 0) {
            WeaponConfig.BagInfo[] bag = WeaponDetectorClient.getInstance().getBagInfos();
            final WeaponConfig.HashInfo[] hash = bag != null ? (weaponSlotList.getCheckedItemPosition() == 0 ? bag[0].first : bag[0].second) : null;
            final List<String> items = new ArrayList<>();
            if (hash != null)
            switch (sightAccessoryList.getCheckedItemPosition()) {
                case 0: // sight
                    String[] arrayList = new String[0];
                    if (hash[0].hash.length > 0) {
                        arrayList = new String[9];
                        arrayList[0] = context.getString(R.string.calibrate_sight_1);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[0], "\\|", -1, items) > 2 && !items.get(2).isEmpty()) {
                            arrayList[0] = ButtonColorizer.append(new StringBuilder(), arrayList[0], "*");
                        }
                        arrayList[1] = context.getString(R.string.calibrate_sight_2);
                        if (items.size() > 3 && !items.get(3).isEmpty()) {
                            arrayList[1] = ButtonColorizer.append(new StringBuilder(), arrayList[1], "*");
                        }
                        arrayList[2] = context.getString(R.string.calibrate_sight_3);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[1], "\\|", -1, items) > 2 && !items.get(2).isEmpty()) {
                            arrayList[2] = ButtonColorizer.append(new StringBuilder(), arrayList[2], "*");
                        }
                        arrayList[3] = context.getString(R.string.calibrate_sight_3) + context.getString(R.string.calibrate_sight_adjustable);
                        if (items.size() > 3 && !items.get(3).isEmpty()) {
                            arrayList[3] = ButtonColorizer.append(new StringBuilder(), arrayList[3], "*");
                        }
                        arrayList[4] = context.getString(R.string.calibrate_sight_4);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[2], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[4] = ButtonColorizer.append(new StringBuilder(), arrayList[4], "*");
                        }
                        arrayList[5] = context.getString(R.string.calibrate_sight_5);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[3], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[5] = ButtonColorizer.append(new StringBuilder(), arrayList[5], "*");
                        }
                        arrayList[6] = context.getString(R.string.calibrate_sight_6);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[4], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[6] = ButtonColorizer.append(new StringBuilder(), arrayList[6], "*");
                        }
                        arrayList[7] = context.getString(R.string.calibrate_sight_7);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[5], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[7] = ButtonColorizer.append(new StringBuilder(), arrayList[7], "*");
                        }
                        arrayList[8] = context.getString(R.string.calibrate_sight_8);
                        items.clear();
                        if (DialogPresenter.split(hash[0].hash[6], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            arrayList[8] = ButtonColorizer.append(new StringBuilder(), arrayList[8], "*");
                        }
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, arrayList);
                    break;
                case 1: // muzzle
                    arrayList = new String[0];
                    if (hash[2].hash.length > 0) {
                        WeaponDetectorClient.getInstance();
                        final String[] muzzle = WeaponDetectorClient.muzzleNames;
                        arrayList = new String[4];
                        items.clear();
                        LogBuilder.split(hash[2].hash[0], "\\|", -1, items);
                        arrayList[0] = muzzle[1];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            arrayList[0] = ButtonColorizer.append(new StringBuilder(), arrayList[0], "*");
                        }
                        items.clear();
                        LogBuilder.split(hash[2].hash[1], "\\|", -1, items);
                        arrayList[1] = muzzle[2];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            arrayList[1] = ButtonColorizer.append(new StringBuilder(), arrayList[1], "*");
                        }
                        items.clear();
                        LogBuilder.split(hash[2].hash[2], "\\|", -1, items);
                        arrayList[2] = muzzle[3];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            arrayList[2] = ButtonColorizer.append(new StringBuilder(), arrayList[2], "*");
                        }
                        items.clear();
                        LogBuilder.split(hash[2].hash[3], "\\|", -1, items);
                        arrayList[3] = muzzle[4];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            arrayList[3] = ButtonColorizer.append(new StringBuilder(), arrayList[3], "*");
                        }
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, arrayList);
                    break;
            }
        }
        sightAccessoryDetailList.setAdapter(adapter);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 开启调整模式
        InputClient.getInstance().enableDetectAdjust(true);
        WeaponDetectorClient.getInstance().update(true, null, null, null, null, null, true);
        final IntentFilter filters = new IntentFilter();
        filters.addAction("com.ixvivel.input.api.action.BAG_TITLE");
        context.registerReceiver(bagTitleReceiver, filters);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 关闭调整模式
        InputClient.getInstance().enableDetectAdjust(false);
        WeaponDetectorClient.getInstance().pause(true);
        context.unregisterReceiver(bagTitleReceiver);
    }

    /** Keeps the last bag title (its icon hash) the detector reports while adjust mode is on. */
    public final class BagTitleReceiver extends BroadcastReceiver {
        public String title;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            title = intent.getStringExtra("com.ixvivel.input.api.extra.BAG_TITLE");
        }
    }

    /** Closes the calibration window with its previews and brings the settings panel back. */
    public final class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final DialogManager manager = DialogManager.getInstance();
            manager.removeFloatView(CalibrateWindow.this);
            manager.reset();
            manager.setBusy(false);
        }
    }

    /** Closes the whole floating window, this one included. */
    public final class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            DialogManager.getInstance().dismiss();
        }
    }

    /** Clears the chosen entry in every bag: apply with an empty detected hash. */
    public static final class ResetClickListener implements View.OnClickListener {
        private final CalibrateWindow window;

        public ResetClickListener(final CalibrateWindow window) {
            this.window = window;
        }

        @Override
        public void onClick(final View v) {
            if (window.weaponSlotList.getCheckedItemPosition() >= 0 && window.sightAccessoryList.getCheckedItemPosition() >= 0 && window.sightAccessoryDetailList.getCheckedItemPosition() >= 0) {
                saveHashes(window, new String[]{",,,,,", ",,,,,"}, window.sightAccessoryDetailList.getCheckedItemPosition(), true);
            }
        }
    }

    /** Puts every accessory position back to the resource defaults, saves and pushes them. */
    public final class ResetConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            final WeaponDetectorClient client = WeaponDetectorClient.getInstance();
            client.resetPositions();
            client.saveConfig();
            client.update(true, null, null, null, null, null, true);
            DialogManager.getInstance().showMessage(context, context.getString(R.string.save_success), true);
        }
    }

    /** Stores the received bag title in the game's config, saves and pushes it. */
    public final class SaveBagTitleClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final WeaponDetectorClient client = WeaponDetectorClient.getInstance();
            if (bagTitleReceiver.title != null && client.config != null) {
                client.config.bagTitle = bagTitleReceiver.title;
                client.saveConfig();
                client.update(true, null, null, null, null, null, true);
                DialogManager.getInstance().showMessage(context, context.getString(R.string.save_success), true);
            }
        }
    }
}
