/*
 * Keeps a global Hashtable of entries keyed by Integer, each with a value and an age. getOrCreate
 * returns the entry for a key, inserting an empty one if absent; resetAge marks an entry as used,
 * and evictStale ages every entry and drops those past five, so an entry survives only while
 * something keeps resetting it. allocateId hands out ids from a shared counter.
 */
package app.core;

import app.uclient.Main.UMidlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ObjectCache {

    public static Hashtable cache;
    public static Vector expired;
    public static int nextId;
    private Integer key;
    private int age;
    public Object value;

    static {
        Static.regClass(26);
        initStatics();
    }

    private ObjectCache(Integer key) {
        this.key = key;
    }

    public final void resetAge() {
        this.age = 0;
    }

    public final boolean hasValue() {
        return this.value != null;
    }

    /**
     * Synchronized so two callers never get the same id; returns the counter before incrementing,
     * so the first id is -128, then -127.
     */
    public static synchronized Integer allocateId() {
        return UMidlet.getInteger(ObjectCache.nextId++);
    }

    public static void remove(Integer key) {
        ObjectCache.cache.remove(key);
    }

    public static ObjectCache getOrCreate(final Integer key) {
        ObjectCache outCache;
        if ((outCache = (ObjectCache) ObjectCache.cache.get(key)) == null) {
            outCache = new ObjectCache(key);
            ObjectCache.cache.put(key, outCache);
        }
        return outCache;
    }

    /** Ages every entry and drops those not reset for more than five passes. */
    public static synchronized void evictStale() {
        if (ObjectCache.cache.isEmpty()) {
            return;
        }
        // expired is shared scratch space; keys are gathered first and removed only after the
        // enumeration finishes, so the table is not changed while being walked.
        ObjectCache.expired.removeAllElements();
        final Enumeration elements = ObjectCache.cache.elements();
        while (elements.hasMoreElements()) {
            final ObjectCache objectCache;
            // Example: an entry aged six times without a reset reaches 6 and is removed on that
            // pass; after five passes it sits at 5 and stays.
            if (++(objectCache = (ObjectCache) elements.nextElement()).age > 5) {
                ObjectCache.expired.addElement(objectCache.key);
            }
        }
        for (int i = ObjectCache.expired.size() - 1; i >= 0; --i) {
            ObjectCache.cache.remove(ObjectCache.expired.elementAt(i));
        }
        ObjectCache.expired.removeAllElements();
    }

    public static void initStatics() {
        ObjectCache.cache = new Hashtable();
        ObjectCache.expired = new Vector();
        ObjectCache.nextId = -128;
    }
}
