/*
 * Walks through a list of weapon ids and lets the user apply one intensity entry to each in turn
 * or skip it. The position field indexes selectedIds. Apply runs applyCurrent for the id at that
 * position and then next(); skip only calls next(). Reaching the end, or pressing close, removes
 * the view through DialogManager. Dragging moves the window through params, which stays null, and
 * dragging stays off, until setParams is called.
 */
package app.crosshair.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;

import java.util.Collections;
import java.util.List;

/**
 * Floating panel that applies an intensity entry one weapon at a time: the user applies or skips
 * each selected weapon in turn. It can be dragged by its title.
 */
public final class InteractiveImportView extends LinearLayout {
    public final Context context;
    public final boolean intensityOn;
    public final boolean startupOn;
    public final boolean adjustmentOn;
    public final boolean figureOn;
    public final List<Integer> selectedIds;
    public final WeaponDetectorClient.Intensity intensity;
    /**
     * This is the same client singleton that IntensitySettings uses, so commits made here change
     * what that panel reads.
     */
    public final WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
    public WindowManager.LayoutParams params;
    /**
     * The position is zero-based and shown as position + 1 of the list size; with three ids and
     * position 1 the text reads as item 2 of 3.
     */
    public int position = 0;
    private final TextView weaponView;
    private float touchX;
    private float touchY;

    public InteractiveImportView(Context context, boolean intensityOn, boolean startupOn, boolean adjustmentOn,
                                 boolean figureOn, List<Integer> selectedIds, WeaponDetectorClient.Intensity intensity) {
        super(context);
        this.context = context;
        this.intensityOn = intensityOn;
        this.startupOn = startupOn;
        this.adjustmentOn = adjustmentOn;
        this.figureOn = figureOn;
        this.selectedIds = selectedIds;
        this.intensity = intensity;
        LayoutInflater.from(context).inflate(R.layout.floatview_interactive_import, this);
        weaponView = findViewById(R.id.interactive_weapon);
        findViewById(R.id.interactive_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard matters only for an empty list: applyCurrent is skipped, and next()
                // moves position to 1, which is past the size of 0, so the view closes.
                if (position < selectedIds.size()) {
                    applyCurrent();
                }
                next();
            }
        });
        findViewById(R.id.interactive_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        findViewById(R.id.interactive_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        weaponView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed until the window's params are known.
                if (params == null) {
                    return false;
                }
                // The last raw point is stored on every event, including the first down, so each
                // move adds only the distance since the previous event. A down at x 100 followed
                // by a move to 130 adds 30 to params.x. The cast drops fractions.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    params.x += (int) (event.getRawX() - touchX);
                    params.y += (int) (event.getRawY() - touchY);
                    DialogManager.getInstance().refreshFloatViews();
                }
                touchX = event.getRawX();
                touchY = event.getRawY();
                return true;
            }
        });
        // With no ids, get(0) would throw, so the text is left unset.
        if (!selectedIds.isEmpty()) {
            showCurrent();
        }
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    private void showCurrent() {
        weaponView.setText(context.getString(R.string.interactive_import_weapon, position + 1, selectedIds.size(),
                detector.getWeaponName(selectedIds.get(position))));
    }

    private void applyCurrent() {
        DialogManager manager = DialogManager.getInstance();
        // The entry is applied only to the id at the current position, with a factor of 1 and
        // locked read as 1 meaning true. On failure nothing is committed or saved, but the click
        // handler still calls next(), so the weapon is skipped.
        if (!detector.applyIntensityData(intensity.data, Collections.singletonList(selectedIds.get(position)), intensityOn,
                startupOn, adjustmentOn, figureOn, 1f, intensity.locked == 1, intensity.boundAddress, intensity.expiry)) {
            manager.showMessage(context, context.getString(R.string.apply_fail), true);
            return;
        }
        detector.commitIntensity();
        // The settings panel may not be open, so it is refreshed only when DialogManager holds
        // one.
        if (manager.settingsView != null) {
            manager.settingsView.refreshWeaponValues();
            manager.settingsView.updateTitle();
        }
        // The order is commit, refresh the panel, save, then refresh the detector, matching the
        // panel's own "apply and save" except for the panel refresh.
        detector.saveConfig();
        detector.refreshDetector();
        manager.showMessage(context, context.getString(R.string.apply_success), true);
    }

    private void next() {
        position++;
        if (position >= selectedIds.size()) {
            close();
        } else {
            showCurrent();
        }
    }

    private void close() {
        DialogManager manager = DialogManager.getInstance();
        // The manager's reference is cleared only if it still points to this view, so a newer
        // interactive view is not dropped.
        manager.removeFloatView(this);
        if (manager.interactiveView == this) {
            manager.interactiveView = null;
        }
    }
}
