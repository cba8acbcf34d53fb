/*
 * Floating panel that edits the joystick's mouse settings in the shared SessionState's
 * mouseConfig: two stop keys, six bounded numbers, a WASD/arrow/mouse navigate mode, a touch mode
 * and two checkboxes. Each control writes into that config as it changes, so OK only broadcasts a
 * result and closes, while Cancel closes and sets mouseConfig to null. Both stop keys are picked
 * in one key grid, and the mode field tells which one it fills. DebugLog and GameSettings flags,
 * read in the constructor and again on attach, decide whether that grid is fed by device-input
 * broadcasts or built from tappable key names.
 */
package app.crosshair.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyCodeUtil;
import com.ixvivel.game.util.SessionState;

import common.LogBuilder;

import java.util.List;

/**
 * The edited values live in settings.mouseConfig, which the three navigate-mode listener classes
 * also write. Every handler here dereferences settings.mouseConfig, so it must be non-null when
 * the view is built and while it is shown.
 */
public final class JoystickPropertyView extends RelativeLayout {

    // Maximum gap in ms between two M1 presses for M1 to be accepted
    private static final int NAVIGATE_BY_MOUSE_STOP_KEY_PRESS_INTERVAL = 200;

    // State
    public final Context context;
    /**
     * Shared singleton. The constructor reads mouseConfig's current values and resets out-of-range
     * ones in place, and every control then edits that same object.
     */
    public final SessionState settings;
    /**
     * Which stop key the key grid fills: 0 for the stop key (profileKey), 1 for the
     * navigate-by-mouse stop key (macroName). The two add buttons set it before the grid opens,
     * and the grid's OK and key cells read it.
     */
    public int mode = 0;
    /**
     * True only while inputReceiver is registered. It keeps onAttachedToWindow from registering
     * twice and onDetachedFromWindow from unregistering a receiver that never was.
     */
    public boolean attached = false;
    /**
     * Key name picked through device input and waiting for the grid's OK. It is null when nothing
     * valid is pending, for example after a disabled or wheel key.
     */
    public String pendingKey = null;
    /**
     * Time in ms of the last M1 press that started a double press, or 0 when none is pending.
     */
    public long lastMetaPressTime = 0L;

    /**
     * Copied from the root layout's params. They hold the sizes set in the layout, or the negative
     * MATCH_PARENT/WRAP_CONTENT constants if the layout uses those, not measured sizes.
     */
    public final int viewWidth;
    public final int viewHeight;
    /**
     * Radius bounds in dp, rounded to nearest. seekbar_1 and its buttons keep
     * mouseConfig.screenWidth between them.
     */
    public final int maxRadius;
    public final int minRadius;

    // Grid views
    public RelativeLayout stopKeyGrid;
    /**
     * Reassigned to the second grid's title in the simple-mapping branch, so the add buttons
     * retitle whichever grid is in use.
     */
    public TextView titleView;
    /**
     * keyView and hintView are set only in the debug simple-mapping branch. Every use is guarded
     * by the same two flags or happens in inputReceiver, which is registered only under them.
     */
    public TextView keyView;
    public TextView hintView;
    public final RelativeLayout keyMouseGrid;

    // Stop key
    public final TextView stopKeyValue;
    /**
     * Text color of the stop key value as inflated, captured before any recoloring. It is the base
     * color passed to getKeyColor for both stop key labels.
     */
    public final int defaultTextColor;
    public final ImageView stopKeyIcon;
    public final TextView addStopKey;

    // Navigate by mouse stop key
    public final TextView navigateStopKeyValue;
    public final ImageView navigateStopKeyIcon;
    public final TextView addNavigateStopKey;

    // Radius seekbar (value_1 / seekbar_1)
    public final TextView value1;
    public final SeekBar seekBar1;

    // Zoom seekbar (value_2 / seekbar_2)
    public final TextView value2;
    public final SeekBar seekBar2;

    // Zoom min seekbar (value_3 / seekbar_3)
    public final TextView value3;
    public final SeekBar seekBar3;

    // Touch size seekbar (value_4 / seekbar_4)
    public final TextView value4;
    public final SeekBar seekBar4;

    // Macro delay seekbar (value_5 / seekbar_5)
    public final TextView value5;
    public final SeekBar seekBar5;

    // Macro repeat seekbar (value_6 / seekbar_6)
    public final TextView value6;
    public final SeekBar seekBar6;

    public JoystickPropertyView(Context context) {
        super(context);
        this.context = context;
        settings = SessionState.getInstance();

        LayoutInflater.from(context).inflate(R.layout.floatview_property_tool_joystick, this);

        // Calculate view dimensions and radius limits
        View root = findViewById(R.id.joystick_window_layout);
        int width = root.getLayoutParams().width;
        int height = root.getLayoutParams().height;
        viewWidth = width;
        viewHeight = height;

        // Half the screen width minus half the ball width, converted from px to dp and rounded by
        // adding 0.5 before truncation. Example: a 1080 px screen, a 120 px ball and density 3.0
        // give (540 - 60) / 3.0 + 0.5 = 160.5, so 160.
        maxRadius = (int) ((ScreenUtil.getScreenWidth() / 2 -
                context.getResources().getDimensionPixelSize(R.dimen.float_mapping_joystick_ball_width) / 2
        ) / context.getResources().getDisplayMetrics().density + 0.5f);
        // Half the icon width in dp, rounded the same way; the halving is integer division on
        // pixels. Example: a 91 px icon at density 2.0 gives 45 / 2.0 + 0.5 = 23.0, so 23.
        minRadius = (int) (context.getResources().getDimensionPixelSize(R.dimen.float_mapping_joystick_icon_width) / 2
                / context.getResources().getDisplayMetrics().density + 0.5f);

        // Cancel button: close the panel and clear the edited config
        TextView cancelBtn = findViewById(R.id.tv_cancel);
        // Closes whichever joystick panel DialogManager currently holds, then nulls the shared
        // mouseConfig so the edits are dropped. Unlike OK, nothing is broadcast.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogManager dm = DialogManager.getInstance();
                JoystickPropertyView jp = dm.joystickView;
                if (jp != null) {
                    dm.removeFloatView(jp);
                    dm.joystickView = null;
                }
                settings.mouseConfig = null;
            }
        });

        // OK button: broadcast the result and close
        TextView okBtn = findViewById(R.id.tv_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The intent carries no extras. The edited values are already in the shared
                // mouseConfig, which OK leaves in place.
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyJoystick.result");
                context.sendBroadcast(intent);
                DialogManager dm = DialogManager.getInstance();
                JoystickPropertyView jp = dm.joystickView;
                if (jp != null) {
                    dm.removeFloatView(jp);
                    dm.joystickView = null;
                }
            }
        });

        // Stop key grid and title
        stopKeyGrid = findViewById(R.id.rl_stopkey_grid);
        // Default grid and title; both are replaced below when the debug simple-mapping grid is
        // used.
        titleView = stopKeyGrid.findViewById(R.id.tv_title);

        // Key selection views
        LinearLayout keySelect = findViewById(R.id.ll_key_select);
        LinearLayout keyMouseSelect = findViewById(R.id.ll_keymouse_key_select);
        keyMouseGrid = findViewById(R.id.rl_keymouse_key_grid);

        // There are three layouts. Debug with simple mapping uses the second grid, fed by device
        // input. Debug without simple mapping swaps in a grid of tappable key names. Otherwise the
        // navigate-by-mouse steps panel is hidden and the default grid stays.
        if (DebugLog.isEnabled()) {
            if (GameSettings.getInstance().isSimpleMappingKey()) {
                // Set up the key selection grid filled from device input
                stopKeyGrid = findViewById(R.id.rl_stopkey_grid2);
                keyView = stopKeyGrid.findViewById(R.id.tv_key);
                hintView = stopKeyGrid.findViewById(R.id.tv_hint);
                titleView = stopKeyGrid.findViewById(R.id.tv_title);

                // Cancel button for key grid
                stopKeyGrid.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    // Hides the grid without applying anything. pendingKey survives until an add
                    // button reopens the grid.
                    public void onClick(View v) {
                        stopKeyGrid.setVisibility(View.GONE);
                    }
                });

                // OK button for key grid
                stopKeyGrid.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // An empty pending key just closes the grid. Otherwise the grid closes
                        // only if the setter accepts the key; an invalid key leaves it open with
                        // the selection kept.
                        if (TextUtils.isEmpty(pendingKey)) {
                            stopKeyGrid.setVisibility(View.GONE);
                        } else {
                            if (mode == 1) {
                                applyNavigateStopKey(JoystickPropertyView.this, pendingKey);
                            } else {
                                applyStopKey(JoystickPropertyView.this, pendingKey);
                            }
                        }
                    }
                });
            } else {
                // Set up mouse-based key selection grid
                keySelect.setVisibility(View.GONE);
                // Hides the default key row and shows the mouse-key grid in its place.
                keyMouseSelect.setVisibility(View.VISIBLE);

                Resources resources = context.getResources();
                int keyWidth = resources.getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
                int keyHeight = resources.getDimensionPixelOffset(R.dimen.float_mapping_icon_height);

                // Determine column count based on screen orientation
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(metrics);
                int columnCount;
                // Portrait (width below height) gets 8 columns and landscape 12. The size comes
                // from the real display metrics, which include system bars.
                if (metrics.widthPixels < metrics.heightPixels) {
                    columnCount = 8;
                } else {
                    columnCount = 12;
                }

                // Populate key grid
                List<String> keys = SessionState.getInstance().getKeyConfig().getKeyNames();
                int grayColor = context.getResources().getColor(R.color.color_gray_80);
                // Gap between cells is half the difference between the pressed and normal icon
                // widths, e.g. (120 - 100) / 2 = 10 px.
                int spacing = (context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press)
                        - context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 2;

                for (int i = 0; i < keys.size(); i++) {
                    final String keyName = keys.get(i);
                    // These two names get no cell, but i still advances, so the slot they would
                    // take stays empty in the grid.
                    if ("JOYSTICK".equals(keyName) || "NONE".equals(keyName)) {
                        continue;
                    }

                    TextView keyTextView = new TextView(this.context);
                    keyTextView.setLayoutParams(new RelativeLayout.LayoutParams(keyWidth, keyHeight));
                    keyTextView.setText(KeyCodeUtil.getKeyLabel(null, keyName));
                    // The hint keeps the raw key name alongside the displayed label.
                    keyTextView.setHint(keys.get(i));

                    // Keys that isKeyDisabled reports for settings.stopKeys, plus the mouse and
                    // wheel names, are gray and disabled so taps don't reach them. All others are
                    // cyan and tappable.
                    if (KeyCodeUtil.isKeyDisabled(settings.stopKeys, keys.get(i))
                            || "MOUSE".equals(keyName) || "WHEEL".equals(keyName)
                            || "WHEELUP".equals(keyName) || "WHEELDOWN".equals(keyName)) {
                        keyTextView.setEnabled(false);
                        keyTextView.setTextColor(grayColor);
                    } else {
                        keyTextView.setEnabled(true);
                        keyTextView.setTextColor(Color.CYAN);
                    }

                    keyTextView.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                    keyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    keyTextView.setGravity(Gravity.CENTER);
                    keyTextView.setTypeface(null, Typeface.BOLD);

                    keyTextView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Routes by mode, so the same grid can set either stop key. A key the
                            // setter rejects leaves the grid open.
                            if (mode == 1) {
                                applyNavigateStopKey(JoystickPropertyView.this, keyName);
                            } else {
                                applyStopKey(JoystickPropertyView.this, keyName);
                            }
                        }
                    });

                    keyMouseGrid.addView(keyTextView);
                    // Cell position comes from the list index. Example: index 13 with 12 columns
                    // is column 1, row 1, placed at x = keyWidth + spacing, y = keyHeight +
                    // spacing.
                    int col = i % columnCount;
                    int row = i / columnCount;
                    keyTextView.setX((keyWidth + spacing) * col);
                    keyTextView.setY((keyHeight + spacing) * row);
                }
            }
        } else {
            // Otherwise hide the navigate-by-mouse steps panel
            findViewById(R.id.layout_nav_steps).setVisibility(View.GONE);
        }

        // Shortcut key buttons (A, B, LB, LT, H, M, EXT1)
        TextView icA = findViewById(R.id.ic_a);
        // Each shortcut button sets the stop key (profileKey) directly, whatever mode holds, and
        // closes the grid if the key is valid.
        icA.setText(KeyCodeUtil.getKeyLabel(null, "A"));
        icA.setTextColor(KeyCodeUtil.getKeyColor(icA.getCurrentTextColor(), null, "A"));
        icA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                applyStopKey(JoystickPropertyView.this, "A");
            }
        });

        TextView icB = findViewById(R.id.ic_b);
        icB.setText(KeyCodeUtil.getKeyLabel(null, "B"));
        icB.setTextColor(KeyCodeUtil.getKeyColor(icB.getCurrentTextColor(), null, "B"));
        icB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                applyStopKey(JoystickPropertyView.this, "B");
            }
        });

        TextView icLb = findViewById(R.id.ic_lb);
        icLb.setText(KeyCodeUtil.getKeyLabel(null, "LB"));
        icLb.setTextColor(KeyCodeUtil.getKeyColor(icLb.getCurrentTextColor(), null, "LB"));
        icLb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                applyStopKey(JoystickPropertyView.this, "LB");
            }
        });

        TextView icLt = findViewById(R.id.ic_lt);
        icLt.setText(KeyCodeUtil.getKeyLabel(null, "LT"));
        icLt.setTextColor(KeyCodeUtil.getKeyColor(icLt.getCurrentTextColor(), null, "LT"));
        icLt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                applyStopKey(JoystickPropertyView.this, "LT");
            }
        });

        ImageView icHIcon = findViewById(R.id.ic_h);
        // This button shows the logo image rather than a text label, and applies key name H.
        icHIcon.setImageResource(R.drawable.logo);
        icHIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                applyStopKey(JoystickPropertyView.this, "H");
            }
        });

        TextView icM = findViewById(R.id.ic_m);
        icM.setText(KeyCodeUtil.getKeyLabel(null, "M"));
        icM.setTextColor(KeyCodeUtil.getKeyColor(icM.getCurrentTextColor(), null, "M"));
        icM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                applyStopKey(JoystickPropertyView.this, "M");
            }
        });

        TextView icExt1 = findViewById(R.id.ic_ext1);
        icExt1.setText(KeyCodeUtil.getKeyLabel(null, "EXT1"));
        icExt1.setTextColor(KeyCodeUtil.getKeyColor(icExt1.getCurrentTextColor(), null, "EXT1"));
        icExt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                applyStopKey(JoystickPropertyView.this, "EXT1");
            }
        });

        // Cancel in stop key grid: close without selecting
        TextView btnCancel = findViewById(R.id.btn_cancel);
        // Hides whichever grid stopKeyGrid refers to at tap time; pendingKey is left as it is.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopKeyGrid.setVisibility(View.GONE);
            }
        });

        // --- Stop Key section ---
        stopKeyValue = findViewById(R.id.value_stop_key);
        defaultTextColor = stopKeyValue.getCurrentTextColor();
        stopKeyIcon = findViewById(R.id.value_stop_key_icon);
        addStopKey = findViewById(R.id.add_stop_key);

        addStopKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before the grid opens so the grid's OK and key cells write profileKey.
                mode = 0;
                titleView.setText(R.string.property_setting_joystick_key_change_radius_edit);

                // The button's caption is the state: add opens the grid, delete clears the key.
                // setStopKey switches the caption to delete, and the delete branch switches it
                // back to add. LogBuilder.isActionMatched, checked against the two string
                // resources, decides which branch runs.
                String actionText = addStopKey.getText().toString();
                if (LogBuilder.isActionMatched(context, R.string.property_setting_macro_add, actionText)) {
                    // Clears any earlier selection so that OK on a freshly opened grid just closes
                    // it unless new input arrives.
                    if (DebugLog.isEnabled() && GameSettings.getInstance().isSimpleMappingKey()) {
                        pendingKey = null;
                        keyView.setText("");
                        hintView.setText("");
                    }
                    stopKeyGrid.setVisibility(View.VISIBLE);
                } else if (LogBuilder.isActionMatched(context, R.string.property_setting_macro_delete, actionText)) {
                    stopKeyValue.setVisibility(View.GONE);
                    stopKeyIcon.setVisibility(View.GONE);
                    addStopKey.setText(context.getResources().getString(R.string.property_setting_macro_add));
                    // Clearing profileKey is what removes the stop key from the config; the hidden
                    // views only mirror it.
                    settings.mouseConfig.profileKey = null;
                }
            }
        });

        // Restore existing stop key state from settings
        String existingStopKey = settings.mouseConfig.profileKey;
        // Mirrors setStopKey's display without validating or closing the grid. H shows the logo
        // when the logo key isn't enabled; any other key shows its label in its key color.
        if (existingStopKey != null) {
            if ("H".equals(existingStopKey) && !SessionState.getInstance().isLogoKeyEnabled()) {
                stopKeyIcon.setImageResource(R.drawable.logo);
                stopKeyIcon.setVisibility(View.VISIBLE);
            } else {
                stopKeyValue.setText(KeyCodeUtil.getKeyLabel(null, existingStopKey));
                stopKeyValue.setTextColor(KeyCodeUtil.getKeyColor(defaultTextColor, null, existingStopKey));
                stopKeyValue.setVisibility(View.VISIBLE);
            }
            addStopKey.setText(context.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            stopKeyValue.setVisibility(View.GONE);
            stopKeyIcon.setVisibility(View.GONE);
            addStopKey.setText(context.getResources().getString(R.string.property_setting_macro_add));
        }

        // --- Navigate by Mouse Stop Key section ---
        navigateStopKeyValue = findViewById(R.id.value_navigate_by_mouse_stop_key);
        navigateStopKeyIcon = findViewById(R.id.value_navigate_by_mouse_stop_key_icon);
        addNavigateStopKey = findViewById(R.id.add_navigate_by_mouse_stop_key);

        addNavigateStopKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same flow as the stop key button, but with mode 1 and for macroName.
                mode = 1;
                titleView.setText(R.string.navigate_by_mouse_stop_key_hint);

                String actionText = addNavigateStopKey.getText().toString();
                if (LogBuilder.isActionMatched(context, R.string.property_setting_macro_add, actionText)) {
                    if (DebugLog.isEnabled() && GameSettings.getInstance().isSimpleMappingKey()) {
                        pendingKey = null;
                        keyView.setText("");
                        hintView.setText("");
                    }
                    stopKeyGrid.setVisibility(View.VISIBLE);
                } else if (LogBuilder.isActionMatched(context, R.string.property_setting_macro_delete, actionText)) {
                    navigateStopKeyValue.setVisibility(View.GONE);
                    navigateStopKeyIcon.setVisibility(View.GONE);
                    addNavigateStopKey.setText(context.getResources().getString(R.string.property_setting_macro_add));
                    // Clearing macroName removes the navigate-by-mouse stop key from the config.
                    settings.mouseConfig.macroName = null;
                }
            }
        });

        // Restore existing navigate-by-mouse stop key state from settings
        String existingNavKey = settings.mouseConfig.macroName;
        // Restores the navigate-by-mouse stop key the same way as the stop key above.
        if (existingNavKey != null) {
            if ("H".equals(existingNavKey) && !SessionState.getInstance().isLogoKeyEnabled()) {
                navigateStopKeyIcon.setImageResource(R.drawable.logo);
                navigateStopKeyIcon.setVisibility(View.VISIBLE);
            } else {
                navigateStopKeyValue.setText(KeyCodeUtil.getKeyLabel(null, existingNavKey));
                navigateStopKeyValue.setTextColor(KeyCodeUtil.getKeyColor(defaultTextColor, null, existingNavKey));
                navigateStopKeyValue.setVisibility(View.VISIBLE);
            }
            addNavigateStopKey.setText(context.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            navigateStopKeyValue.setVisibility(View.GONE);
            navigateStopKeyIcon.setVisibility(View.GONE);
            addNavigateStopKey.setText(context.getResources().getString(R.string.property_setting_macro_add));
        }

        // --- Radius seekbar (seekbar_1) ---
        value1 = findViewById(R.id.value_1);
        MouseConfig mouseConfig = settings.mouseConfig;
        int screenWidth = mouseConfig.screenWidth;
        // Clamps the stored radius to [minRadius, maxRadius] before the label and bar read it.
        // Example: with bounds 15 and 160, a stored 5 becomes 15 and a stored 300 becomes 160.
        if (screenWidth < minRadius) {
            mouseConfig.screenWidth = minRadius;
        }
        if (screenWidth > maxRadius) {
            mouseConfig.screenWidth = maxRadius;
        }
        value1.setText(String.valueOf(mouseConfig.screenWidth));

        seekBar1 = findViewById(R.id.seekbar_1);
        seekBar1.setMax(maxRadius);
        // SeekBar.setMin exists from API 26. On older releases the bar's own minimum stays 0, so
        // dragging can go below minRadius; only the minus button holds that bound.
        if (Build.VERSION.SDK_INT >= 26) {
            seekBar1.setMin(minRadius);
        }
        seekBar1.setProgress(settings.mouseConfig.screenWidth);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any progress change, from the user or from setProgress, writes both the config
                // and the label.
                settings.mouseConfig.screenWidth = progress;
                value1.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button btnMinus1 = findViewById(R.id.btn_minus_1);
        btnMinus1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.screenWidth - 1;
                if (value < minRadius) value = minRadius;
                // setProgress clamps to the bar's range and fires onProgressChanged when the value
                // changes, and that listener already writes the config and label. The next two
                // lines set the same values again.
                seekBar1.setProgress(value);
                value1.setText(String.valueOf(value));
                settings.mouseConfig.screenWidth = value;
            }
        });

        Button btnPlus1 = findViewById(R.id.btn_plus_1);
        btnPlus1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The cap is maxRadius, the same as the bar's max, so the stored value and the bar
                // stay in step.
                int value = settings.mouseConfig.screenWidth + 1;
                if (value > maxRadius) value = maxRadius;
                seekBar1.setProgress(value);
                value1.setText(String.valueOf(value));
                settings.mouseConfig.screenWidth = value;
            }
        });

        // --- Zoom seekbar (seekbar_2) ---
        value2 = findViewById(R.id.value_2);
        // Resets an out-of-range zoom to 250 before the label and bar read it.
        managedZoomLevel(settings.mouseConfig);
        value2.setText(String.valueOf(mouseConfig.zoom));

        seekBar2 = findViewById(R.id.seekbar_2);
        // Zoom stays within [0, 250] through the bar's max and both buttons.
        seekBar2.setMax(250);
        seekBar2.setProgress(settings.mouseConfig.zoom);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.mouseConfig.zoom = progress;
                value2.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button btnMinus2 = findViewById(R.id.btn_minus_2);
        btnMinus2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.zoom - 1;
                if (value < 0) value = 0;
                seekBar2.setProgress(value);
                value2.setText(String.valueOf(value));
                settings.mouseConfig.zoom = value;
            }
        });

        Button btnPlus2 = findViewById(R.id.btn_plus_2);
        btnPlus2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.zoom + 1;
                if (value > 250) value = 250;
                seekBar2.setProgress(value);
                value2.setText(String.valueOf(value));
                settings.mouseConfig.zoom = value;
            }
        });

        // --- Zoom min seekbar (seekbar_3) ---
        value3 = findViewById(R.id.value_3);
        MouseConfig mc3 = settings.mouseConfig;
        // An out-of-range minimum zoom resets to 100, the top of its 0..100 range. The label shows
        // it as a percent.
        if (mc3.zoomMin < 0 || mc3.zoomMin > 100) {
            mc3.zoomMin = 100;
        }
        value3.setText(settings.mouseConfig.zoomMin + "%");

        seekBar3 = findViewById(R.id.seekbar_3);
        seekBar3.setMax(100);
        seekBar3.setProgress(settings.mouseConfig.zoomMin);
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.mouseConfig.zoomMin = progress;
                value3.setText(progress + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button btnMinus3 = findViewById(R.id.btn_minus_3);
        btnMinus3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.zoomMin - 1;
                if (value < 0) value = 0;
                seekBar3.setProgress(value);
                value3.setText(value + "%");
                settings.mouseConfig.zoomMin = value;
            }
        });

        Button btnPlus3 = findViewById(R.id.btn_plus_3);
        btnPlus3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.zoomMin + 1;
                if (value > 100) value = 100;
                seekBar3.setProgress(value);
                value3.setText(value + "%");
                settings.mouseConfig.zoomMin = value;
            }
        });

        // --- Touch size seekbar (seekbar_4) ---
        value4 = findViewById(R.id.value_4);
        MouseConfig mc4 = settings.mouseConfig;
        // Touch size outside [0, 200] resets to 100, so a stored 250 shows as 100%.
        if (mc4.touchSize < 0 || mc4.touchSize > 200) {
            mc4.touchSize = 100;
        }
        value4.setText(settings.mouseConfig.touchSize + "%");

        seekBar4 = findViewById(R.id.seekbar_4);
        seekBar4.setMax(200);
        seekBar4.setProgress(settings.mouseConfig.touchSize);
        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.mouseConfig.touchSize = progress;
                value4.setText(progress + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button btnMinus4 = findViewById(R.id.btn_minus_4);
        btnMinus4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.touchSize - 1;
                if (value < 0) value = 0;
                seekBar4.setProgress(value);
                value4.setText(value + "%");
                settings.mouseConfig.touchSize = value;
            }
        });

        Button btnPlus4 = findViewById(R.id.btn_plus_4);
        btnPlus4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.touchSize + 1;
                if (value > 200) value = 200;
                seekBar4.setProgress(value);
                value4.setText(value + "%");
                settings.mouseConfig.touchSize = value;
            }
        });

        // --- Macro delay seekbar (seekbar_5) ---
        value5 = findViewById(R.id.value_5);
        MouseConfig mc5 = settings.mouseConfig;
        // Macro delay outside [0, 2000] resets to 750, so a stored -1 becomes 750.
        if (mc5.macroDelay < 0 || mc5.macroDelay > 2000) {
            mc5.macroDelay = 750;
        }
        value5.setText(String.valueOf(mc5.macroDelay));

        seekBar5 = findViewById(R.id.seekbar_5);
        seekBar5.setMax(2000);
        seekBar5.setProgress(settings.mouseConfig.macroDelay);
        seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.mouseConfig.macroDelay = progress;
                value5.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button btnMinus5 = findViewById(R.id.btn_minus_5);
        btnMinus5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.macroDelay - 1;
                if (value < 0) value = 0;
                seekBar5.setProgress(value);
                value5.setText(String.valueOf(value));
                settings.mouseConfig.macroDelay = value;
            }
        });

        Button btnPlus5 = findViewById(R.id.btn_plus_5);
        btnPlus5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.macroDelay + 1;
                if (value > 2000) value = 2000;
                seekBar5.setProgress(value);
                value5.setText(String.valueOf(value));
                settings.mouseConfig.macroDelay = value;
            }
        });

        // --- Macro repeat seekbar (seekbar_6) ---
        value6 = findViewById(R.id.value_6);
        MouseConfig mc6 = settings.mouseConfig;
        // A repeat count outside [0, 255] resets to 0; the bar and buttons then keep it in that
        // range.
        if (mc6.macroRepeat < 0 || mc6.macroRepeat > 255) {
            mc6.macroRepeat = 0;
        }
        value6.setText(String.valueOf(mc6.macroRepeat));

        seekBar6 = findViewById(R.id.seekbar_6);
        seekBar6.setMax(255);
        seekBar6.setProgress(settings.mouseConfig.macroRepeat);
        seekBar6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.mouseConfig.macroRepeat = progress;
                value6.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button btnMinus6 = findViewById(R.id.btn_minus_6);
        btnMinus6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.macroRepeat - 1;
                if (value < 0) value = 0;
                seekBar6.setProgress(value);
                value6.setText(String.valueOf(value));
                settings.mouseConfig.macroRepeat = value;
            }
        });

        Button btnPlus6 = findViewById(R.id.btn_plus_6);
        btnPlus6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int value = settings.mouseConfig.macroRepeat + 1;
                if (value > 255) value = 255;
                seekBar6.setProgress(value);
                value6.setText(String.valueOf(value));
                settings.mouseConfig.macroRepeat = value;
            }
        });

        // --- Navigate mode selection (WASD / Arrow keys / Mouse) ---
        View aniMode = findViewById(R.id.ll_checkbox_navigate_mode_mouse_ani);

        final Drawable checked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_checked);
        final Drawable unchecked = context.getResources().getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);

        final TextView wasdValueTv = findViewById(R.id.navigate_mode_wasd);
        final TextView arrowValueTv = findViewById(R.id.navigate_mode_arrow);
        final TextView mouseValueTv = findViewById(R.id.navigate_mode_mouse);
        final View finalAniMode = aniMode;

        // WasdModeClickListener takes checked before unchecked, while the arrow and mouse
        // listeners take unchecked first. The arguments here follow each constructor; swapping
        // them would invert the icons.
        wasdValueTv.setOnClickListener(new WasdModeClickListener(
                checked, unchecked, finalAniMode, wasdValueTv, arrowValueTv, mouseValueTv, this));

        arrowValueTv.setOnClickListener(new ArrowModeClickListener(
                unchecked, checked, finalAniMode, wasdValueTv, arrowValueTv, mouseValueTv, this));

        mouseValueTv.setOnClickListener(new MouseModeClickListener(
                unchecked, checked, finalAniMode, wasdValueTv, arrowValueTv, mouseValueTv, this));

        // Apply initial mode selection icons
        int mode = settings.mouseConfig.macroCount;
        // The local mode, not the mode field, holds the navigate mode: macroCount 0 is WASD, 1 is
        // arrow keys and 2 is mouse. Any other value leaves all three unchecked.
        wasdValueTv.setCompoundDrawablesWithIntrinsicBounds(mode == 0 ? checked : unchecked, null, null, null);
        arrowValueTv.setCompoundDrawablesWithIntrinsicBounds(mode == 1 ? checked : unchecked, null, null, null);
        mouseValueTv.setCompoundDrawablesWithIntrinsicBounds(mode == 2 ? checked : unchecked, null, null, null);

        // Hide the navigate mode section when it is not enabled
        if (!DebugLog.isEnabled()) {
            // Only visibility depends on this flag; the listeners above are attached either way.
            findViewById(R.id.navigate_mode).setVisibility(View.GONE);
        }

        // --- Mouse navigate animation checkbox ---
        final GameSettings gs = GameSettings.getInstance();
        // The animation setting is stored in GameSettings under this config key, not in
        // mouseConfig, so Cancel doesn't undo it. Its row is enabled only in mouse mode (2), which
        // the mode listeners keep up to date.
        final String configName = GameConfig.getInstance().author;
        final Button aniCheckBox = findViewById(R.id.checkbox_navigate_mode_mouse_ani);

        aniMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the stored flag on each tap and flips both the flag and the checkbox
                // background.
                if (gs.isMouseClickAni(configName)) {
                    gs.setMouseClickAni(configName, false);
                    aniCheckBox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
                } else {
                    gs.setMouseClickAni(configName, true);
                    aniCheckBox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                }
            }
        });

        // Restore checkbox state from settings
        if (gs.isMouseClickAni(configName)) {
            aniCheckBox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        } else {
            aniCheckBox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }

        // Animation option is only enabled in mouse mode
        aniMode.setEnabled(settings.mouseConfig.macroCount == 2);

        // --- Touch mode: Press vs Click ---
        final TextView pressRecordBtn = findViewById(R.id.change_radius_mode_press);
        final TextView clickRecordBtn = findViewById(R.id.change_radius_mode_click);

        pressRecordBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Press is touchMode 0 and click is 1. A tap on the option already selected does
                // nothing.
                if (settings.mouseConfig.touchMode != 0) {
                    pressRecordBtn.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                    clickRecordBtn.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                    settings.mouseConfig.touchMode = 0;
                }
            }
        });

        clickRecordBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (settings.mouseConfig.touchMode != 1) {
                    pressRecordBtn.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
                    clickRecordBtn.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
                    settings.mouseConfig.touchMode = 1;
                }
            }
        });

        // Any touchMode other than 0 or 1 leaves both options unchecked until one is tapped.
        int touchMode = settings.mouseConfig.touchMode;
        pressRecordBtn.setCompoundDrawablesWithIntrinsicBounds(touchMode == 0 ? checked : unchecked, null, null, null);
        clickRecordBtn.setCompoundDrawablesWithIntrinsicBounds(touchMode == 1 ? checked : unchecked, null, null, null);

        // --- Keep pressing mode checkbox ---
        View keepPressLayout = findViewById(R.id.ll_checkbox_keep_pressing_mode);
        final Button keepPressCheckbox = findViewById(R.id.checkbox_keep_pressing_mode);

        keepPressLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // macroFlags 1 means keep pressing. Any other value counts as off, and a tap then
                // sets it to 1.
                if (settings.mouseConfig.macroFlags == 1) {
                    settings.mouseConfig.macroFlags = 0;
                    keepPressCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
                } else {
                    settings.mouseConfig.macroFlags = 1;
                    keepPressCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
                }
            }
        });

        if (settings.mouseConfig.macroFlags == 1) {
            keepPressCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
        } else {
            keepPressCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        }
    }

    /**
     * Static forwarders to the private setters, used by the grid's OK, the key cells and the
     * shortcut buttons.
     */
    public static void applyNavigateStopKey(JoystickPropertyView self, String key) {
        self.setNavigateByMouseStopKey(key);
    }

    public static void applyStopKey(JoystickPropertyView self, String key) {
        self.setStopKey(key);
    }

    /**
     * Validate and store the navigate-by-mouse stop key, update the UI, and close the grid.
     */
    private void setNavigateByMouseStopKey(String key) {
        // A key rejected by isValidKey changes nothing: the config, the display and the open grid
        // stay as they were.
        if (!KeyCodeUtil.isValidKey(null, key)) {
            return;
        }

        // macroName holds the navigate-by-mouse stop key. The grid closes only once a key has been
        // accepted.
        settings.mouseConfig.macroName = key;
        stopKeyGrid.setVisibility(View.GONE);

        // H shows the logo image instead of text unless the logo key is enabled.
        if ("H".equals(key) && !SessionState.getInstance().isLogoKeyEnabled()) {
            navigateStopKeyIcon.setImageResource(R.drawable.logo);
            navigateStopKeyIcon.setVisibility(View.VISIBLE);
        } else {
            navigateStopKeyValue.setText(KeyCodeUtil.getKeyLabel(null, key));
            navigateStopKeyValue.setTextColor(KeyCodeUtil.getKeyColor(defaultTextColor, null, key));
            navigateStopKeyValue.setVisibility(View.VISIBLE);
        }
        // The caption changes to delete, which is what the add button's listener checks on its
        // next tap.
        addNavigateStopKey.setText(context.getResources().getString(R.string.property_setting_macro_delete));
    }

    /**
     * Validate and store the stop key, update the UI, and close the key grid.
     */
    private void setStopKey(String key) {
        if (!KeyCodeUtil.isValidKey(null, key)) {
            return;
        }

        // profileKey holds the stop key; apart from that, this method follows
        // setNavigateByMouseStopKey step for step.
        settings.mouseConfig.profileKey = key;
        stopKeyGrid.setVisibility(View.GONE);

        if ("H".equals(key) && !SessionState.getInstance().isLogoKeyEnabled()) {
            stopKeyIcon.setImageResource(R.drawable.logo);
            stopKeyIcon.setVisibility(View.VISIBLE);
        } else {
            stopKeyValue.setText(KeyCodeUtil.getKeyLabel(null, key));
            stopKeyValue.setTextColor(KeyCodeUtil.getKeyColor(defaultTextColor, null, key));
            stopKeyValue.setVisibility(View.VISIBLE);
        }
        addStopKey.setText(context.getResources().getString(R.string.property_setting_macro_delete));
    }

    /**
     * Returns the layout-param height captured at construction, not a measured height.
     */
    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    private void managedZoomLevel(MouseConfig mouseConfig) {
        // An out-of-range zoom resets to the maximum of 250 rather than being clamped, so a stored
        // -5 also becomes 250.
        if (mouseConfig.zoom < 0 || mouseConfig.zoom > 250) {
            mouseConfig.zoom = 250;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is needed only for the debug simple-mapping grid, the one that has keyView;
        // the flag prevents registering twice.
        if (DebugLog.isEnabled() && GameSettings.getInstance().isSimpleMappingKey() && !this.attached) {
            this.attached = true;
            final IntentFilter intent = new IntentFilter();
            intent.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            // Listens only for the input-handling action; onDetachedFromWindow undoes the
            // registration.
            this.context.registerReceiver(this.inputReceiver, intent);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only if registered, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that isn't registered.
        if (this.attached) {
            this.context.unregisterReceiver(this.inputReceiver);
            this.attached = false;
        }
    }

    /**
     * Turns device input into a pending grid selection. It acts only while the grid is shown, for
     * action code 23 and for the session's device. The key's label is displayed and its name kept
     * in pendingKey until the grid's OK applies it.
     */
    public final BroadcastReceiver inputReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null) {
                return;
            }
            if (action.equals("com.ixvivel.input.api.action.HANDLE_ACTION")
                    && stopKeyGrid.getVisibility() == View.VISIBLE
                    && intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0) == 23) {
                final int deviceId = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                // Input from any device other than the session's is ignored; a missing device id
                // extra reads as -1.
                if (deviceId != SessionState.getInstance().deviceId) {
                    return;
                }
                final Device deviceInfo = Device.getInstance();
                // Maps the raw action data to a display label and a key name through the device's
                // config.
                final Device.DeviceConfig devConf = deviceInfo.findConfig(deviceInfo.getConfigKey(deviceId));
                final int actionData = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
                final String label = devConf.getLabel(actionData);
                final String key = devConf.getName(actionData);
                // Data with no label is ignored, leaving pendingKey and lastMetaPressTime
                // unchanged.
                if (label == null) {
                    return;
                }
                // M1 is only taken when pressed twice within the interval
                if ("M1".equals(key)) {
                    // M1 needs two presses no more than 200 ms apart. Example: a press at 1000 ms
                    // is stored and dropped. A press at 1150 ms (150 ms later) goes on, and
                    // lastMetaPressTime stays 1150, so another press at 1300 is also taken. A
                    // press at 1400 instead (250 ms later) would be stored and dropped.
                    if (JoystickPropertyView.this.lastMetaPressTime == 0L
                            || System.currentTimeMillis() - JoystickPropertyView.this.lastMetaPressTime
                                    > JoystickPropertyView.NAVIGATE_BY_MOUSE_STOP_KEY_PRESS_INTERVAL) {
                        JoystickPropertyView.this.lastMetaPressTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    // Any other key cancels a half-finished M1 double press.
                    JoystickPropertyView.this.lastMetaPressTime = 0L;
                }
                // Keys that isKeyDisabled reports for settings.stopKeys are refused with a hint
                // and clear pendingKey, so OK then just closes the grid.
                if (KeyCodeUtil.isKeyDisabled(JoystickPropertyView.this.settings.stopKeys, key)) {
                    JoystickPropertyView.this.pendingKey = null;
                    JoystickPropertyView.this.keyView.setText("");
                    JoystickPropertyView.this.hintView.setText(R.string.navigatekey_disable);
                } else if ("WHEEL".equals(key) || "WHEELUP".equals(key) || "WHEELDOWN".equals(key)) {
                    JoystickPropertyView.this.pendingKey = null;
                    JoystickPropertyView.this.keyView.setText("");
                    JoystickPropertyView.this.hintView.setText(R.string.wheel_disable);
                } else {
                    // An accepted key is shown by its label and stored by its name; the grid's OK
                    // passes that name to the setter for the current mode.
                    JoystickPropertyView.this.pendingKey = key;
                    JoystickPropertyView.this.keyView.setText(label);
                    JoystickPropertyView.this.hintView.setText("");
                }
            }
        }
    };

}
