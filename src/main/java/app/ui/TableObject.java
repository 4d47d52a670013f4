package app.ui;

import app.core.Expression;
import app.core.Scriptable;

import app.uclient.Main.UMidlet;

import java.util.Hashtable;

/**
 * A script-visible map. The method index selects a built-in operation.
 */
public class TableObject implements Dispatchable, Scriptable
{
    public TableObject()
    {
        table = new Hashtable();
    }
    
    public TableObject(Hashtable table)
    {
        this.table = table;
    }

    public Object invoke(Context context, String method, int index, Expression[] parameters)
    {
        Object ret;
        switch (index)
        {
        case 3530753:
            return UMidlet.getInteger(table.size());

        // A missing key yields NullValue.instance rather than null.
        case 102230:
            if ((ret = table.get(parameters[0].evaluate(context))) != null)
                return ret;
            return NullValue.instance;
            
        // Returns the previous value, or NullValue.instance if the key was new.
        case 111375:
            if ((ret = table.put(parameters[0].evaluate(context), parameters[1].evaluate(context))) != null)
                return ret;
            return NullValue.instance;
            
        case -934610812:
            if ((ret = table.remove(parameters[0].evaluate(context))) != null)
                return ret;
            return NullValue.instance;
            
        case 94746189:
            // Unlike the other operations, clear returns plain null.
            table.clear();
            return null;
            
        default:
            // For an unknown index, the method name is looked up as a key. It throws if the name
            // is absent.
            if ((ret = table.get(method)) != null)
                return ret;
            throw new IllegalArgumentException();
        }
    }

    public final void put(Object key, Object value)
    {
        table.put(key, value);
    }

    public final Object get(Object key)
    {
        return table.get(key);
    }

    public final Hashtable getTable()
    {
        return table;
    }

    protected Hashtable table;
}
