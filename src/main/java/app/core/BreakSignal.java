/*
 * Expression whose evaluation always throws one shared RuntimeException to unwind running code;
 * isBreak accepts any RuntimeException whose message is "break", not only that shared instance.
 */
package app.core;

import app.ui.Context;

public final class BreakSignal extends Expression {

    public static RuntimeException breakSignal;

    static {
        Static.regClass(22);
        initStatics();
    }

    public BreakSignal(final int typeId) {
        super(27);
    }

    @Override
    public final Object evaluate(Context context) {
        // The same prebuilt instance is thrown on every evaluation, so no new exception is built
        // per break.
        throw breakSignal;
    }

    public static boolean isBreak(RuntimeException exception) {
        return "break".equals(exception.getMessage());
    }

    public static void initStatics() {
        BreakSignal.breakSignal = new RuntimeException("break");
    }
}
