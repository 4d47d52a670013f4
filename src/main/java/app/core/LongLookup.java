package app.core;

public interface LongLookup {

    int lookup(final long p0);

    void store(final long p0);
}
