package com.ixvivel.game.device;

import android.view.View;

import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Toggles the empty-state view. Only the two callbacks with bodies affect it, and every other
 * callback does nothing.
 */
public final class MacroEmptyStateListener implements u3a1u397u41d.ub5u3bcu41d_2 {
    public final GameConfig config;
    public final View view;

    public MacroEmptyStateListener(View view, GameConfig config) {
        this.view = view;
        this.config = config;
    }

    @Override
    public void µP() {

    }

    @Override
    public void µΡ() {

    }

    @Override
    public void μH() {
        // Hides the view without checking the macro count.
        view.setVisibility(View.GONE);
    }

    @Override
    public void do_(u3a1u397ub5.ub5u3bcu41d_2 refreshLayout, u3a1u397u3bc.coN_2 oldState, u3a1u397u3bc.coN_2 newState) {

    }

    @Override
    public void ΗH() {

    }

    @Override
    public void Ημ() {

    }

    @Override
    public void Ηµ() {
        // Uses the same key and flags as the list reload after deletion, so both agree on what
        // counts as empty.
        int len = config.getMacros("MOUSE_GAME_PACKAGE_NAME", true, false).length;
        if (len == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void ΗН(SmartRefreshLayout refreshLayout) {

    }

    @Override
    public void μP() {

    }

    @Override
    public void μΡ() {

    }

    @Override
    public void onLoadMore() {

    }
}
