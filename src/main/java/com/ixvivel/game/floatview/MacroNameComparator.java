/*
 * Orders macros for display: favourites ahead of the rest, favourites by the collator's order of
 * their names, the rest by the text of their dates compared in reverse.
 */
package com.ixvivel.game.floatview;

import java.text.Collator;
import java.util.Comparator;

/** Favourite macros first, sorted by name with the collator; all other macros newest first. */
public final class MacroNameComparator implements Comparator<GameConfig.Macro> {

    private final Collator collator;

    public MacroNameComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public int compare(GameConfig.Macro macro, GameConfig.Macro other) {
        if (macro.favorite != other.favorite) {
            // A negative result puts the favourite first, whichever argument it is.
            return macro.favorite ? -1 : 1;
        }
        if (macro.favorite) {
            return collator.compare(macro.name, other.name);
        }
        return String.valueOf(other.date).compareTo(String.valueOf(macro.date));
    }
}
