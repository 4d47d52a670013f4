package app.ui;

import app.core.AppState;
import app.core.Layout;

import javax.microedition.lcdui.Graphics;

/**
 * A button that shows its first label, and its second while focused. Activating it sends an
 * event.
 */
public class Button extends AppState
{
    public Button(AppState parent, Layout style, String label, String focusedLabel, int x, int y, int minWidth, int minHeight, int focusedWidth, int focusedHeight)
    {
        this.layout = style;
        this.labels = new String[] { label, focusedLabel };
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        resize();
    }

    public final void setText(String text)
    {
        labels[0] = text;
        resize();
    }

    private void resize()
    {
        int textWidth = Math.max(font.stringWidth(labels[0]), font.stringWidth(labels[1]));
        setSize(Math.max(minWidth, textWidth + 8), Math.max(minHeight, font.getHeight() + 4));
    }

    public boolean isFocusable()
    {
        return true;
    }

    public boolean activate()
    {
        notifyChange(this);
        return true;
    }

    public final void paint(Graphics g, int x, int y, byte focused, Owner owner)
    {
        g.setColor(layout.color(focused != 0 ? 8 : 4));
        g.fillRect(x, y, width, height);
        g.setColor(layout.color(focused != 0 ? 5 : 1));
        g.drawRect(x, y, width - 1, height - 1);
        g.setFont(font);
        g.setColor(layout.color(10));
        g.drawString(labels[focused != 0 ? 1 : 0], x + width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
    }

    final String[] labels;
    private final int minWidth;
    private final int minHeight;
}
