package app.core;

import java.util.Vector;

/** Records the id of every client class as its static part is set up. */
public final class Static {

    public static final Vector registered = new Vector();

    public static void regClass(final int id) {
        registered.addElement(new Integer(id));
    }
}
