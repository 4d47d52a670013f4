package app.ui;

import app.core.Expression;

public final class SyncNode extends Expression
{
    public SyncNode(int typeId, Expression body, Expression lock)
    {
        super(38);
        // body must be a Block, or a ClassCastException is thrown.
        this.body = ((Block) body).statements;
        this.lockExpr = lock;
    }

    public final Object evaluate(Context context)
    {
        // The statements run while holding the monitor of the evaluated lock object. The monitor
        // is released even if a statement throws.
        synchronized (this.lockExpr.evaluate(context))
        {
            for (int i = 0; i < this.body.length; i++)
            {
                this.body[i].evaluate(context);
            }
        }
        return NullValue.instance;
    }

    private Expression[] body;
    private Expression lockExpr;
}
