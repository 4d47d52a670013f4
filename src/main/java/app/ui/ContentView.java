package app.ui;

import app.core.AppState;
import app.core.Layout;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lines of text in a box: layout keeps the given width, pack fits the width to the text. Mode 0
 * keeps each text on one line; any other wraps it.
 */
public final class ContentView extends AppState
{
    public ContentView(Layout style, int width, byte mode, boolean framed)
    {
        this.layout = style;
        this.width = width;
        this.mode = mode;
        this.framed = framed;
    }

    public final void layout()
    {
        height = lines.size() * font.getHeight() + 4;
    }

    public final void pack()
    {
        int widest = 0;
        for (int i = 0; i < lines.size(); i++)
            widest = Math.max(widest, font.stringWidth((String) lines.elementAt(i)));
        width = widest + 8;
        layout();
    }

    public final void paint(Graphics g, int x, int y, byte focused, Owner owner)
    {
        g.setColor(layout.color(7));
        g.fillRect(x, y, width, height);
        if (framed)
        {
            g.setColor(layout.color(5));
            g.drawRect(x, y, width - 1, height - 1);
        }
        g.setFont(font);
        g.setColor(layout.color(10));
        for (int i = 0; i < lines.size(); i++)
            g.drawString((String) lines.elementAt(i), x + 4, y + 2 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    final Vector lines = new Vector();
    final byte mode;
    private final boolean framed;
}
