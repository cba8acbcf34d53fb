package com.ixvivel.game.floatview;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the macro files (".m"), which leaves favorite.cfg out. */
public final class MacroFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".m");
    }
}
