package app.core;

import app.uclient.Main.MainCanvas;
import app.ui.Owner;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The base of the forms, their widgets and the popups. */
public abstract class AppState {

    public static MainCanvas app;
    public static Font font = Font.getDefaultFont();
    public static int defaultMode;
    public int width;
    public int height;
    public int id;
    public Layout layout = Layout.defaultInstance;
    protected AppState parent;

    public abstract void paint(Graphics g, int x, int y, byte focused, Owner owner);

    public final void setParent(final AppState parent) {
        this.parent = parent;
    }

    public final void setId(final int id) {
        this.id = id;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /** A size change is passed on to the parent's onChildChanged. */
    protected final void setSize(final int width, final int height) {
        final boolean widthChanged = width != this.width;
        final boolean heightChanged = height != this.height;
        this.width = width;
        this.height = height;
        if (this.parent != null && (widthChanged || heightChanged)) {
            this.parent.onChildChanged(this, widthChanged, heightChanged);
        }
    }

    protected void onChildChanged(final AppState child, final boolean widthChanged, final boolean heightChanged) {
    }

    public boolean isFocusable() {
        return false;
    }

    /** Returns true when the widget did something. */
    public boolean activate() {
        return false;
    }

    public int getScrollPosition() {
        return 0;
    }

    public boolean handleClick(final int x, final int y) {
        return false;
    }

    public final boolean hitTest(final int x, final int y) {
        return x >= 0 && y >= 0 && x < this.width && y < this.height;
    }

    public void onEvent(final int kind, final String key, final Object value) {
    }

    /** Hands a widget's change up to its form. */
    public void notifyChange(final AppState source) {
        if (this.parent != null) {
            this.parent.notifyChange(source);
        }
    }

    /** Cuts text to width pixels, marking the cut with "..." at the end, or at the start when fromEnd. */
    public static String fitText(final String text, final Font font, final int width, final boolean fromEnd) {
        if (font.stringWidth(text) <= width) {
            return text;
        }
        final int room = width - font.stringWidth("...");
        int n = text.length();
        while (n > 0 && font.substringWidth(text, fromEnd ? text.length() - n : 0, n) > room) {
            --n;
        }
        return fromEnd ? "..." + text.substring(text.length() - n) : text.substring(0, n) + "...";
    }
}
