package app.core;

/** An object whose fields a script reads with a.b and writes with a.b = v. */
public interface Scriptable {

    void put(Object key, Object value);

    Object get(Object key);
}
