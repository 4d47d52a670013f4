package app.core;

import app.ui.Context;
import app.ui.Dispatchable;

import javax.microedition.lcdui.Graphics;

public final class TileGrid extends Grid implements Dispatchable {

    private Cell[][] cells;

    public TileGrid(final int cellWidth, final int cellHeight, final int n, final int n2) {
        super(cellWidth, cellHeight, n, n2);
    }

    /**
     * The cell, row position and row height arrays are shared, not copied, so changes through
     * either grid show in both.
     */
    public final void copyFrom(final TileGrid tileGrid) {
        super.clear();
        this.cells = tileGrid.cells;
        this.rowPositions = tileGrid.rowPositions;
        this.rowHeights = tileGrid.rowHeights;
        this.cellWidth = tileGrid.cellWidth;
    }

    @Override
    public final void setRowCount(final int n) {
        super.setRowCount(n);
        // This replaces all rows and drops every cell. initRow must be called for a row before it
        // is filled or painted.
        this.cells = new Cell[n][];
    }

    @Override
    public final void initRow(final int n, final int n2, final int n3, final int n4) {
        super.setRowBounds(n, n2, n3);
        this.cells[n] = new Cell[n4];
    }

    public final void setCell(final int n, final int n2, final String s, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final boolean b) {
        this.cells[n][n2] = new Cell(s, n3, n4, n5, n6, n7, n8, b);
    }

    public final void setCellBytes(final int n, final int n2, final String s, final int n3, final int n4, final int n5, final byte b, final byte b2, final int n6, final int n7) {
        this.cells[n][n2] = new Cell(s, n3, n4, n5, b, b2, n6, 1);
    }

    public final void setCellFromSource(final int n, final int n2, final ImageSource imageSource, final int n3, final int n4, final int n5, final int n6) {
        this.cells[n][n2] = new Cell(imageSource, n3, n4, n5, n6);
    }

    public final void paintRow(final Graphics g, final int n, final int n2, final int n3) {
        final Cell[] array = this.cells[n];
        // Empty cells are null and are skipped.
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null) {
                array[i].paint(g, n2, n3);
            }
        }
    }

    @Override
    public final Object invoke(Context context, String objName, int methodId, Expression[] arguments) {
        switch (methodId) {
            case 194545191: {
                // Every numeric argument must evaluate to an Integer. Argument 2 is converted with
                // toString. Cells set from script always pass false for the final flag.
                this.setCell(((Integer) arguments[0].evaluate(context)).intValue(), ((Integer) arguments[1].evaluate(context)).intValue(), arguments[2].evaluate(context).toString(),
                        ((Integer) arguments[3].evaluate(context)).intValue(), ((Integer) arguments[4].evaluate(context)).intValue(),
                        ((Integer) arguments[5].evaluate(context)).intValue(), ((Integer) arguments[6].evaluate(context)).intValue(),
                        ((Integer) arguments[7].evaluate(context)).intValue(), ((Integer) arguments[8].evaluate(context)).intValue(), false);
                return null;
            }
            // This empties one cell. The row keeps its size.
            case -858645303: {
                final int n = (Integer) arguments[0].evaluate(context);
                final int n2 = (Integer) arguments[1].evaluate(context);
                this.cells[n][n2] = null;
                return null;
            }
            case 94746185: {
                // This empties every cell but keeps the row count and row lengths.
                for (int i = 0; i < this.cells.length; ++i) {
                    for (int j = 0; j < this.cells[i].length; ++j) {
                        this.cells[i][j] = null;
                    }
                }
                return null;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
}
