package app.ui;

/**
 * A word, number or string of a script, or an operator or marker on the Parser's stack. Words
 * and values have precedence 65535, markers -1.
 */
public final class Token
{
    public Token(String text, int typeCode, int precedence)
    {
        this.text = text;
        this.typeCode = typeCode;
        this.precedence = precedence;
    }

    public Token(int typeCode, Object value)
    {
        this(null, typeCode, 65535);
        this.value = value;
    }

    public String text;
    public int typeCode;
    public int precedence;
    public Object value;
}
