// Stand-in for Realm Java's io.realm.Sort (the library's Android build loads only on a device).
package io.realm;

/**
 * Order of a sorted query.
 */
public enum Sort {
    ASCENDING(true),
    DESCENDING(false);

    private final boolean value;

    Sort(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
