package com.ixvivel.input.api;

import android.graphics.Rect;

/**
 * Weapon-detection config of one game, as the detector reads it and the client stores it as JSON:
 * the weapon table with each weapon's intensity values, the accessory names, the on-screen control
 * rectangles per screen layout and the bag slots. A config that took a locked intensity keeps its
 * lock, bound device address and expiry (seconds since the epoch, 0 = none).
 */
public final class WeaponConfig {
    public float sightOffRatio;
    public boolean locked;
    public String boundAddress;
    public long expiry;
    public String[] sights = new String[0];
    public String[] butts = new String[0];
    public String[] grips = new String[0];
    public String[] muzzles = new String[0];
    public WeaponInfo[] weapons = new WeaponInfo[0];
    public BagInfo[] bags;
    public Layout[] layouts = new Layout[0];
    public int bagOffsetX;
    /** Icon hash of the bag screen's title, saved from the calibration window. */
    public String bagTitle;

    /**
     * One weapon. Ids from 1000 on are weapons added from intensity data. The intensity tables
     * are JSON arrays: intensity is int[][][][][] or float[][][][], accessoryStartup
     * int[][][][][], adjustment and horizontalAdjustment int[][], squatFactors and
     * voldemortFactors float[][][][] (cells below 0 are unset).
     */
    public static final class WeaponInfo {
        public int id;
        public String name;
        public int shot;
        public boolean switchable;
        public boolean continuous;
        public boolean editable;
        public boolean removable;
        public String shortcut;
        public int figureFactor;
        public String intensity;
        public String accessoryStartup;
        public String adjustment;
        public String horizontalAdjustment;
        public String squatFactors;
        public String voldemortFactors;
        public float squatFactor;
        public float voldemortFactor;
    }

    /** The accessory slots of one bag: first and second weapon, indexed as HashInfo says. */
    public static final class BagInfo {
        public HashInfo[] first;
        public HashInfo[] second;
    }

    /**
     * One calibrated icon: [0] sight, [2] muzzle, [3] grip, [5] butt, [7] real weapon. hash holds
     * one '|'-separated entry per calibration target.
     */
    public static final class HashInfo {
        public Rect position;
        public float mode2Factor;
        public String[] hash = new String[0];
    }

    /** Control rectangles for a screen of width x height (landscape). */
    public static final class Layout {
        public int width;
        public int height;
        public Rect sight;
        public Rect probeLeft;
        public Rect probeRight;
        public Rect squat;
        public Rect voldemort;
        public Rect bag;
        public Rect sightChooser;
        /** The reload prompt (magazine empty) and the fire-mode switch. */
        public Rect reload;
        public Rect fireMode;
    }
}
