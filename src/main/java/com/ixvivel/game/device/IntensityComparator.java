/*
 * Orders intensity entries for display: favorites come first and are sorted by name with the
 * collator, then the remaining entries follow.
 */
package com.ixvivel.game.device;

import java.text.Collator;
import java.util.Comparator;

public final class IntensityComparator implements Comparator {
    public final Collator collator;

    public IntensityComparator(Collator c) { collator = c; }

    @Override
    public final int compare(Object o1, Object o2) {
        WeaponDetectorClient.Intensity item1 = (WeaponDetectorClient.Intensity) o1;
        WeaponDetectorClient.Intensity item2 = (WeaponDetectorClient.Intensity) o2;
        if (item1.favorite && item2.favorite) {
            return this.collator.compare(item1.name, item2.name);
        } else if (item1.favorite) {
            return -1;
        } else {
            // Among non-favorites, a downloaded entry sorts after one that is not downloaded. Two
            // entries with the same downloaded state are ordered by name.
            return item2.favorite ? 1 : (item1.downloaded && !item2.downloaded) ? 1 : (item1.downloaded || !item2.downloaded) ? this.collator.compare(item1.name, item2.name) : -1;
        }
    }
}
