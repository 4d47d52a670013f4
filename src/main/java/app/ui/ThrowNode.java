package app.ui;

import app.core.Expression;

public final class ThrowNode extends Expression
{
    public ThrowNode(int typeId, Expression expr)
    {
        super(36);
        this.valueExpr = expr;
        // One ThrownValue per node is reused, and its value is overwritten on every evaluation.
        this.throwable = new ThrownValue();
    }

    public final Object evaluate(Context context)
    {
        Object error = this.valueExpr.evaluate(context);
        
        this.throwable.value = error;
        throw this.throwable;
    }

    protected Expression valueExpr;
    private ThrownValue throwable;
}
