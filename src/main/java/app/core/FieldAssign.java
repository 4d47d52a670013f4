package app.core;

import app.ui.Context;

public final class FieldAssign extends Expression {

    private Expression target;
    private String fieldName;
    private Expression value;

    public FieldAssign(final int n, Expression target, final String s, final Expression expression) {
        super(2);
        this.target = target;
        this.fieldName = s;
        this.value = expression;
    }

    @Override
    public final Object evaluate(Context context) {
        final Object evaluate = this.target.evaluate(context);
        // The value is evaluated only when the target is Scriptable. Otherwise this throws before
        // evaluating it. The assigned value is returned so the expression can be used as a value.
        if (evaluate instanceof Scriptable) {
            final Object result = this.value.evaluate(context);
            final Scriptable scriptable = (Scriptable) evaluate;
            scriptable.put(this.fieldName, result);
            return result;
        }
        throw new IllegalArgumentException();
    }
}
