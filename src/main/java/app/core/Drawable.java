package app.core;

import javax.microedition.lcdui.Graphics;

/** A widget background. */
public interface Drawable {

    void draw(Graphics g, int x, int y, int width, int height);

    int getInset();
}
