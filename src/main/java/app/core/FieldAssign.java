/*
 * Expression that assigns a named field on a Scriptable object and yields the assigned value.
 */
package app.core;

import app.ui.Context;

public final class FieldAssign extends Expression {

    private Expression target;
    private String fieldName;
    private Expression value;

    public FieldAssign(final int typeId, Expression target, final String fieldName, final Expression value) {
        super(2);
        this.target = target;
        this.fieldName = fieldName;
        this.value = value;
    }

    @Override
    public final Object evaluate(Context context) {
        final Object object = this.target.evaluate(context);
        if (object instanceof Scriptable) {
            // The value is evaluated only after the target passes the Scriptable test, so a bad
            // target throws IllegalArgumentException without running the value expression.
            final Object result = this.value.evaluate(context);
            ((Scriptable) object).put(this.fieldName, result);
            return result;
        }
        throw new IllegalArgumentException();
    }
}
