package app.ui;

/**
 * Carries a value out of a script: the value of throw, or, with isReturn, a function's result.
 */
public final class ThrownValue extends RuntimeException
{
    public Object value;
    public boolean isReturn;
}
