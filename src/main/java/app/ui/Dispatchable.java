package app.ui;

import app.core.Expression;

/**
 * An object whose methods a script calls: a.m(x) calls invoke with the id "m".hashCode().
 */
public interface Dispatchable
{
    Object invoke(Context context, String name, int methodId, Expression[] arguments);
}
