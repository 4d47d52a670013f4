package app.core;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A tile: a slice of an image, drawn at its place in the row. */
public final class Cell {

    private Image image;
    private ImageSource source;
    private final int sliceX;
    private final int sliceY;
    private final int width;
    private final int height;
    private final int x;
    private final int y;
    private final int transform;

    /** The image comes from the jar's resources; a missing one is a blank placeholder. */
    public Cell(final String name, final int sliceX, final int sliceY, final int width, final int height, final int x, final int y, final int transform) {
        this.sliceX = sliceX;
        this.sliceY = sliceY;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.transform = transform;
        if (name != null) {
            try {
                this.image = Image.createImage("/" + name);
            } catch (IOException e) {
                this.image = Image.createImage(sliceX + width, sliceY + height);
            }
        }
    }

    public Cell(final String name, final int sliceX, final int sliceY, final int width, final int height, final int x, final int y, final boolean mirror) {
        this(name, sliceX, sliceY, width, height, x, y, mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
    }

    public Cell(final ImageSource source, final int x, final int y, final int width, final int height) {
        this(null, 0, 0, width, height, x, y, Sprite.TRANS_NONE);
        this.source = source;
    }

    public final void paint(final Graphics g, final int x, final int y) {
        final Image shown = this.source != null ? this.source.getImage() : this.image;
        g.drawRegion(shown, this.sliceX, this.sliceY, this.width, this.height, this.transform, x + this.x, y + this.y, Graphics.TOP | Graphics.LEFT);
    }
}
