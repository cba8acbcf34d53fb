/*
 * Empty subclass of CollectionsSupport that Lists extends, adding no members.
 */
package app.tls;

import app.collections.CollectionsSupport;

public class ListsBase extends CollectionsSupport {
}
