package app.ui;

import app.core.Layout;

/**
 * A dialog's button, also on a soft key. A "confirm:" action closes the dialog and runs the
 * named script function in the dialog's context.
 */
public final class SoftButton extends Button
{
    public SoftButton(Layout style, String label, int minWidth, int percent)
    {
        super(null, style, label, label, 0, 0, minWidth, 0, 0, 0);
    }

    public final void setAction(String action)
    {
        this.action = action;
    }

    public final boolean activate()
    {
        if (action.startsWith("confirm:"))
        {
            app.show(app.page);
            ((Form) parent).context.callFunction(action.substring(8), new Object[0]);
        }
        return true;
    }

    private String action;
}
