/*
 * Declares an int-valued lookup keyed by long and a store for a key.
 */
package app.core;

public interface LongLookup {

    int lookup(final long key);

    void store(final long key);
}
