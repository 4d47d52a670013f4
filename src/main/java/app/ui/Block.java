package app.ui;

import app.core.Expression;

/**
 * Statements run in order.
 */
public final class Block extends Expression
{
    public Block(Expression[] statements)
    {
        super(39);
        this.statements = statements;
    }

    public final Object evaluate(Context context)
    {
        for (int i = 0; i < statements.length; i++)
            statements[i].evaluate(context);
        return NullValue.instance;
    }

    public Expression[] statements;
}
