/*
 * Draws one line of text at the top left of its position; its width and height are measured once
 * from the font when built.
 */
package app.ui;

import app.core.AppState;
import app.core.Layout;

import javax.microedition.lcdui.Graphics;

/**
 * A line of text.
 */
public final class Label extends AppState
{
    private Label(Layout style, String text)
    {
        this.layout = style;
        this.text = text;
        width = font.stringWidth(text);
        height = font.getHeight();
    }

    public static Label create(AppState parent, Layout style, String text, int offset, int mode)
    {
        return new Label(style, text);
    }

    public final void paint(Graphics g, int x, int y, byte focused, Owner owner)
    {
        g.setFont(font);
        // The colour is read from the style on each paint rather than kept.
        g.setColor(layout.color(10));
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private final String text;
}
