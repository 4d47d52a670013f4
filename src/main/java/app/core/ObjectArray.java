/*
 * Fixed-length slot array reachable from scripts through invoke: one method id returns the length,
 * one stores an evaluated value at an evaluated index, one reads a slot.
 */
package app.core;

import app.uclient.Main.UMidlet;
import app.ui.Context;
import app.ui.Dispatchable;
import app.ui.NullValue;

public final class ObjectArray implements Dispatchable {

    public Object[] slots;

    /**
     * Every slot starts as NullValue.instance, so reading a slot that was never assigned returns
     * NullValue.instance.
     */
    public ObjectArray(int length) {
        int idx = 0;
        this.slots = new Object[length];
        while (idx < this.slots.length) {
            this.slots[idx] = NullValue.instance;
            idx++;
        }
    }

    @Override
    public final Object invoke(Context context, String objName, int methodId, Expression[] arguments) {
        switch (methodId) {
            case -1106363674: {
                return UMidlet.getInteger(this.slots.length);
            }
            case 113762: {
                // The index is evaluated before the value; a non-Integer index throws
                // ClassCastException and an out-of-range one ArrayIndexOutOfBoundsException.
                this.slots[((Integer) arguments[0].evaluate(context)).intValue()] = arguments[1].evaluate(context);
                return null;
            }
            case 102230: {
                final Integer index = (Integer) arguments[0].evaluate(context);
                Object value = this.slots[index.intValue()];
                // A null stored through the set method reads back as NullValue.instance, so a read
                // never returns null.
                if (value == null) {
                    value = NullValue.instance;
                }
                return value;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
}
