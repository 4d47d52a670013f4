/*
 * Base of evaluable nodes: each subclass computes an Object from a Context and carries an integer
 * type id.
 */
package app.core;

import app.ui.Context;

public abstract class Expression {

    public int typeId;

    public abstract Object evaluate(Context context);

    protected Expression(final int typeId) {
        this.typeId = typeId;
    }
}
