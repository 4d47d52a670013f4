package app.core;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/** Keeps the script command handlers by key, and strings in the phone's record store. */
public final class Dispatcher {

    private static Dispatcher instance;
    private final Hashtable handlers = new Hashtable();

    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    /** Registers the handler and tells the page's widgets through onEvent(5, key, handler). */
    public final void addHandler(final String key, final CommandHandler handler, final AppState page) {
        this.handlers.put(key, handler);
        page.onEvent(5, key, handler);
    }

    public final CommandHandler findHandler(final String key, final AppState source) {
        return (CommandHandler) this.handlers.get(key);
    }

    /** Returns the string saved under slot, or null when there is none. */
    public final String loadString(final int slot) {
        try {
            final RecordStore store = RecordStore.openRecordStore("s" + slot, true);
            try {
                return store.getNumRecords() == 0 ? null : new String(store.getRecord(1), "UTF-8");
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public final void saveString(final int slot, final String value) {
        try {
            final RecordStore store = RecordStore.openRecordStore("s" + slot, true);
            final byte[] data = value.getBytes("UTF-8");
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
