package app.ui;

import app.core.AppState;
import app.core.Layout;

import javax.microedition.lcdui.Graphics;

/**
 * The bar at the bottom of the screen with the soft keys' labels.
 */
public final class CommandBar
{
    public static int getHeight()
    {
        return AppState.font.getHeight() + 4;
    }

    public static void paint(Graphics g, Form form, int width, int bottom)
    {
        int top = bottom - getHeight();
        g.setColor(Layout.defaultInstance.color(9));
        g.fillRect(0, top, width, getHeight());
        if (form != null && form.softButtons != null)
        {
            g.setFont(AppState.font);
            g.setColor(Layout.defaultInstance.color(0));
            g.drawString(form.softButtons[0].labels[0], 2, top + 2, Graphics.TOP | Graphics.LEFT);
            if (form.softButtons.length > 1)
                g.drawString(form.softButtons[1].labels[0], width - 2, top + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
