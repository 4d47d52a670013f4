package app.core;

import app.ui.Owner;

import javax.microedition.lcdui.Graphics;

/** Rows of cells, each row at its own position. */
public abstract class Grid extends AppState {

    protected int[] rowPositions;
    protected int[] rowHeights;
    protected int cellWidth;

    public Grid(final int cellWidth, final int cellHeight, final int rows, final int columns) {
        this.cellWidth = cellWidth;
        this.width = cellWidth * columns;
        this.height = cellHeight * rows;
        this.clear();
    }

    public void clear() {
        this.rowPositions = new int[0];
        this.rowHeights = new int[0];
    }

    public void setRowCount(final int rows) {
        this.rowPositions = new int[rows];
        this.rowHeights = new int[rows];
    }

    public void initRow(final int row, final int y, final int height, final int columns) {
        this.setRowBounds(row, y, height);
    }

    public final void setRowBounds(final int row, final int y, final int height) {
        this.rowPositions[row] = y;
        this.rowHeights[row] = height;
    }

    public abstract void paintRow(Graphics g, int row, int x, int y);

    public void paint(final Graphics g, final int x, final int y, final byte focused, final Owner owner) {
        for (int i = 0; i < this.rowPositions.length; ++i) {
            this.paintRow(g, i, x, y + this.rowPositions[i]);
        }
    }
}
