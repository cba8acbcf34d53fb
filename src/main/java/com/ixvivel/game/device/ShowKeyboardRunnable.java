/*
 * Runs after a dialog's text field is shown, giving it focus and, on suitable screens, the soft
 * keyboard. Mode 0 treats the target as the mouse settings activity; any other mode treats it as a
 * resolution list item holder and takes the context from its adapter. In both modes, the keyboard
 * is requested only when InputClient reports getScreenSmallerOrTall greater than
 * getScreenWidthPortrait; otherwise the field just takes focus.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ShowKeyboardRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final InputClient helper;
    public final EditText input;

    public ShowKeyboardRunnable(Object target, InputClient helper, EditText input, int mode) {
        this.mode = mode;
        this.target = target;
        this.helper = helper;
        this.input = input;
    }

    @Override
    public void run() {
        int mode = this.mode;
        View input = this.input;
        InputClient helper = this.helper;
        Object target = this.target;
        switch (mode) {
            case 0: {
                Context context = (MouseSettingsActivity) target;
                if (helper.getScreenSmallerOrTall() > helper.getScreenWidthPortrait()) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Focus is requested before showSoftInput, which acts on a focused view; if
                    // the service is unavailable, the field isn't focused at all.
                    if (imm != null) {
                        input.requestFocus();
                        imm.showSoftInput(input, 0);
                    }
                } else {
                    input.requestFocus();
                }
                break;
            }
            default: {
                // A non-zero mode with any other target object fails this cast with a
                // ClassCastException.
                MouseSettingsActivity.ResolutionAdapter.ResolutionItemHolder holder =
                        (MouseSettingsActivity.ResolutionAdapter.ResolutionItemHolder) target;
                if (helper.getScreenSmallerOrTall() > helper.getScreenWidthPortrait()) {
                    MouseSettingsActivity.ResolutionAdapter adapter = holder.adapter;
                    InputMethodManager imm = (InputMethodManager) adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        input.requestFocus();
                        imm.showSoftInput(input, 0);
                    }
                } else {
                    input.requestFocus();
                }
                break;
            }
        }
    }
}
