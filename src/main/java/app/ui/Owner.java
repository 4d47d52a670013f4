/*
 * Pools paint clip rectangles: obtain reuses the last pooled clip or makes one and sets its
 * bounds, and recycle puts it back for later painting.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A paint clip, taken from a small pool and given back after painting.
 */
public final class Owner
{
    /**
     * Both pool methods lock the class because the pool is shared static state.
     */
    public static synchronized Owner obtain(int x, int y, int width, int height)
    {
        Owner owner = pool.isEmpty() ? new Owner() : (Owner) pool.lastElement();
        pool.removeElement(owner);
        owner.x = x;
        owner.y = y;
        owner.width = width;
        owner.height = height;
        return owner;
    }

    public static synchronized void recycle(Owner owner)
    {
        pool.addElement(owner);
    }

    public final void applyClip(Graphics g)
    {
        g.setClip(x, y, width, height);
    }

    private static final Vector pool = new Vector();
    private int x;
    private int y;
    private int width;
    private int height;
}
