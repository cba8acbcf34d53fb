/*
 * Copies every element of an ElementSequence, in iteration order, into a new ArrayList and returns
 * it wrapped as read-only by ReadOnlyLists.
 */
package app.tls;

import app.collections.ReadOnlyLists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Lists extends ListsBase {
    public static final List copyToImmutableList(ElementSequence origin) {
        List target = new ArrayList();
        Iterator iterator = origin.iterator();
        while (iterator.hasNext()) {
            target.add(iterator.next());
        }
        // An empty sequence yields an empty read-only list.
        return ReadOnlyLists.toReadOnlyList(target);
    }
}
