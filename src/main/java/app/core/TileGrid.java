/*
 * Grid whose rows each hold an array of image Cells, painted per row and reachable from scripts
 * through invoke. setRowCount allocates the outer array and initRow sizes each row, so both must
 * run before setCell or paintRow touch that row. copyFrom shares the other grid's cell and row
 * arrays rather than copying them, so later setCell calls on either grid show in both until one
 * reallocates.
 */
package app.core;

import app.ui.Context;
import app.ui.Dispatchable;

import javax.microedition.lcdui.Graphics;

public final class TileGrid extends Grid implements Dispatchable {

    private Cell[][] cells;

    public TileGrid(final int cellWidth, final int cellHeight, final int rows, final int columns) {
        super(cellWidth, cellHeight, rows, columns);
    }

    public final void copyFrom(final TileGrid tileGrid) {
        super.clear();
        this.cells = tileGrid.cells;
        this.rowPositions = tileGrid.rowPositions;
        this.rowHeights = tileGrid.rowHeights;
        this.cellWidth = tileGrid.cellWidth;
    }

    @Override
    public final void setRowCount(final int rows) {
        super.setRowCount(rows);
        // Existing cells are dropped; each row stays null until initRow, and paintRow on such a
        // row throws NullPointerException.
        this.cells = new Cell[rows][];
    }

    @Override
    public final void initRow(final int row, final int y, final int height, final int columns) {
        super.setRowBounds(row, y, height);
        // Every slot starts null, which paintRow skips.
        this.cells[row] = new Cell[columns];
    }

    public final void setCell(final int row, final int column, final String name, final int sliceX, final int sliceY, final int width, final int height, final int x, final int y, final boolean mirror) {
        this.cells[row][column] = new Cell(name, sliceX, sliceY, width, height, x, y, mirror);
    }

    /**
     * Like setCell, but height and x arrive as bytes widened to int, and the Cell constructor
     * taking an int last argument gets 1.
     */
    public final void setCellBytes(final int row, final int column, final String name, final int sliceX, final int sliceY, final int width, final byte height, final byte x, final int y, final int unused) {
        this.cells[row][column] = new Cell(name, sliceX, sliceY, width, height, x, y, 1);
    }

    public final void setCellFromSource(final int row, final int column, final ImageSource imageSource, final int x, final int y, final int width, final int height) {
        this.cells[row][column] = new Cell(imageSource, x, y, width, height);
    }

    /**
     * Null slots are skipped, so cleared or never-set columns draw nothing; x and y go unchanged
     * to every cell.
     */
    public final void paintRow(final Graphics g, final int row, final int x, final int y) {
        final Cell[] array = this.cells[row];
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null) {
                array[i].paint(g, x, y);
            }
        }
    }

    @Override
    public final Object invoke(Context context, String objName, int methodId, Expression[] arguments) {
        switch (methodId) {
            // Takes nine Integer arguments and a name in setCell order: row, column, name, then
            // slice and placement numbers; mirror is always false from scripts.
            case 194545191: {
                this.setCell(((Integer) arguments[0].evaluate(context)).intValue(), ((Integer) arguments[1].evaluate(context)).intValue(), arguments[2].evaluate(context).toString(),
                        ((Integer) arguments[3].evaluate(context)).intValue(), ((Integer) arguments[4].evaluate(context)).intValue(),
                        ((Integer) arguments[5].evaluate(context)).intValue(), ((Integer) arguments[6].evaluate(context)).intValue(),
                        ((Integer) arguments[7].evaluate(context)).intValue(), ((Integer) arguments[8].evaluate(context)).intValue(), false);
                return null;
            }
            case -858645303: {
                // A non-Integer argument throws ClassCastException on unboxing, and bad indices
                // throw ArrayIndexOutOfBoundsException.
                final int row = (Integer) arguments[0].evaluate(context);
                final int column = (Integer) arguments[1].evaluate(context);
                this.cells[row][column] = null;
                return null;
            }
            case 94746185: {
                // Clears every cell but keeps the row arrays and their lengths, so setCell still
                // works afterwards without initRow.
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
