package app.ui;

import app.core.Expression;

import app.core.ObjectArray;
import app.uclient.Main.UMidlet;

public final class StringValue extends Expression implements Dispatchable
{
    public StringValue(String text)
    {
        super(37);
        this.value = text;
    }

    /**
     * This constructor turns \' into '. The other constructor keeps the text as given.
     */
    public StringValue(int typeId, String text)
    {
        super(37);
        text = TextUtil.replace(text, "\\'", "'");
        this.value = text;
    }

    /**
     * A literal evaluates to itself.
     */
    public final Object evaluate(Context ctx)
    {
        return this;
    }

    public final Object invoke(Context ctx, String name, int methodId, Expression[] args)
    {
        switch (methodId)
        {
        default:
            throw new IllegalArgumentException();

        case -1106363674:
            return UMidlet.getInteger(value.length());

        case -1233067443:
            return new StringValue(TextUtil.replace(value, String.valueOf(args[0].evaluate(ctx)), String.valueOf(args[1].evaluate(ctx))));

        case 1214644543:
            // Searches by character code, starting from the given index.
            return UMidlet.getInteger(value.indexOf(((Integer) args[0].evaluate(ctx)).intValue(), ((Integer) args[1].evaluate(ctx)).intValue()));

        case -467511597:
            return UMidlet.getInteger(value.lastIndexOf(((Integer) args[0].evaluate(ctx)).intValue(), ((Integer) args[1].evaluate(ctx)).intValue()));

        case 1943291465:
            return UMidlet.getInteger(value.indexOf(String.valueOf(args[0].evaluate(ctx)), ((Integer) args[1].evaluate(ctx)).intValue()));

        case -1182381922:
            {
                int count = value.length();
                ObjectArray charArray = new ObjectArray(count);
                
                for (int i = 0; i < count; i++)
                    charArray.slots[i] = UMidlet.getChar(value.charAt(i));
                
                return charArray;
            }

        case 530542161:
            // The end index is exclusive. Out-of-range indices throw
            // StringIndexOutOfBoundsException.
            return new StringValue(value.substring(((Integer) args[0].evaluate(ctx)).intValue(), ((Integer) args[1].evaluate(ctx)).intValue()));

        case -1361633751:
            return UMidlet.getChar(value.charAt(((Integer) args[0].evaluate(ctx)).intValue()));

        case 110508916:
            // Code of the first char. An empty string throws StringIndexOutOfBoundsException.
            return UMidlet.getInteger(Math.abs(value.charAt(0)));
        }
    }

    /**
     * Equal to a plain String with the same text, but String.equals is false for a StringValue, so
     * equality is not symmetric. hashCode matches String's.
     */
    public final boolean equals(Object obj)
    {
        if (obj instanceof String)
            return value.equals(obj);
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        return value.equals(((StringValue) obj).value);
    }

    public final int hashCode()
    {
        return value.hashCode();
    }

    public final String toString()
    {
        return value;
    }

    private String value;
}
