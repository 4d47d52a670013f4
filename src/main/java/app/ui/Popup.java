package app.ui;

import app.core.AppState;
import app.core.Layout;
import app.core.Static;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A transient popup. Every instance sits in the static registry under its key. The visible list
 * holds the ones shown for the active group, sorted by zOrder, and only relayout rebuilds it.
 */
public final class Popup extends AppState
{
    	 /**
    	  * Time of the last expireStale pass. A pass that starts within 30 ms of it does nothing.
    	  */
    	 public static long	lastSweep;
    public Popup(String key, Layout style, int group, byte anchorPercent, byte zOrder, int durationSec, boolean pinned, String text)
    {
        this.key = key;
        this.layout = style;
        this.group = group;
        this.anchorPercent = anchorPercent;
        this.zOrder = zOrder;
        this.pinned = pinned;
        
        TextNode root = new TextNode(0, text, style, null);
        
        int viewWidth;
        int layoutMode;
        
        // A pinned popup is a ticker. It scrolls left until it is off screen, so durationSec and
        // expiresAt are not used for it.
        if (pinned) {
            // Pinned popups start off the right edge and scroll in
            this.x = app.getScreenWidth();
            // The view is packed to the text width plus a 50 px margin, not to the screen width.
            viewWidth = root.getTextWidth() + 50;
            layoutMode = 0;
        } else {
            // A durationSec of 0 means the popup never expires. For example, 5 gives now + 5000
            // ms.
            this.expiresAt = durationSec == 0
                ? Long.MAX_VALUE
                : System.currentTimeMillis() + durationSec * 1000;
            // Non-pinned popups get a view 10 px narrower than the screen.
            viewWidth = app.getScreenWidth() - 10;
            layoutMode = 2;
        }
        
        view = new ContentView(style, viewWidth, (byte) layoutMode, true);
        view.setParent(this);
        root.layoutInto(view);
        
        if (pinned)
            view.pack();
        else
            view.layout();
        
        // These cached sizes drive relayout and avoidOverlap, so they must be refreshed whenever
        // the view resizes.
        this.width = view.getWidth();
        this.height = view.getHeight();
    }

    
    /**
     * A limit or tick count of 0 means unlimited and is stored as Integer.MAX_VALUE.
     */
    public final void setLimits(boolean closable, int widthLimit, int heightLimit, int ticks)
    {
        this.widthLimit = widthLimit == 0 ? Integer.MAX_VALUE : widthLimit;
        this.heightLimit = heightLimit == 0 ? Integer.MAX_VALUE : heightLimit;
        this.closable = closable;
        this.ticksLeft = ticks == 0 ? Integer.MAX_VALUE : ticks;
    }
    
    /**
     * Each call uses up one tick. With ticks = 3 it returns true three times and then false.
     */
    public final boolean consumeTick()
    {
        if (--this.ticksLeft < 0)
            return false;
        return true;
    }
    
    public final long getWidthLimit()
    {
        return this.widthLimit;
    }
    
    public final long getHeightLimit()
    {
        return this.heightLimit;
    }
    
    public final boolean isClosable()
    {
        return this.closable;
    }

    /**
     * A child resize changes this popup's size, and its position depends on its size, so every
     * popup is laid out again.
     */
    protected final void onChildChanged(AppState child, boolean widthChanged, boolean heightChanged)
    {
        if (child == this.view)
        {
            if (this.pinned)
                this.view.pack();
            else
                this.view.layout();
            this.width = this.view.getWidth();
            this.height = this.view.getHeight();
            

            relayout();
        }
    }
    
    /**
     * Only y is moved. A pinned popup counts as overlapping whenever it overlaps vertically,
     * because it scrolls across the whole width.
     */
    private void avoidOverlap(Popup other)
    {
        boolean overlapsX = (this.x + this.width > other.x
                          && other.x + other.width > this.x);
        
        // zOrder is also the vertical anchor percent, so a value of 50 or less places the popup in
        // the upper half.
        if (this.zOrder <= 50)
        {
            // Upper half: push down below the other popup
            if (this.y < other.y + other.height
                && (overlapsX || this.pinned))
            {
                // The popup is clamped so it cannot slide under the command bar.
                this.y = Math.min(
                    other.y + other.height,
                    app.getScreenHeight() - CommandBar.getHeight() - this.height);
            }
        }
        else
        {
            // Lower half: push up above the other popup
            if (this.y + this.height > other.y
                && (overlapsX || this.pinned))
            {
                // The popup is clamped at the top of the screen.
                this.y = Math.max(other.y - this.height, 0);
            }
        }
    }

    public final int getBaseOffset()
    {
        return 0;
    }

    public final void paint(Graphics g, int x, int y, byte scrollState, Owner ownerWindow)
    {
        this.view.paint(
            g,
            x + this.x,
            y + this.y,
            scrollState, ownerWindow);
    }

    /**
     * Returns true when a repaint is needed, which happens when a ticker moved or a popup expired.
     */
    public static boolean expireStale()
    {
        long now = System.currentTimeMillis();
        
        // Throttle: a ticker can move at most one pixel per 30 ms.
        if (now - lastSweep < 30L)
            return false;
        
        lastSweep = now;
        
        boolean result = false;
        boolean removed = false;
        
        synchronized (visible)
        {
            // The loop runs backwards so that removeElementAt does not shift the next element out
            // of reach.
            for (int i = visible.size() - 1; i >= 0; i--)
            {
                Popup popup = (Popup) visible.elementAt(i);
                
                boolean shouldExpire = false;
                
                if (popup.pinned)
                {
                    // The ticker moves one pixel left per pass and expires once its right edge
                    // passes x = 0.
                    popup.x--;
                    if (popup.x + popup.getWidth() < 0)
                        shouldExpire = true;
                    result = true;
                }
                else
                {
                    shouldExpire = popup.expiresAt < now;
                }
                
                if (shouldExpire)
                {
                    visible.removeElementAt(i);
                    // The popup must also leave the registry, or relayout would add it back.
                    registry.remove(popup.key);
                    result = true;
                    removed = true;
                }
            }
        }
        
        if (removed) {
            relayout();
        }
        
        return result;
    }

    public static void relayout()
    {
        // Group 0 popups are shown in every group.
        int activeGroup = app.getActiveGroup();
        
        synchronized (visible)
        {
            // The visible list is always rebuilt from the registry, never edited in place.
            visible.removeAllElements();
            
            Enumeration it = registry.elements();
            while (it.hasMoreElements())
            {
                Popup p = (Popup) it.nextElement();
                if (p.group == activeGroup || p.group == 0) {
                    visible.addElement(p);
                }
            }
            

            int size = visible.size();
            // Insertion sort by ascending zOrder. It is stable, so popups with equal zOrder keep
            // the registry's enumeration order.
            for (int i = 1; i < size; i++)
            {
                Popup p = (Popup) visible.elementAt(i);
                int j;

                for (j = i; j > 0 && ((Popup) visible.elementAt(j - 1)).zOrder > p.zOrder; j--)
                {
                    visible.setElementAt(visible.elementAt(j - 1), j);
                }
                visible.setElementAt(p, j);
            }

            int screenW = app.getScreenWidth();
            int screenH = app.getScreenHeight() - CommandBar.getHeight();
            
            for (int i = 0; i < visible.size(); i++)
            {
                Popup p = (Popup) visible.elementAt(i);
                
                // Both anchors are percentages of the usable area. For example, anchorPercent 50
                // on a 240 px screen with a 100 px popup gives 120 - 50 = 70.
                int targetX = p.anchorPercent * screenW / 100 - p.getWidth() / 2;
                int targetY = p.zOrder * screenH / 100 - p.getHeight() / 2;
                
                // The popup is clamped on screen. If it is wider than the screen, max(0, …) wins
                // and x becomes 0.
                targetX = Math.max(0, Math.min(targetX, screenW - p.getWidth()));
                targetY = Math.max(0, Math.min(targetY, screenH - p.getHeight()));
                
                // A pinned popup's x belongs to the scrolling in expireStale, so only its y is
                // re-anchored here.
                if (!p.pinned)
                    p.x = targetX;
                p.y = targetY;
            }
            
            int passIndex;
            // Upper-half popups are handled top-down, each pushed below every earlier one.
            // passIndex stops at the first lower-half popup.
            for (passIndex = 0; passIndex < visible.size(); passIndex++)
            {
                Popup p = (Popup) visible.elementAt(passIndex);
                
                if (p.zOrder > 50)
                    break;
                
                for (int j = passIndex - 1; j >= 0; j--)
                {
                    p.avoidOverlap((Popup) visible.elementAt(j));
                }
            }
            
            // Lower-half popups are handled bottom-up, each pushed above every later one.
            for (int i = visible.size() - 1; i >= passIndex; i--)
            {
                Popup p = (Popup) visible.elementAt(i);
                
                for (int j = i + 1; j < visible.size(); j++)
                {
                    p.avoidOverlap((Popup) visible.elementAt(j));
                }
            }
        }
        
        app.repaint();
    }

    /**
     * This does not repaint.
     */
    public static void clearAll()
    {
        synchronized (visible)
        {
            visible.removeAllElements();
            registry.clear();
        }
    }
    
    public static void removeByKey(String key)
    {
        registry.remove(key);
        relayout();
    }

    /**
     * A popup with an existing key replaces the previous one.
     */
    public static void register(Popup popup)
    {
        registry.put(popup.key, popup);
        relayout();
    }
    
    /**
     * All popups share one full-screen clip. They are drawn in ascending zOrder, so a higher
     * zOrder ends up on top.
     */
    public static void paintAll(Graphics g)
    {
        Owner ownerWindow = Owner.obtain(0, 0, app.getScreenWidth(), app.getScreenHeight());
        ownerWindow.applyClip(g);
        
        synchronized (visible)
        {
            for (int i = 0; i < visible.size(); i++)
            {
                Popup p = (Popup) visible.elementAt(i);
                p.paint(g, 0, 0, (byte) 0, ownerWindow);
            }
        }
        
        Owner.recycle(ownerWindow);
    }

    public static void initStatics()
    {
        registry = new Hashtable();
        visible = new Vector();
    }
    
    private String key;
    private int group;
    private byte anchorPercent;
    private byte zOrder;
    private long expiresAt;
    private boolean pinned;
    private int x;
    private int y;
    
    private ContentView view;

    private boolean closable;
    private int widthLimit;
    private int heightLimit;
    private int ticksLeft;

    private static Hashtable registry;
    private static Vector visible;

    static
    {
        Static.regClass(6);
        Popup.initStatics();
    }
}
