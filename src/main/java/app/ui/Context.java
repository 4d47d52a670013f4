package app.ui;

import app.core.AppState;
import app.core.CommandHandler;
import app.core.Dispatcher;
import app.core.Expression;
import app.core.TextInputField;
import app.core.TileGrid;
import app.uclient.Main.UMidlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A page's script state: its variables, functions, timers and drawing calls. A bare call runs a
 * script function, else a builtin, else the form's UiBindings.
 */
public final class Context
{
    public Context(Form form)
    {
        this.form = form;
        if (form != null)
            bindings = new UiBindings(form);
    }

    public final Object eval(Expression expression)
    {
        return expression.evaluate(this);
    }

    /**
     * Runs a script or a function body; a return ends it with its value.
     */
    public final Object run(Expression body)
    {
        try
        {
            body.evaluate(this);
            return NullValue.instance;
        }
        catch (ThrownValue thrown)
        {
            if (!thrown.isReturn)
                throw thrown;
            return thrown.value;
        }
    }

    /**
     * Clears the drawing calls.
     */
    public final void terminate()
    {
        events.removeAllElements();
        AppState.app.repaint();
    }

    public final void post(ScriptEvent event)
    {
        events.addElement(event);
        AppState.app.repaint();
    }

    public final void removeTimer(TimerTask timer)
    {
        timers.removeElement(timer);
    }

    /**
     * Stops the timers, as the page leaves the screen.
     */
    public final void halt()
    {
        for (int i = timers.size() - 1; i >= 0; i--)
            ((TimerTask) timers.elementAt(i)).halt();
    }

    public final Object callFunction(String name, Object[] values)
    {
        Node function = (Node) functions.get(name);
        if (function == null)
            throw new IllegalArgumentException("no function " + name);
        // Parameters are bound for the call and the outer values put back after it.
        Expression[] parts = function.args;
        Object[] saved = new Object[parts.length - 1];
        for (int i = 0; i < saved.length; i++)
        {
            Object parameter = ((Node) parts[i]).value;
            saved[i] = variables.get(parameter);
            variables.put(parameter, i < values.length && values[i] != null ? values[i] : NullValue.instance);
        }
        try
        {
            return run(parts[parts.length - 1]);
        }
        finally
        {
            for (int i = 0; i < saved.length; i++)
            {
                if (saved[i] == null)
                    variables.remove(((Node) parts[i]).value);
                else
                    variables.put(((Node) parts[i]).value, saved[i]);
            }
        }
    }

    final Object call(String name, Expression[] args)
    {
        if (functions.containsKey(name))
        {
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++)
                values[i] = eval(args[i]);
            return callFunction(name, values);
        }
        if (name.equals("table"))
            return new TableObject();
        if (name.equals("setTimeout") || name.equals("setInterval"))
        {
            Expression[] body = { new Node(Parser.CALL, text(args[0]), new Expression[0]) };
            TimerTask timer = new TimerTask(this, body, name.equals("setInterval"), integer(args[1]));
            timers.addElement(timer);
            timer.startThread();
            return timer;
        }
        if (name.equals("textField"))
        {
            TextInputField field = new TextInputField(form.getStyle(), text(args[1]), integer(args[2]), integer(args[3]), integer(args[4]), integer(args[5]));
            field.setId(integer(args[0]));
            if (args.length > 6)
                field.setKey(text(args[6]));
            return field;
        }
        if (name.equals("tileGrid"))
        {
            int rows = integer(args[3]);
            int height = integer(args[2]);
            int columns = integer(args[4]);
            TileGrid grid = new TileGrid(integer(args[1]), height, rows, columns);
            grid.setRowCount(rows);
            for (int i = 0; i < rows; i++)
                grid.initRow(i, i * height, height, columns);
            grid.setId(integer(args[0]));
            return grid;
        }
        if (name.equals("popup"))
        {
            Popup.register(new Popup(text(args[0]), form.getStyle(), integer(args[1]), (byte) integer(args[2]), (byte) integer(args[3]),
                integer(args[4]), UMidlet.trueValue.equals(eval(args[5])), text(args[6])));
            return null;
        }
        if (name.equals("command"))
        {
            Dispatcher.getInstance().addHandler(text(args[0]), new CommandHandler(text(args[1]), this, text(args[2])), form);
            return null;
        }
        if (bindings == null)
            throw new IllegalArgumentException("no function " + name);
        return bindings.invoke(this, name, name.hashCode(), args);
    }

    private int integer(Expression expression)
    {
        return ((Integer) eval(expression)).intValue();
    }

    private String text(Expression expression)
    {
        return eval(expression).toString();
    }

    final Hashtable variables = new Hashtable();
    final Hashtable functions = new Hashtable();
    final Vector events = new Vector();
    final Form form;
    private final Vector timers = new Vector();
    private UiBindings bindings;
}
