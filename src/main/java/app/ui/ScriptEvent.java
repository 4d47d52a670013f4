package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * One drawing call of a script, kept to be painted on its form: 1 drawLine, 2 setColor (one RGB
 * value or three parts), 3 drawRect, 4 fillRect, 5 drawArc, 6 fillArc.
 */
public final class ScriptEvent
{
    public ScriptEvent(byte kind, Object[] args)
    {
        this.kind = kind;
        this.values = new int[6];
        for (int i = 0; i < args.length && i < 6; i++)
            values[i] = ((Integer) args[i]).intValue();
        this.count = args.length;
    }

    public final void paint(Graphics g)
    {
        int[] a = values;
        switch (kind)
        {
        case 1:
            g.drawLine(a[0], a[1], a[2], a[3]);
            break;
        case 2:
            if (count == 3)
                g.setColor(a[0], a[1], a[2]);
            else
                g.setColor(a[0]);
            break;
        case 3:
            g.drawRect(a[0], a[1], a[2], a[3]);
            break;
        case 4:
            g.fillRect(a[0], a[1], a[2], a[3]);
            break;
        case 5:
            g.drawArc(a[0], a[1], a[2], a[3], a[4], a[5]);
            break;
        default:
            g.fillArc(a[0], a[1], a[2], a[3], a[4], a[5]);
        }
    }

    private final byte kind;
    private final int[] values;
    private final int count;
}
