/*
 * Shows a page as a column of cells, each wrapping one widget with a shown flag, and sends keys,
 * soft keys, events and paints through them. The focus is an index into cells, -1 for none:
 * focusWidget, setWidgetState and handleKey move or clear it, while getFocused and paint read it.
 * Widgets report edits through notifyChange, which passes the widget's id and any text to the app.
 */
package app.ui;

import app.core.AppState;
import app.core.Layout;
import app.core.TextInputField;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A page's screen: a column of cells, each holding a widget, and its context's drawing calls on
 * top. The keys move the focus and activate the focused widget.
 */
public final class Form extends AppState
{
    public Form(Layout style)
    {
        this.layout = style;
    }

    public final Layout getStyle()
    {
        return layout;
    }

    public final Vector getCells()
    {
        return cells;
    }

    public final void setContext(Context context)
    {
        this.context = context;
    }

    public final Context getContext()
    {
        return context;
    }

    public final void add(AppState widget)
    {
        // The form becomes the widget's parent, so the widget's changes come back here through
        // onChildChanged and notifyChange.
        Cell cell = new Cell((byte) 0, true);
        cell.setContent(widget);
        widget.setParent(this);
        cells.addElement(cell);
    }

    public final AppState findWidget(int id, boolean deep)
    {
        // Only direct cells are searched; the first match is returned, or null if no cell has the
        // id.
        for (int i = 0; i < cells.size(); i++)
        {
            if (cell(i).content.id == id)
                return cell(i).content;
        }
        return null;
    }

    public final void focusWidget(Integer id)
    {
        // If several focusable widgets share the id the last one wins; with no match the focus is
        // kept, but the screen repaints either way.
        for (int i = 0; i < cells.size(); i++)
        {
            if (cell(i).content.id == id.intValue() && cell(i).content.isFocusable())
                focus = i;
        }
        app.repaint();
    }

    public final void setWidgetState(Integer id, boolean shown)
    {
        for (int i = 0; i < cells.size(); i++)
        {
            if (cell(i).content.id == id.intValue())
                cell(i).shown = shown;
        }
        // Hiding the focused widget drops the focus, so fire cannot activate a hidden widget.
        if (focus >= 0 && !cell(focus).shown)
            focus = -1;
        app.repaint();
    }

    public final AppState getFocused()
    {
        return focus < 0 ? null : cell(focus).content;
    }

    /**
     * Up and down move the focus to the next shown focusable widget; fire activates it.
     */
    public final void handleKey(int action)
    {
        int step = action == Canvas.UP ? -1 : action == Canvas.DOWN ? 1 : 0;
        // The search starts beside the focus and stops at either end without wrapping; with no
        // focus, down starts at cell 0 and up finds nothing. Example: focus 1, cell 2 hidden, cell
        // 3 focusable, down moves the focus to 3.
        for (int i = focus + step; step != 0 && i >= 0 && i < cells.size(); i += step)
        {
            if (cell(i).shown && cell(i).content.isFocusable())
            {
                focus = i;
                return;
            }
        }
        if (action == Canvas.FIRE && focus >= 0)
            cell(focus).content.activate();
    }

    public final void pressSoftKey(int index)
    {
        if (softButtons != null && index < softButtons.length)
            softButtons[index].activate();
    }

    public final void paint(Graphics g, int x, int y, byte focused, Owner owner)
    {
        for (int i = 0; i < cells.size(); i++)
        {
            if (cell(i).shown)
            {
                AppState widget = cell(i).content;
                // Each shown widget is inset by 2 and the next starts 2 below it; hidden cells
                // take no room.
                widget.paint(g, x + 2, y + 2, (byte) (i == focus ? 1 : 0), owner);
                y += widget.getHeight() + 2;
            }
        }
        if (context != null)
        {
            // Script drawing calls come after the widgets, so they appear on top.
            for (int i = 0; i < context.events.size(); i++)
                ((ScriptEvent) context.events.elementAt(i)).paint(g);
        }
    }

    /**
     * An event for the page reaches each of its widgets.
     */
    public final void onEvent(int kind, String key, Object value)
    {
        for (int i = 0; i < cells.size(); i++)
            cell(i).content.onEvent(kind, key, value);
    }

    protected final void onChildChanged(AppState child, boolean widthChanged, boolean heightChanged)
    {
        app.repaint();
    }

    /**
     * A widget's change is sent to the server: its id, and a text field's text.
     */
    public final void notifyChange(AppState source)
    {
        // Widgets other than text fields send an empty string.
        app.sendEvent(source.id, source instanceof TextInputField ? ((TextInputField) source).getText() : "");
    }

    private Cell cell(int index)
    {
        return (Cell) cells.elementAt(index);
    }

    public SoftButton[] softButtons;
    Context context;
    private final Vector cells = new Vector();
    private int focus = -1;
}
