package app.ui;

/**
 * The script value of nothing.
 */
public final class NullValue
{
    public static final NullValue instance = new NullValue();

    private NullValue()
    {
    }

    public final String toString()
    {
        return "null";
    }
}
