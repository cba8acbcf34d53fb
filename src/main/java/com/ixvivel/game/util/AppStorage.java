package com.ixvivel.game.util;

import android.content.Context;

import java.io.File;

/**
 * Directories of the app's files, all under the files dir of context, which must be set at
 * start. getFile, getMacroFile and savedPath give the directory for a null name, else the named
 * file in it (creating the directory first).
 */
public final class AppStorage {
    public static AppStorage instance;

    public Context context;

    public static AppStorage getInstance() {
        if (instance == null) {
            instance = new AppStorage();
        }
        return instance;
    }

    /**
     * A directory directly under the files dir; "macro" is where older versions kept macros.
     */
    public final File subDir(String name) {
        return new File(context.getFilesDir(), name);
    }

    /** Device catalogue, config lists, favourites, hot questions, resource zips, saved/. */
    public final File getFile(String name) {
        return file(subDir("config"), name);
    }

    /** Downloaded macros and their favourites. */
    public final File getMacroFile(String name) {
        return file(subDir("macros"), name);
    }

    /** Macros saved on this device. */
    public final File savedPath(String name) {
        return file(new File(subDir("macros"), "saved"), name);
    }

    private static File file(File dir, String name) {
        if (name == null) {
            return dir;
        }
        dir.mkdirs();
        return new File(dir, name);
    }
}
