package app.ui;

import app.core.AppState;

/**
 * A form's place for one widget, shown or hidden.
 */
public final class Cell
{
    public Cell(byte kind, boolean shown)
    {
        this.shown = shown;
    }

    public final void setContent(AppState content)
    {
        this.content = content;
    }

    AppState content;
    boolean shown;
}
